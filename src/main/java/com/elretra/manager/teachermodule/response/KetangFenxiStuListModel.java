/*
 * Paged list of ListBean items with pagination data typed as ClassCardListModel.PagenationBean;
 * every field is read-only through getters.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KetangFenxiStuListModel {
    private List<ListBean> list;
    private ClassCardListModel.PagenationBean pagenation;

    public List<ListBean> getList() { return list; }
    public ClassCardListModel.PagenationBean getPagenation() { return pagenation; }

    /**
     * Each item carries its own score, full_score, question_count and right_question_count, so
     * per-item figures come from that item alone and not from a shared total.
     */
    public static class ListBean {
        private int attend;
        private int content_id;
        private int full_score;
        private int question_count;
        private int right_question_count;
        private int score;
        private int score_mode;
        private int type;
        private long create_time;
        private String title;
        /**
         * weekday arrives as ready text, separate from the numeric create_time, so neither is
         * recomputed from the other here.
         */
        private String weekday;

        public int getAttend() { return attend; }
        public int getContent_id() { return content_id; }
        public int getFull_score() { return full_score; }
        public int getQuestion_count() { return question_count; }
        public int getRight_question_count() { return right_question_count; }
        public int getScore() { return score; }
        public int getScore_mode() { return score_mode; }
        public int getType() { return type; }
        public long getCreate_time() { return create_time; }
        public String getTitle() { return title; }
        public String getWeekday() { return weekday; }
    }
}
