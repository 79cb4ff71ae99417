/*
 * Holds one page of chat messages and the offset for the next page.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** A page of chat history with a teacher; ptype 0 marks the teacher's messages. */
public class HistoryModel {
    /**
     * A String, unlike the int last_id of other pages, so pass it back as given.
     */
    private String offset;
    private List<ListBean> list;

    public String getOffset() { return offset; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String msgid;
        private int type;
        private String data;
        private String created;
        /**
         * A missing value reads as 0, which is the same as a teacher's message.
         */
        private int ptype;
        /**
         * Kept as text; parse it before using it as a number.
         */
        private String voice_length;

        public String getMsgid() { return msgid; }
        public int getType() { return type; }
        public String getData() { return data; }
        public String getCreated() { return created; }
        public int getPtype() { return ptype; }
        public String getVoice_length() { return voice_length; }
    }
}
