/*
 * Summary counters (count, finish, recommend) and a last_id, followed by one ListEntity per
 * activity with its creation time, class and teacher names, title and recommend flag.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class StuFileActivityModel {
    private int count;
    private int finish;
    private int recommend;
    private int last_id;
    private List<ListEntity> list;

    public int getCount() { return count; }
    public int getFinish() { return finish; }
    public int getRecommend() { return recommend; }
    public int getLast_id() { return last_id; }
    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private long created;
        private String subclass_name;
        private String teacher_name;
        private String title;
        /**
         * is_recommend is an int rather than a boolean, so readers test it against a number;
         * created is held as a long.
         */
        private int is_recommend;

        public long getCreated() { return created; }
        public String getSubclass_name() { return subclass_name; }
        public String getTeacher_name() { return teacher_name; }
        public String getTitle() { return title; }
        public int getIs_recommend() { return is_recommend; }
    }
}
