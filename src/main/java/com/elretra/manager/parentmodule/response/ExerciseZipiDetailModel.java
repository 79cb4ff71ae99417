/*
 * Holds an exercise's questions as QuestionEntity items, which are fixed after construction and
 * can nest sub-questions in child. DataEntity is a separate number-and-color pair, also fixed at
 * construction. Both classes store number as a String.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Questions of an exercise the student marks himself; DataEntity is one mark (color). */
public class ExerciseZipiDetailModel {
    private List<QuestionEntity> question;

    public List<QuestionEntity> getQuestion() { return question; }

    public static class QuestionEntity {
        /**
         * A String here, so compare it as text.
         */
        private String number;
        /**
         * is_subject and if_right are int flags that read as 0 when absent.
         */
        private int is_subject;
        private String title;
        private String parse;
        private String weike;
        private String answer;
        private int if_right;
        private List<QuestionEntity> child;

        /**
         * Takes every field at once. There are no setters, so changing a question means building a
         * new one.
         */
        public QuestionEntity(String number, int is_subject, String title, String parse, String weike, String answer, int if_right, List<QuestionEntity> child) {
            this.number = number;
            this.is_subject = is_subject;
            this.title = title;
            this.parse = parse;
            this.weike = weike;
            this.answer = answer;
            this.if_right = if_right;
            this.child = child;
        }

        public String getNumber() { return number; }
        public int getIs_subject() { return is_subject; }
        public String getTitle() { return title; }
        public String getParse() { return parse; }
        public String getWeike() { return weike; }
        public String getAnswer() { return answer; }
        public int getIf_right() { return if_right; }
        public List<QuestionEntity> getChild() { return child; }
    }

    public static class DataEntity {
        private String number;
        private int color;

        /**
         * Set once here; with no setter, a different color means a new DataEntity.
         */
        public DataEntity(String number, int color) {
            this.number = number;
            this.color = color;
        }

        public String getNumber() { return number; }
        public int getColor() { return color; }
    }
}
