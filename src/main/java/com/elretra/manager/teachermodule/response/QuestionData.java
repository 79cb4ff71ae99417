/*
 * Assembles a question group: a type id, a type name and a score, then a list of ListEntity
 * questions. Each question may hold ChildEntity sub-questions with the same seven text fields.
 * Every class here has setters only, so objects are filled field by field and read back only by
 * something that accesses fields directly, such as a serializer.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class QuestionData {
    /**
     * type_id is a string here, while LianxiPublishQuestionModel uses an int type_id, so moving a
     * value across needs String.valueOf.
     */
    private String type_id;
    private String type_name;
    private String score;
    private List<ListEntity> list;

    public void setType_id(String type_id) { this.type_id = type_id; }
    public void setType_name(String type_name) { this.type_name = type_name; }
    public void setScore(String score) { this.score = score; }
    public void setList(List<ListEntity> list) { this.list = list; }

    public static class ListEntity {
        private String answer;
        private String option;
        private String parse;
        private String parse_key;
        /**
         * The group, each question and each child hold separate score strings, and nothing here
         * makes the parts add up to the group score.
         */
        private String score;
        private String title;
        private String title_key;
        /**
         * Nesting goes one level only: ChildEntity has no child field.
         */
        private List<ChildEntity> child;

        public void setAnswer(String answer) { this.answer = answer; }
        public void setOption(String option) { this.option = option; }
        public void setParse(String parse) { this.parse = parse; }
        public void setParse_key(String parse_key) { this.parse_key = parse_key; }
        public void setScore(String score) { this.score = score; }
        public void setTitle(String title) { this.title = title; }
        public void setTitle_key(String title_key) { this.title_key = title_key; }
        public void setChild(List<ChildEntity> child) { this.child = child; }

        public static class ChildEntity {
            private String answer;
            private String option;
            private String parse;
            private String parse_key;
            private String score;
            private String title;
            private String title_key;

            public void setAnswer(String answer) { this.answer = answer; }
            public void setOption(String option) { this.option = option; }
            public void setParse(String parse) { this.parse = parse; }
            public void setParse_key(String parse_key) { this.parse_key = parse_key; }
            public void setScore(String score) { this.score = score; }
            public void setTitle(String title) { this.title = title; }
            public void setTitle_key(String title_key) { this.title_key = title_key; }
        }
    }
}
