/*
 * Holds one page of practice items together with the overall counts (count, finish, recommend) and
 * the paging id; every field is read only through getters.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Practice activities of a student with totals and paging. */
public class GrowthPracticeModel {
    private int count;
    private int finish;
    private int recommend;
    /**
     * Id to ask for the next page from; 0 when absent.
     */
    private int last_id;
    private List<ListBean> list;

    public int getCount() { return count; }
    public int getFinish() { return finish; }
    public int getRecommend() { return recommend; }
    public int getLast_id() { return last_id; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String title;
        /**
         * Int flag; 0 when absent.
         */
        private int is_recommend;
        private String subclass_name;
        private String teacher_name;
        /**
         * A long, so values above 2147483647 fit.
         */
        private long created;

        public String getTitle() { return title; }
        public int getIs_recommend() { return is_recommend; }
        public String getSubclass_name() { return subclass_name; }
        public String getTeacher_name() { return teacher_name; }
        public long getCreated() { return created; }
    }
}
