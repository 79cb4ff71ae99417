/*
 * Holds one task's state as int flags and positions (exist_last, exist_next, have_read, the is_*
 * values, marking_position, student_id), a problem_teacher name and a list of ListEntity items.
 * Each item has an id, an int select, a name and a student_score, with nested ChildEntity parts
 * and MarkingTeacherEntity rows that pair a teacher name with a score.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class YueJuanTaskModel {
    /**
     * These flags are ints, not booleans, so readers test them against numbers; all read as 0 when
     * unset.
     */
    private int exist_last;
    private int exist_next;
    private int have_read;
    private int is_arbitration;
    private int is_completed;
    private int is_full;
    private int is_problem;
    private int is_read;
    private int marking_position;
    private int student_id;
    private String problem_teacher;
    private List<ListEntity> list;

    public int getExist_last() { return exist_last; }
    public int getExist_next() { return exist_next; }
    public int getHave_read() { return have_read; }
    public int getIs_arbitration() { return is_arbitration; }
    public int getIs_completed() { return is_completed; }
    public int getIs_full() { return is_full; }
    public int getIs_problem() { return is_problem; }
    public int getIs_read() { return is_read; }
    public int getMarking_position() { return marking_position; }
    public int getStudent_id() { return student_id; }
    public String getProblem_teacher() { return problem_teacher; }
    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int id;
        private int select;
        private String name;
        /**
         * Scores at every level, including child and teacher scores, are text, so totals or
         * comparisons need a parse first.
         */
        private String student_score;
        private List<ChildEntity> child;
        private List<MarkingTeacherEntity> marking_teacher;

        public int getId() { return id; }
        public int getSelect() { return select; }
        public String getName() { return name; }
        public String getStudent_score() { return student_score; }
        public List<ChildEntity> getChild() { return child; }
        public List<MarkingTeacherEntity> getMarking_teacher() { return marking_teacher; }

        /**
         * A child carries both a score and a student_score as separate strings.
         */
        public static class ChildEntity {
            private int id;
            private String name;
            private String score;
            private String student_score;

            public int getId() { return id; }
            public String getName() { return name; }
            public String getScore() { return score; }
            public String getStudent_score() { return student_score; }
        }

        public static class MarkingTeacherEntity {
            private String score;
            private String teacher_name;

            public String getScore() { return score; }
            public String getTeacher_name() { return teacher_name; }
        }
    }
}
