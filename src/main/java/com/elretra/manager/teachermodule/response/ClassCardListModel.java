/*
 * Holds a page of list entries plus a PagenationBean, whose last_id is the only paging value. Each
 * entry carries int id and power, String times, names, a pic_key and an object list of Strings,
 * all read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class ClassCardListModel {
    private List<ListBean> list;
    private PagenationBean pagenation;

    public List<ListBean> getList() { return list; }
    public PagenationBean getPagenation() { return pagenation; }

    public static class ListBean {
        private int id;
        private int power;
        private String avatar;
        /**
         * start_time and end_time are raw Strings; any parsing is left to callers.
         */
        private String end_time;
        private String pic_key;
        private String start_time;
        private String teacher_name;
        private String title;
        private List<String> object;

        public int getId() { return id; }
        public int getPower() { return power; }
        public String getAvatar() { return avatar; }
        public String getEnd_time() { return end_time; }
        public String getPic_key() { return pic_key; }
        public String getStart_time() { return start_time; }
        public String getTeacher_name() { return teacher_name; }
        public String getTitle() { return title; }
        public List<String> getObject() { return object; }
    }

    public static class PagenationBean {
        /**
         * An int field defaults to 0, so an unset last_id reads as 0 rather than null.
         */
        private int last_id;

        public int getLast_id() { return last_id; }
    }
}
