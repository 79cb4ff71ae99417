/*
 * Maps one detail response: a marking name, grade and course names, a student count, and two lists
 * of entries. MarkingListEntity and ArbitrationListEntity both carry id, name, is_addition,
 * is_choose, marking_mode and marking_count. Both nested classes are static, so Gson can build
 * them without an enclosing instance. Every field is @Expose, so a Gson set to skip unexposed
 * fields still binds all of them by field name.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class YueJuanDetailModel {


    @Expose
    private String marking_name;
    @Expose
    private String grade_name;
    @Expose
    private String course_name;
    /**
     * Top-level count for the whole detail; MarkingListEntity has its own student_count per entry,
     * and nothing here checks that the two agree.
     */
    @Expose
    private int student_count;

    /**
     * Left null rather than empty when the JSON omits the key, since Gson leaves absent fields at
     * their default; callers iterating either list must check for null first.
     */
    @Expose
    private List<MarkingListEntity> marking_list;

    @Expose
    private List<ArbitrationListEntity> arbitration_list;

    public String getMarking_name() {
        return marking_name;
    }

    public void setMarking_name(String marking_name) {
        this.marking_name = marking_name;
    }

    public String getGrade_name() {
        return grade_name;
    }

    public void setGrade_name(String grade_name) {
        this.grade_name = grade_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public int getStudent_count() {
        return student_count;
    }

    public void setStudent_count(int student_count) {
        this.student_count = student_count;
    }

    public List<MarkingListEntity> getMarking_list() {
        return marking_list;
    }

    public void setMarking_list(List<MarkingListEntity> marking_list) {
        this.marking_list = marking_list;
    }

    public List<ArbitrationListEntity> getArbitration_list() {
        return arbitration_list;
    }

    public void setArbitration_list(List<ArbitrationListEntity> arbitration_list) {
        this.arbitration_list = arbitration_list;
    }

    /**
     * One entry of marking_list; int codes such as is_addition, is_choose and marking_mode are
     * copied as sent and not checked against any range.
     */
    public static class MarkingListEntity {
        @Expose
        private int id;
        @Expose
        private String name;
        @Expose
        private int is_addition;
        @Expose
        private int is_choose;
        @Expose
        private int marking_mode;
        @Expose
        private int marking_count;
        @Expose
        private int student_count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIs_addition() {
            return is_addition;
        }

        public void setIs_addition(int is_addition) {
            this.is_addition = is_addition;
        }

        public int getIs_choose() {
            return is_choose;
        }

        public void setIs_choose(int is_choose) {
            this.is_choose = is_choose;
        }

        public int getMarking_mode() {
            return marking_mode;
        }

        public void setMarking_mode(int marking_mode) {
            this.marking_mode = marking_mode;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public void setMarking_count(int marking_count) {
            this.marking_count = marking_count;
        }

        public int getStudent_count() {
            return student_count;
        }

        public void setStudent_count(int student_count) {
            this.student_count = student_count;
        }
    }

    /**
     * One entry of arbitration_list, adding arbitration_count and all_marking_count to the shared
     * fields; its field order differs from MarkingListEntity, but Gson binds by name, so the order
     * has no effect.
     */
    public static class ArbitrationListEntity {
        @Expose
        private int id;
        @Expose
        private int arbitration_count;
        @Expose
        private int marking_count;
        /**
         * Stored separately from marking_count; no code here derives one from the other or relates
         * the two.
         */
        @Expose
        private int all_marking_count;
        @Expose
        private int marking_mode;
        @Expose
        private int is_addition;
        @Expose
        private int is_choose;
        @Expose
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getIs_addition() {
            return is_addition;
        }

        public void setIs_addition(int is_addition) {
            this.is_addition = is_addition;
        }

        public int getIs_choose() {
            return is_choose;
        }

        public void setIs_choose(int is_choose) {
            this.is_choose = is_choose;
        }

        public int getArbitration_count() {
            return arbitration_count;
        }

        public void setArbitration_count(int arbitration_count) {
            this.arbitration_count = arbitration_count;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public void setMarking_count(int marking_count) {
            this.marking_count = marking_count;
        }

        public int getAll_marking_count() {
            return all_marking_count;
        }

        public void setAll_marking_count(int all_marking_count) {
            this.all_marking_count = all_marking_count;
        }

        public int getMarking_mode() {
            return marking_mode;
        }

        public void setMarking_mode(int marking_mode) {
            this.marking_mode = marking_mode;
        }
    }
}
