/*
 * Three-level read-only tree of a student's exercise answers: the top holds score_mode, question
 * picture strings, PicBean keys and a list of question groups, and each group (ListBean) names a
 * question type and lists its ItemBean questions. No setter or constructor writes any field, so
 * each list stays null and each int stays 0 unless filled from outside the class. PicBean is also
 * used by StuAnswerKeTangModel.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class StuAnswerExerciseModel {
    private int score_mode;
    private List<String> question_pic;
    private List<PicBean> pic;
    private List<ListBean> list;

    public int getScore_mode() { return score_mode; }
    public List<String> getQuestion_pic() { return question_pic; }
    public List<PicBean> getPic() { return pic; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String question_name;
        private int question_type;
        private List<ItemBean> list;

        public String getQuestion_name() { return question_name; }
        public int getQuestion_type() { return question_type; }
        public List<ItemBean> getList() { return list; }

        /**
         * Score, full score and sort are held as text, so comparing or adding them needs a parse
         * first, and judge is the only int. Parse, pid_title and title each come with a matching
         * *_key field.
         */
        public static class ItemBean {
            private String answer;
            private String full_score;
            private String parse;
            private String parse_key;
            private String pid_title;
            private String pid_title_key;
            private String right_answer;
            private String score;
            private String sort;
            private String subject_answer_pic;
            private String title;
            private String title_key;
            private int judge;

            public String getAnswer() { return answer; }
            public String getFull_score() { return full_score; }
            public String getParse() { return parse; }
            public String getParse_key() { return parse_key; }
            public String getPid_title() { return pid_title; }
            public String getPid_title_key() { return pid_title_key; }
            public String getRight_answer() { return right_answer; }
            public String getScore() { return score; }
            public String getSort() { return sort; }
            public String getSubject_answer_pic() { return subject_answer_pic; }
            public String getTitle() { return title; }
            public String getTitle_key() { return title_key; }
            public int getJudge() { return judge; }
        }
    }

    public static class PicBean {
        private String key;

        public String getKey() { return key; }
    }
}
