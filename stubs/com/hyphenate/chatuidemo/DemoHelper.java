// Stand-in for the maker's copy of the Easemob chat demo (com.hyphenate.chatuidemo): there is no chat SDK or server here, so no message ever arrives unread.
package com.hyphenate.chatuidemo;

public class DemoHelper {

    /** Unread messages in the conversation with this chat account: always 0 without a chat server. */
    public static int getUnreadMsgCountTotal(String userId) {
        return 0;
    }
}
