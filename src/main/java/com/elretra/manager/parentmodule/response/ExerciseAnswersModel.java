/*
 * Holds reference answers in three levels: question types, then a list of ListEntity answers for
 * each type, and sub-answers nested in child. Most fields have setters, so code can build or
 * adjust the tree rather than only read it.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Reference answers of an exercise by question type. */
public class ExerciseAnswersModel {
    private List<QuestionEntity> question;

    public List<QuestionEntity> getQuestion() { return question; }
    public void setQuestion(List<QuestionEntity> question) { this.question = question; }

    public static class QuestionEntity {
        private int type_id;
        private String type_name;
        private List<ListEntity> list;

        public int getType_id() { return type_id; }
        public void setType_id(int type_id) { this.type_id = type_id; }
        public String getType_name() { return type_name; }
        public void setType_name(String type_name) { this.type_name = type_name; }
        /**
         * Unlike the other fields, list has no setter, so a QuestionEntity built in code keeps a
         * null list unless it is filled from outside.
         */
        public List<ListEntity> getList() { return list; }

        public static class ListEntity {
            private int id;
            private int number;
            /**
             * The answer is kept as text.
             */
            private String answer;
            /**
             * Same type as its parent, so sub-answers nest to any depth; null when absent.
             */
            private List<ListEntity> child;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getNumber() { return number; }
            public void setNumber(int number) { this.number = number; }
            public String getAnswer() { return answer; }
            public void setAnswer(String answer) { this.answer = answer; }
            public List<ListEntity> getChild() { return child; }
            public void setChild(List<ListEntity> child) { this.child = child; }
        }
    }
}
