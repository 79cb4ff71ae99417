/*
 * Holds the same answer-sheet tree as LianxiMyAnswerModel, but each DetailsBean carries a list of
 * ZipiList marking choices and a settable my_score. This lets a chosen mark be recorded on the
 * item itself. The top level drops status, score, err_count and percentage and reuses
 * LianxiMyAnswerModel.SubjectBean for the subject part. Every class is Serializable, and
 * ZipiList.select and DetailsBean.my_score are the only values that can change after construction.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/**
 * A student's answers to an exercise he marks himself. ZipiList is one marking choice
 * (color 3 right, 2 half right, 1 wrong).
 */
public class LianxiMyAnswerZipiModel implements Serializable {
    private int size;
    private int is_score;
    private String student_score;
    private int question_count;
    private int right_count;
    private List<String> correct;
    private List<QuestionBean> question;
    /**
     * Typed as the other model's nested class, so the two models share that structure.
     */
    private LianxiMyAnswerModel.SubjectBean subject;

    public int getSize() { return size; }
    public int getIs_score() { return is_score; }
    public String getStudent_score() { return student_score; }
    public int getQuestion_count() { return question_count; }
    public int getRight_count() { return right_count; }
    public List<String> getCorrect() { return correct; }
    public List<QuestionBean> getQuestion() { return question; }
    public LianxiMyAnswerModel.SubjectBean getSubject() { return subject; }

    /**
     * This is a separate class from LianxiMyAnswerModel.QuestionBean, so question lists of the two
     * models cannot be swapped for each other.
     */
    public static class QuestionBean implements Serializable {
        private int type_id;
        private List<DetailsBean> details;

        public int getType_id() { return type_id; }
        public List<DetailsBean> getDetails() { return details; }

        /**
         * Built only through the 17-argument constructor, which stores each argument as passed;
         * with so many neighbouring String parameters, a swapped argument still compiles.
         */
        public static class DetailsBean implements Serializable {
            /**
             * Selecting a choice is done in place on these ZipiList objects, so every holder of
             * this list sees the change.
             */
            private List<ZipiList> zipiLists;
            private List<String> answer_list;
            private int typeid;
            private int question_item_id;
            private String number;
            private String uuid;
            private String option;
            private String answer;
            private String my_answer;
            private String is_right;
            private String voice_key;
            private int voice_size;
            private String if_evaluate;
            /**
             * Has a setter so a chosen mark can be written back; it stays a String like score.
             */
            private String my_score;
            private String score;
            private String weike;
            private List<ChildBean> child;

            public DetailsBean(List<ZipiList> zipiLists, List<String> answer_list, int typeid, int question_item_id, String number,
                               String uuid, String option, String answer, String my_answer, String is_right, String voice_key,
                               int voice_size, String if_evaluate, String my_score, String score, String weike, List<ChildBean> child) {
                this.zipiLists = zipiLists;
                this.answer_list = answer_list;
                this.typeid = typeid;
                this.question_item_id = question_item_id;
                this.number = number;
                this.uuid = uuid;
                this.option = option;
                this.answer = answer;
                this.my_answer = my_answer;
                this.is_right = is_right;
                this.voice_key = voice_key;
                this.voice_size = voice_size;
                this.if_evaluate = if_evaluate;
                this.my_score = my_score;
                this.score = score;
                this.weike = weike;
                this.child = child;
            }

            public List<ZipiList> getZipiLists() { return zipiLists; }
            public int getTypeid() { return typeid; }
            public int getQuestion_item_id() { return question_item_id; }
            public String getNumber() { return number; }
            public String getUuid() { return uuid; }
            public String getOption() { return option; }
            public String getAnswer() { return answer; }
            public String getMy_answer() { return my_answer; }
            public String getIs_right() { return is_right; }
            public String getVoice_key() { return voice_key; }
            public int getVoice_size() { return voice_size; }
            public String getIf_evaluate() { return if_evaluate; }
            public String getMy_score() { return my_score; }
            public void setMy_score(String my_score) { this.my_score = my_score; }
            public String getScore() { return score; }
            public String getWeike() { return weike; }
            public List<ChildBean> getChild() { return child; }

            /**
             * color is the int code, colortex its text and select the current pick. Nothing here
             * stops several choices in one list from being selected at once, so keeping a single
             * choice is up to the caller.
             */
            public static class ZipiList implements Serializable {
                private int color;
                private String colortex;
                private boolean select;

                public ZipiList(int color, String colortex, boolean select) {
                    this.color = color;
                    this.colortex = colortex;
                    this.select = select;
                }

                public int getColor() { return color; }
                public String getColortex() { return colortex; }
                public boolean isSelect() { return select; }
                public void setSelect(boolean select) { this.select = select; }
            }

            /**
             * Holds the same values as DetailsBean without zipiLists, answer_list, typeid or
             * child; with no constructor or setters, only reflection can fill it.
             */
            public static class ChildBean implements Serializable {
                private int question_item_id;
                private String number;
                private String uuid;
                private String option;
                private String answer;
                private String my_answer;
                private String is_right;
                private String voice_key;
                private int voice_size;
                private String if_evaluate;
                private String my_score;
                private String score;
                private String weike;

                public int getQuestion_item_id() { return question_item_id; }
                public String getNumber() { return number; }
                public String getUuid() { return uuid; }
                public String getOption() { return option; }
                public String getAnswer() { return answer; }
                public String getMy_answer() { return my_answer; }
                public String getIs_right() { return is_right; }
                public String getVoice_key() { return voice_key; }
                public int getVoice_size() { return voice_size; }
                public String getIf_evaluate() { return if_evaluate; }
                public String getMy_score() { return my_score; }
                public String getScore() { return score; }
                public String getWeike() { return weike; }
            }
        }
    }
}
