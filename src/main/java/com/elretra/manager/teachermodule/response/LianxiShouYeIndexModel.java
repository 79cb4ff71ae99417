/*
 * Wraps one nested, read-only detail record with content, object, start and end times as long
 * values, and a status. With no setters, each field keeps its Java default unless it is filled
 * reflectively.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

public class LianxiShouYeIndexModel {

    public static class LianxiDetailsModel implements Serializable {
        private String content;
        private String object;
        private long start_time;
        private long end_time;
        private int status;

        public String getContent() { return content; }
        public String getObject() { return object; }
        public long getStart_time() { return start_time; }
        public long getEnd_time() { return end_time; }
        public int getStatus() { return status; }
    }
}
