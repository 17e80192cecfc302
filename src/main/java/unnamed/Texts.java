package unnamed;

/** Texts of the score upload forms, by index. */
public final class Texts {
    public static String[] texts = {
        "", "",
        "返回",                              // 2: Back
        "确定",                              // 3: Buy (confirm)
        "", "", "", "",
        "退出",                              // 8: Exit
        "",
        "您的上传积分为:",                    // 10: before the upload score
        "上传积分可参加积分排行,",             // 11
        "积分上传成功!",                      // 12: after a send
        "发送失败,请稍后再试.",                // 13: failed form
        "",
        "您目前没有可上传的积分.",             // 15: no-score form
        "",
        "上传积分需发送一条短信,信息费",        // 17: before the fee
        "", "",
        "按确定键上传.",                      // 20
        "", "",
        "返回游戏",                           // 23: Return
        "",
        "上传后本地积分清零.",                 // 25
        "",
        "短信发送中,请稍候.",                  // 27: notice form
        "(不含通信费),确定发送吗?"            // 28: after the fee
    };
}
