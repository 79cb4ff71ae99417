/*
 * Nested question tree: each QuestionEntity groups items under one type_id and type_name, and each
 * ListEntity item has a score, answer options and child sub-items that repeat the same answer
 * shape.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class LianXiTiMuDetailModel {
    private List<QuestionEntity> question;

    public List<QuestionEntity> getQuestion() { return question; }

    public static class QuestionEntity {
        private int number;
        private int type_id;
        private String type_name;
        private List<ListEntity> list;

        public int getNumber() { return number; }
        public int getType_id() { return type_id; }
        public String getType_name() { return type_name; }
        public List<ListEntity> getList() { return list; }

        public static class ListEntity {
            private String score;
            /**
             * weike is an int on ListEntity but a String on ChildEntity, so one check written for
             * both needs a conversion.
             */
            private int weike;
            private List<AnswerEntity> answer;
            private List<ChildEntity> child;

            public String getScore() { return score; }
            public int getWeike() { return weike; }
            public List<AnswerEntity> getAnswer() { return answer; }
            public List<ChildEntity> getChild() { return child; }

            /**
             * Child items hold number and score as strings, while the parent QuestionEntity holds
             * number as an int.
             */
            public static class ChildEntity {
                private String number;
                private String score;
                private String weike;
                private List<AnswerEntity> answer;

                public String getNumber() { return number; }
                public String getScore() { return score; }
                public String getWeike() { return weike; }
                public List<AnswerEntity> getAnswer() { return answer; }
            }

            public static class AnswerEntity {
                /**
                 * is_answer is an int flag stored beside the option text; AnswerEntity is shared
                 * by parent items and child items alike.
                 */
                private int is_answer;
                private String text;

                public int getIs_answer() { return is_answer; }
                public String getText() { return text; }
            }
        }
    }
}
