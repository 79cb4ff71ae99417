/*
 * Flat form of answer data: one list of questions, each carrying its own question_type instead of
 * being grouped under a type, next to question picture strings and picture keys. It has no score
 * fields.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class StuAnswerKeTangModel {
    private List<String> question_pic;
    /**
     * Reuses StuAnswerExerciseModel.PicBean, so any change to that nested class also changes the
     * picture entries here.
     */
    private List<StuAnswerExerciseModel.PicBean> pic;
    private List<ListBean> list;

    public List<String> getQuestion_pic() { return question_pic; }
    public List<StuAnswerExerciseModel.PicBean> getPic() { return pic; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String answer;
        private String parse;
        private String parse_key;
        private String right_answer;
        private String sort;
        private String subject_answer_pic;
        private String title;
        private String title_key;
        /**
         * judge and question_type read as 0 when absent.
         */
        private int judge;
        private int question_type;

        public String getAnswer() { return answer; }
        public String getParse() { return parse; }
        public String getParse_key() { return parse_key; }
        public String getRight_answer() { return right_answer; }
        public String getSort() { return sort; }
        public String getSubject_answer_pic() { return subject_answer_pic; }
        public String getTitle() { return title; }
        public String getTitle_key() { return title_key; }
        public int getJudge() { return judge; }
        public int getQuestion_type() { return question_type; }
    }
}
