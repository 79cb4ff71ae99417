/*
 * Holds a student's answers grouped by question type. Each ObjectiveEntity carries its questions
 * as DetailsEntity items, which may nest sub-questions in child and hold an options list of
 * OptionEntity ticks. The question fields have setters and setOptions replaces the option list, so
 * the screen edits answers in place. setUpdateCheckStatus clears every tick in a given list, and
 * the caller then sets the tapped option, which gives single-choice behaviour.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** A student's objective answers by question type, for correcting wrong ones. */
public class ExMyAnswerModel {
    private List<ObjectiveEntity> objective;

    public List<ObjectiveEntity> getObjective() { return objective; }

    public static class ObjectiveEntity {
        private int type_id;
        private String type_name;
        private int number;
        private int count;
        /**
         * Elements are typed Object, so their shape is not fixed here and readers must cast them.
         */
        private List<Object> error;
        private List<DetailsEntity> details;

        public int getType_id() { return type_id; }
        public String getType_name() { return type_name; }
        public int getNumber() { return number; }
        public int getCount() { return count; }
        public List<Object> getError() { return error; }
        public List<DetailsEntity> getDetails() { return details; }

        public static class DetailsEntity {
            private int id;
            private int number;
            private String title;
            private int type_id;
            private String option;
            private String answer;
            private String my_answer;
            private String my_correct;
            /**
             * Held as a String rather than a number or boolean, so compare it as text.
             */
            private String is_right;
            /**
             * Same type as its parent, so sub-questions carry their own answers and options. There
             * is no setter, so this is only set from outside.
             */
            private List<DetailsEntity> child;
            /**
             * Starts null until setOptions is called or it is filled from data.
             */
            private List<OptionEntity> options;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getNumber() { return number; }
            public void setNumber(int number) { this.number = number; }
            public String getTitle() { return title; }
            public void setTitle(String title) { this.title = title; }
            public int getType_id() { return type_id; }
            public void setType_id(int type_id) { this.type_id = type_id; }
            public String getOption() { return option; }
            public void setOption(String option) { this.option = option; }
            public String getAnswer() { return answer; }
            public void setAnswer(String answer) { this.answer = answer; }
            public String getMy_answer() { return my_answer; }
            public void setMy_answer(String my_answer) { this.my_answer = my_answer; }
            public String getMy_correct() { return my_correct; }
            public void setMy_correct(String my_correct) { this.my_correct = my_correct; }
            public String getIs_right() { return is_right; }
            public void setIs_right(String is_right) { this.is_right = is_right; }
            public List<DetailsEntity> getChild() { return child; }
            public List<OptionEntity> getOptions() { return options; }
            public void setOptions(List<OptionEntity> options) { this.options = options; }

            /** Unchecks every option (single choice: the tapped one is then toggled). */
            public void setUpdateCheckStatus(List<OptionEntity> options) {
                // Clears the list passed in rather than this.options, so it works on whichever
                // list the caller holds. A null list throws NullPointerException, and an empty one
                // does nothing. Example: with options A, B and C where B is ticked, all three are
                // unticked after this call, and setting C afterwards leaves only C ticked.
                for (OptionEntity o : options) {
                    o.setCheck(false);
                }
            }

            /**
             * Pairs an option label with its tick state. The constructor sets both, so a new list
             * can start with any options already ticked.
             */
            public static class OptionEntity {
                private String option;
                private boolean check;

                public OptionEntity(String option, boolean check) {
                    this.option = option;
                    this.check = check;
                }

                public String getOption() { return option; }
                public boolean isCheck() { return check; }
                public void setCheck(boolean check) { this.check = check; }
            }
        }
    }
}
