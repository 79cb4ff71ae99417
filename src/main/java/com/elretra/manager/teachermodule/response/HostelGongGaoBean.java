/*
 * Lists Info entries, each with an id, author name and avatar, title, picture url, and start and
 * end times. All fields are read-only through getters, and only Info is Serializable.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class HostelGongGaoBean {
    private List<Info> list;

    public List<Info> getList() { return list; }

    public static class Info implements Serializable {
        private int id;
        /**
         * An int rather than a boolean, so callers compare it against numbers; this class attaches
         * no meaning to any value.
         */
        private int is_myself;
        private String avatar;
        /**
         * Both times are kept as Strings, so comparing or ordering them needs parsing first.
         */
        private String end_time;
        private String pic_url;
        private String start_time;
        private String teacher_name;
        private String title;

        public int getId() { return id; }
        public int getIs_myself() { return is_myself; }
        public String getAvatar() { return avatar; }
        public String getEnd_time() { return end_time; }
        public String getPic_url() { return pic_url; }
        public String getStart_time() { return start_time; }
        public String getTeacher_name() { return teacher_name; }
        public String getTitle() { return title; }
    }
}
