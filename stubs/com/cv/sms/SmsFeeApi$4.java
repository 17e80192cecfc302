// Stand-in for the SMS billing SDK, which cannot be had here: the exception its send methods throw
// when a send is refused.
package com.cv.sms;

public class SmsFeeApi$4 extends Exception {

    public SmsFeeApi$4(String message) {
        super(message);
    }
}
