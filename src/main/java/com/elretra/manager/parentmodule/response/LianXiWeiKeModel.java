/*
 * Holds a list of linked lessons, each read-only with uuid, teacher name, time, play count and
 * source.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Micro-lessons (weike) linked to a question; source 0 cloud, 1 local. */
public class LianXiWeiKeModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private String uuid;
        private String teacher_name;
        private String created;
        private int play_count;
        /**
         * A missing value reads as 0, which is the same as cloud, so an absent source is treated
         * as cloud.
         */
        private int source;

        public String getUuid() { return uuid; }
        public String getTeacher_name() { return teacher_name; }
        public String getCreated() { return created; }
        public int getPlay_count() { return play_count; }
        public int getSource() { return source; }
    }
}
