/*
 * Describes one entry by course_name and marking_name, followed by a list of ListEntity parts.
 * Each part holds marking teachers and question leaders as plain strings, an int marking_mode, and
 * text arbitration, problem and marking_count values.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class YueJuanXiTongDetailModel {
    private String course_name;
    private String marking_name;
    private List<ListEntity> list;

    public String getCourse_name() { return course_name; }
    public String getMarking_name() { return marking_name; }
    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private String name;
        private String arbitration;
        private String problem;
        private String marking_count;
        private int marking_mode;
        private List<String> marking_teacher_list;
        private List<String> question_leader_list;
        private List<QuestionEntity> question;

        public String getName() { return name; }
        public String getArbitration() { return arbitration; }
        public String getProblem() { return problem; }
        public String getMarking_count() { return marking_count; }
        public int getMarking_mode() { return marking_mode; }
        public List<String> getMarking_teacher_list() { return marking_teacher_list; }
        public List<String> getQuestion_leader_list() { return question_leader_list; }
        public List<QuestionEntity> getQuestion() { return question; }

        /**
         * Under each part the nesting runs question, item, child: a QuestionEntity has a
         * question_number and ItemEntity entries, each ItemEntity has an item_name and ChildEntity
         * entries, and a child holds only its own item_name.
         */
        public static class QuestionEntity {
            private String question_number;
            private List<ItemEntity> item;

            public String getQuestion_number() { return question_number; }
            public List<ItemEntity> getItem() { return item; }

            public static class ItemEntity {
                private String item_name;
                private List<ChildEntity> child;

                public String getItem_name() { return item_name; }
                public List<ChildEntity> getChild() { return child; }

                /**
                 * Distinct from YueJuanTaskModel.ListEntity.ChildEntity despite the shared simple
                 * name, so imports must qualify the right one.
                 */
                public static class ChildEntity {
                    private String item_name;

                    public String getItem_name() { return item_name; }
                }
            }
        }
    }
}
