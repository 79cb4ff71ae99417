/*
 * Holds a list of message records plus an offset string, all read through getters only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class ImMessage {
    private String offset;
    private List<ListBean> list;

    public String getOffset() { return offset; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String created;
        private String data;
        private String msgid;
        private String sendid;
        /**
         * Stored as a String, so numeric use needs Integer.parseInt or similar, which throws
         * NumberFormatException on null or non-numeric text.
         */
        private String voice_length;
        private int ptype;
        private int type;

        public String getCreated() { return created; }
        public String getData() { return data; }
        public String getMsgid() { return msgid; }
        public String getSendid() { return sendid; }
        public String getVoice_length() { return voice_length; }
        public int getPtype() { return ptype; }
        public int getType() { return type; }
    }
}
