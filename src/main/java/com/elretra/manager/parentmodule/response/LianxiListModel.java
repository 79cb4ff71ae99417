/*
 * Holds one page of exercise rows: last_id plus a list of ListBean entries, each a flat record of
 * values that can only be read. No field has a setter or a constructor argument, so only
 * reflection can fill them. Any value missing from the data stays 0 or null.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** A page of the student's exercises. */
public class LianxiListModel {
    private int last_id;
    /**
     * Null rather than empty when the list is absent, so check it before iterating.
     */
    private List<ListBean> list;

    public int getLast_id() { return last_id; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private int exercise_id;
        private String content;
        private String course_name;
        private String teacher_name;
        private int type;
        private int question_num;
        /**
         * start_time and end_time are longs, and nothing here fixes whether they count seconds or
         * milliseconds.
         */
        private long start_time;
        private long end_time;
        private int status;
        private String if_evaluate;
        private int is_score;
        /**
         * score and question_score are strings, so any arithmetic on them needs parsing and must
         * handle null.
         */
        private String score;
        private String question_score;
        private int right;

        public int getExercise_id() { return exercise_id; }
        public String getContent() { return content; }
        public String getCourse_name() { return course_name; }
        public String getTeacher_name() { return teacher_name; }
        public int getType() { return type; }
        public int getQuestion_num() { return question_num; }
        public long getStart_time() { return start_time; }
        public long getEnd_time() { return end_time; }
        public int getStatus() { return status; }
        public String getIf_evaluate() { return if_evaluate; }
        public int getIs_score() { return is_score; }
        public String getScore() { return score; }
        public String getQuestion_score() { return question_score; }
        public int getRight() { return right; }
    }
}
