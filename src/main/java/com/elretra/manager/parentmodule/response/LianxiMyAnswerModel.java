/*
 * Models a student's answer sheet as a tree. At the top sit counts, scores and the correct picture
 * list. Below them are QuestionBean groups, each holding DetailsBean items that may nest ChildBean
 * items, plus a SubjectBean of answer pairs. Every class in the tree implements Serializable, so
 * the whole object can go through Java serialization as long as the List instances it holds are
 * serializable too. Only DetailsBean and Answer_List have constructors, and Answer_List.is_select
 * is the only value that can change after construction.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/** A student's answers to an exercise: totals, corrected pictures, objective and subjective parts. */
public class LianxiMyAnswerModel implements Serializable {
    /**
     * status and is_score are plain ints with no codes defined in this class; 0 is also what an
     * absent value yields.
     */
    private int status;
    private int size;
    private int is_score;
    /**
     * score and student_score are strings, so numeric work on them needs parsing and must cope
     * with null or non-numeric text.
     */
    private String score;
    private String student_score;
    /**
     * question_count, right_count and err_count are taken as given; nothing here keeps them
     * consistent with each other or with the question list.
     */
    private int question_count;
    private int right_count;
    private int err_count;
    /**
     * Kept as text, not a number.
     */
    private String percentage;
    private List<String> correct;
    private List<QuestionBean> question;
    private SubjectBean subject;

    public int getStatus() { return status; }
    public int getSize() { return size; }
    public int getIs_score() { return is_score; }
    public String getScore() { return score; }
    public String getStudent_score() { return student_score; }
    public int getQuestion_count() { return question_count; }
    public int getRight_count() { return right_count; }
    public int getErr_count() { return err_count; }
    public String getPercentage() { return percentage; }
    public List<String> getCorrect() { return correct; }
    public List<QuestionBean> getQuestion() { return question; }
    public SubjectBean getSubject() { return subject; }

    /**
     * Also used by LianxiMyAnswerZipiModel for its subject field, so a change here changes both
     * models.
     */
    public static class SubjectBean implements Serializable {
        private List<AnswerBean> answer;

        public List<AnswerBean> getAnswer() { return answer; }

        /**
         * Each entry pairs two strings, original and postil; either may be null.
         */
        public static class AnswerBean implements Serializable {
            private String original;
            private String postil;

            public String getOriginal() { return original; }
            public String getPostil() { return postil; }
        }
    }

    /**
     * type_id belongs to the whole group, while each DetailsBean carries its own typeid, and
     * nothing here ties the two together.
     */
    public static class QuestionBean implements Serializable {
        private int type_id;
        private List<DetailsBean> details;

        public int getType_id() { return type_id; }
        public List<DetailsBean> getDetails() { return details; }

        /**
         * Built only through the 16-argument constructor, which stores every argument unchanged.
         * The argument order must match exactly: many neighbouring parameters are Strings, so
         * swapping two of them still compiles.
         */
        public static class DetailsBean implements Serializable {
            /**
             * The list is stored as passed, so toggling an option's is_select later changes this
             * item's state in place for every holder of the list.
             */
            private List<Answer_List> answer_list;
            private int typeid;
            private int question_item_id;
            private String number;
            private String uuid;
            private String option;
            private String answer;
            private String my_answer;
            /**
             * is_right, my_score and score are strings, not booleans or numbers, so compare them
             * as text or after parsing.
             */
            private String is_right;
            private String voice_key;
            private int voice_size;
            private String if_evaluate;
            private String my_score;
            private String score;
            private String weike;
            /**
             * Nested sub-items; may be null or empty when the item has none.
             */
            private List<ChildBean> child;

            public DetailsBean(List<Answer_List> answer_list, int typeid, int question_item_id, String number, String uuid,
                               String option, String answer, String my_answer, String is_right, String voice_key, int voice_size,
                               String if_evaluate, String my_score, String score, String weike, List<ChildBean> child) {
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

            public List<Answer_List> getAnswer_list() { return answer_list; }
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
            public String getScore() { return score; }
            public String getWeike() { return weike; }
            public List<ChildBean> getChild() { return child; }

            /**
             * The one mutable value in this model lives here: is_select, changed through
             * setIs_select.
             */
            public static class Answer_List implements Serializable {
                private String text;
                private boolean is_select;

                public Answer_List(String text, boolean is_select) {
                    this.text = text;
                    this.is_select = is_select;
                }

                public String getText() { return text; }
                public boolean isIs_select() { return is_select; }
                public void setIs_select(boolean is_select) { this.is_select = is_select; }
            }

            /**
             * Holds the same answer values as DetailsBean but without answer_list, typeid or
             * child, so nesting stops at one level. It has no constructor or setters, so only
             * reflection can fill it.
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
