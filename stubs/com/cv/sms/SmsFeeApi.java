// Stand-in for the SMS billing SDK, which cannot be had here. It answers unpaid: every send is
// refused, so no payment or upload is ever booked.
package com.cv.sms;

import javax.microedition.midlet.MIDlet;

public abstract class SmsFeeApi extends MIDlet {

    /** Sends count fee messages for the order code; refused. */
    public void a(String code, int count) throws SmsFeeApi$4 {
        throw new SmsFeeApi$4("SMS fee refused: " + code);
    }

    /** Sends one fee message carrying a game code, command and body; refused. */
    public void a(String code, String command, String body, int fee) throws SmsFeeApi$4 {
        throw new SmsFeeApi$4("SMS fee refused: " + command);
    }

    /** Fee text of one message: 2 yuan each. */
    public static String a(int feeType) {
        return "2\u5143";
    }
}
