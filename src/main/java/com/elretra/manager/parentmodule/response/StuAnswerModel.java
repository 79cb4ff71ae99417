/*
 * Holds a lesson result as read-only data: a score_mode, two picture lists and one QuestionsBean
 * per question. Each question pairs a text field with a *_key field three times (pid_title, title
 * and parse), so a reader has to check both halves of each pair.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** A student's answers in a lesson with the questions (title/parse texts may be files: *_key). */
public class StuAnswerModel {
    /**
     * An int mode with no codes defined here; an absent value reads as 0.
     */
    private int score_mode;
    /**
     * pictures and question_pictures are separate lists, and nothing here links their indexes.
     */
    private List<String> pictures;
    private List<String> question_pictures;
    private List<QuestionsBean> questions;

    public int getScore_mode() { return score_mode; }
    public List<String> getPictures() { return pictures; }
    public List<String> getQuestion_pictures() { return question_pictures; }
    public List<QuestionsBean> getQuestions() { return questions; }

    public static class QuestionsBean {
        /**
         * Nothing here ties list order to sort, so ordering by sort is up to the caller.
         */
        private int sort;
        private int question_type;
        private int judge;
        /**
         * answer and right_answer are both kept as text.
         */
        private String answer;
        private String right_answer;
        private String subject_answer_pic;
        /**
         * score and full_score are strings, so parse both before comparing, since as text "10"
         * sorts before "9".
         */
        private String score;
        private String full_score;
        private String pid_title;
        private String pid_title_key;
        private String title;
        private String title_key;
        private String parse;
        private String parse_key;

        public int getSort() { return sort; }
        public int getQuestion_type() { return question_type; }
        public int getJudge() { return judge; }
        public String getAnswer() { return answer; }
        public String getRight_answer() { return right_answer; }
        public String getSubject_answer_pic() { return subject_answer_pic; }
        public String getScore() { return score; }
        public String getFull_score() { return full_score; }
        public String getPid_title() { return pid_title; }
        public String getPid_title_key() { return pid_title_key; }
        public String getTitle() { return title; }
        public String getTitle_key() { return title_key; }
        public String getParse() { return parse; }
        public String getParse_key() { return parse_key; }
    }
}
