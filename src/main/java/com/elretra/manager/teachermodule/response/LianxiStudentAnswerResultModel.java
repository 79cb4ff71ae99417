/*
 * Carries one student's result: counts, score strings, the student's name, the id of the next
 * student, and a list of QuestionEntity groups keyed by type_id. Each group holds DetailsEntity
 * items that may hold ChildEntity sub-items, and a subject part holds answer images. Every class
 * here has only getters, so values are read-only, and absent fields keep their defaults: 0 for
 * ints and null for strings and lists.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class LianxiStudentAnswerResultModel {
    private List<String> correct;
    private int err_count;
    private int is_score;
    /**
     * Defaults to 0 when the field was never filled, so a missing value and a real id of 0 cannot
     * be told apart here.
     */
    private int next_student_id;
    private int question_count;
    private int size;
    private int status;
    private int type;
    /**
     * score and student_score are strings, so adding or comparing them needs parsing first.
     * Double.parseDouble throws NullPointerException on null and NumberFormatException on
     * non-numeric text.
     */
    private String score;
    private String student_name;
    private String student_score;
    private List<QuestionEntity> question;
    private SubjectEntity subject;

    public List<String> getCorrect() { return correct; }
    public int getErr_count() { return err_count; }
    public int getIs_score() { return is_score; }
    public int getNext_student_id() { return next_student_id; }
    public int getQuestion_count() { return question_count; }
    public int getSize() { return size; }
    public int getStatus() { return status; }
    public int getType() { return type; }
    public String getScore() { return score; }
    public String getStudent_name() { return student_name; }
    public String getStudent_score() { return student_score; }
    public List<QuestionEntity> getQuestion() { return question; }
    public SubjectEntity getSubject() { return subject; }

    public static class QuestionEntity {
        private int type_id;
        private List<DetailsEntity> details;

        public int getType_id() { return type_id; }
        public List<DetailsEntity> getDetails() { return details; }

        public static class DetailsEntity {
            private String answer;
            /**
             * is_right is a string here, while DetailsEntity in LianxiStuAnsDetailModel uses an
             * int if_right, so tests on this field compare strings, not ints.
             */
            private String is_right;
            private String my_answer;
            private String my_score;
            private String number;
            private String score;
            private String voice_key;
            private String voice_size;
            private String if_evaluate;
            private int question_item_id;
            /**
             * Nesting goes one level only. ChildEntity has no child list, and it repeats answer,
             * is_right, my_answer, my_score, number and score without the voice fields.
             */
            private List<ChildEntity> child;

            public String getAnswer() { return answer; }
            public String getIs_right() { return is_right; }
            public String getMy_answer() { return my_answer; }
            public String getMy_score() { return my_score; }
            public String getNumber() { return number; }
            public String getScore() { return score; }
            public String getVoice_key() { return voice_key; }
            public String getVoice_size() { return voice_size; }
            public String getIf_evaluate() { return if_evaluate; }
            public int getQuestion_item_id() { return question_item_id; }
            public List<ChildEntity> getChild() { return child; }

            public static class ChildEntity {
                private String answer;
                private String is_right;
                private String my_answer;
                private String my_score;
                private String number;
                private String score;

                public String getAnswer() { return answer; }
                public String getIs_right() { return is_right; }
                public String getMy_answer() { return my_answer; }
                public String getMy_score() { return my_score; }
                public String getNumber() { return number; }
                public String getScore() { return score; }
            }
        }
    }

    /**
     * A different class from LianxiStuAnsDetailModel.SubjectEntity despite the same name. This one
     * holds only answer images with original and postil, and no type.
     */
    public static class SubjectEntity {
        private List<AnswerEntity> answer;

        public List<AnswerEntity> getAnswer() { return answer; }

        public static class AnswerEntity {
            private String original;
            private String postil;

            public String getOriginal() { return original; }
            public String getPostil() { return postil; }
        }
    }
}
