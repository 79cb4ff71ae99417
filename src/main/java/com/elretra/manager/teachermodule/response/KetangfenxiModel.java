/*
 * Paged list of ListBean records with pagination data typed as ClassCardListModel.PagenationBean,
 * all read-only through getters.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KetangfenxiModel {
    private List<ListBean> list;
    private ClassCardListModel.PagenationBean pagenation;

    public List<ListBean> getList() { return list; }
    public ClassCardListModel.PagenationBean getPagenation() { return pagenation; }

    public static class ListBean {
        /**
         * avg_score and question_accuracy arrive as strings, so comparing or averaging them needs
         * parsing first; as text, "9.5" sorts after "10.0".
         */
        private String avg_score;
        private String question_accuracy;
        private String record_key;
        private String title;
        private String weekday;
        private int content_id;
        /**
         * The numeric fields below are plain ints and a long with no range checks; a field never
         * assigned reads as 0.
         */
        private int duration;
        private int score_mode;
        private int type;
        private long create_time;

        public String getAvg_score() { return avg_score; }
        public String getQuestion_accuracy() { return question_accuracy; }
        public String getRecord_key() { return record_key; }
        public String getTitle() { return title; }
        public String getWeekday() { return weekday; }
        public int getContent_id() { return content_id; }
        public int getDuration() { return duration; }
        public int getScore_mode() { return score_mode; }
        public int getType() { return type; }
        public long getCreate_time() { return create_time; }
    }
}
