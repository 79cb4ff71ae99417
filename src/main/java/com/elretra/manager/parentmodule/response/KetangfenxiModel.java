/*
 * Holds one page of lesson records plus a PagenationBean with the id for the next page. Each
 * ListBean carries the fields of every record type in one class.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Lesson records of a student (type 1/2 exercises, 3 recordings) with paging. */
public class KetangfenxiModel {
    private List<ListBean> list;
    /**
     * Null when absent; check it before calling getLast_id().
     */
    private PagenationBean pagenation;

    public List<ListBean> getList() { return list; }
    public PagenationBean getPagenation() { return pagenation; }

    public static class PagenationBean {
        private int last_id;

        public int getLast_id() { return last_id; }
    }

    public static class ListBean {
        private int content_id;
        private int type;
        private String title;
        private String weekday;
        private long create_time;
        private String attend;
        /**
         * Int mode flag; 0 when absent.
         */
        private int score_mode;
        /**
         * score and full_score are text, so parse both before comparing or dividing.
         */
        private String score;
        private String full_score;
        /**
         * A rate needs floating point and a zero check: 8 / 10 in int arithmetic is 0 while 8.0 /
         * 10 is 0.8, and a question_count of 0 would divide by zero.
         */
        private int right_question_count;
        private int question_count;
        /**
         * A long, so values above int range fit.
         */
        private long duration;
        private String record_key;

        public int getContent_id() { return content_id; }
        public int getType() { return type; }
        public String getTitle() { return title; }
        public String getWeekday() { return weekday; }
        public long getCreate_time() { return create_time; }
        public String getAttend() { return attend; }
        public int getScore_mode() { return score_mode; }
        public String getScore() { return score; }
        public String getFull_score() { return full_score; }
        public int getRight_question_count() { return right_question_count; }
        public int getQuestion_count() { return question_count; }
        public long getDuration() { return duration; }
        public String getRecord_key() { return record_key; }
    }
}
