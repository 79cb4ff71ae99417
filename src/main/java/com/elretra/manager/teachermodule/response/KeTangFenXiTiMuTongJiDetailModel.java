/*
 * Describes a per-student result set: one top-level score_mode plus one ListEntity per student,
 * each carrying attendance, counts, scores, pictures and a nested list of QuestionsEntity answers.
 * Every field is private and reachable only through getters, so the whole tree is read-only to the
 * code that consumes it.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KeTangFenXiTiMuTongJiDetailModel {
    /**
     * Kept once for the whole response, whereas KetangFenxiStuListModel and KetangfenxiModel carry
     * score_mode on each list item.
     */
    private int score_mode;
    private List<ListEntity> list;

    public int getScore_mode() { return score_mode; }
    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int student_id;
        private int attend;
        private int score;
        private int right_question_count;
        private int question_count;
        private int full_score;
        private String student_name;
        /**
         * A list of strings here, while QuestionsEntity.pictures is a single String, so the two
         * need separate handling.
         */
        private List<String> pictures;
        private List<QuestionsEntity> questions;

        public int getStudent_id() { return student_id; }
        public int getAttend() { return attend; }
        public int getScore() { return score; }
        public int getRight_question_count() { return right_question_count; }
        public int getQuestion_count() { return question_count; }
        public int getFull_score() { return full_score; }
        public String getStudent_name() { return student_name; }
        public List<String> getPictures() { return pictures; }
        public List<QuestionsEntity> getQuestions() { return questions; }

        public static class QuestionsEntity {
            private int question_item_id;
            private int question_type;
            private int judge;
            /**
             * sort is text, not a number, so ordering by it compares strings: "10" sorts before
             * "2".
             */
            private String sort;
            private String answer;
            private String right_answer;
            private String title;
            private String parse;
            private String pictures;

            public int getQuestion_item_id() { return question_item_id; }
            public int getQuestion_type() { return question_type; }
            public int getJudge() { return judge; }
            public String getSort() { return sort; }
            public String getAnswer() { return answer; }
            public String getRight_answer() { return right_answer; }
            public String getTitle() { return title; }
            public String getParse() { return parse; }
            public String getPictures() { return pictures; }
        }
    }
}
