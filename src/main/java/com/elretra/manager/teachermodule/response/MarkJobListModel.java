/*
 * Holds an exam name and a list of ListBean rows. Each row has an id, a name, a question type, a
 * count, a marking count and two int flags, all read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class MarkJobListModel {
    private String exam_name;
    private List<ListBean> list;

    public String getExam_name() { return exam_name; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        /**
         * count and marking_count are separate ints, and nothing here keeps marking_count within
         * count.
         */
        private int count;
        private int id;
        private int is_addition;
        private int is_choose;
        private int marking_count;
        private int question_type;
        private String name;

        public int getCount() { return count; }
        public int getId() { return id; }
        public int getIs_addition() { return is_addition; }
        public int getIs_choose() { return is_choose; }
        public int getMarking_count() { return marking_count; }
        public int getQuestion_type() { return question_type; }
        public String getName() { return name; }
    }
}
