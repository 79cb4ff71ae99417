/*
 * Describes a three-level marking tree. ListBean rows hold ChildBeanX rows, which hold ChildBean
 * leaves, and each level has an id, a name, and a score and student_score kept as strings.
 * Page-level ints say whether a previous or next entry exists, give read state and give the
 * student id. Only ListBean's student_score and most fields of ChildBeanX have setters, so only
 * those two levels can be edited after loading, while ChildBean stays read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class MarkQuestionModel {
    /**
     * Both default to 0, so a missing field reads the same as a zero value.
     */
    private int exist_last;
    private int exist_next;
    private int have_read;
    private int is_read;
    private int student_id;
    private List<ListBean> list;

    public int getExist_last() { return exist_last; }
    public int getExist_next() { return exist_next; }
    public int getHave_read() { return have_read; }
    public int getIs_read() { return is_read; }
    public int getStudent_id() { return student_id; }
    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private int id;
        private int is_choose;
        /**
         * is_choose, optional_number and select are plain ints, and nothing here checks select
         * against optional_number.
         */
        private int optional_number;
        private int question_type;
        private int select;
        private String name;
        private String score;
        private String student_score;
        private List<ChildBeanX> child;

        public int getId() { return id; }
        public int getIs_choose() { return is_choose; }
        public int getOptional_number() { return optional_number; }
        public int getQuestion_type() { return question_type; }
        public int getSelect() { return select; }
        public String getName() { return name; }
        public String getScore() { return score; }
        public String getStudent_score() { return student_score; }
        /**
         * Stores the text as given. Nothing checks that it parses as a number or stays within
         * score.
         */
        public void setStudent_score(String student_score) { this.student_score = student_score; }
        public List<ChildBeanX> getChild() { return child; }

        public static class ChildBeanX {
            private int id;
            private int sid;
            /**
             * mode has a setter only, so it can be set but not read back through this class.
             */
            private int mode;
            private String name;
            private String score;
            private String student_score;
            /**
             * selected starts false, and setSelected is the only method here that changes it.
             */
            private boolean selected;
            /**
             * The ChildBean leaves have getters only, unlike ChildBeanX, so their scores cannot be
             * edited here.
             */
            private List<ChildBean> child;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getSid() { return sid; }
            public void setSid(int sid) { this.sid = sid; }
            public void setMode(int mode) { this.mode = mode; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getScore() { return score; }
            public void setScore(String score) { this.score = score; }
            public String getStudent_score() { return student_score; }
            public void setStudent_score(String student_score) { this.student_score = student_score; }
            public boolean isSelected() { return selected; }
            public void setSelected(boolean selected) { this.selected = selected; }
            public List<ChildBean> getChild() { return child; }

            public static class ChildBean {
                private int id;
                private String name;
                private String score;
                private String student_score;

                public int getId() { return id; }
                public String getName() { return name; }
                public String getScore() { return score; }
                public String getStudent_score() { return student_score; }
            }
        }
    }
}
