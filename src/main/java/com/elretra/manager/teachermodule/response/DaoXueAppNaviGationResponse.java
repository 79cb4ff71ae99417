/*
 * Describes two teacher groups, course_teacher and beike_teacher, which share the TeacherBean
 * shape of a group id plus courses. Each course lists classes directly and also grades that hold
 * their own classes. The JSON key class is bound to classX through the Gson annotation because
 * class is a Java keyword. Course, grade and class entries carry select flags, and grade and class
 * entries also have setters for grade id and name, so callers can change selection and regroup
 * classes under grades after parsing.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DaoXueAppNaviGationResponse {
    private TeacherBean course_teacher;
    private TeacherBean beike_teacher;

    public TeacherBean getCourse_teacher() { return course_teacher; }
    public TeacherBean getBeike_teacher() { return beike_teacher; }

    public static class TeacherBean {
        private int group_id;
        private List<CourseBeanX> course;

        public int getGroup_id() { return group_id; }
        public List<CourseBeanX> getCourse() { return course; }
    }

    public static class CourseBeanX {
        private int course_id;
        private String course_name;
        /**
         * The same ClassBean type serves here and inside each GradeBean, so a class entry has one
         * shape under either path.
         */
        @SerializedName("class")
        private List<ClassBean> classX;
        private List<GradeBean> grade;
        private boolean select;

        public int getCourse_id() { return course_id; }
        public String getCourse_name() { return course_name; }
        public List<ClassBean> getClassX() { return classX; }
        public List<GradeBean> getGrade() { return grade; }
        public boolean isSelect() { return select; }
        public void setSelect(boolean select) { this.select = select; }

        public static class GradeBean {
            private int grade_id;
            private String grade_name;
            @SerializedName("class")
            private List<ClassBean> classX;
            /**
             * select starts false. Together with the setters for grade id, name and classX, it
             * lets a caller rebuild a grade and mark it chosen.
             */
            private boolean select;

            public int getGrade_id() { return grade_id; }
            public void setGrade_id(int grade_id) { this.grade_id = grade_id; }
            public String getGrade_name() { return grade_name; }
            public void setGrade_name(String grade_name) { this.grade_name = grade_name; }
            public List<ClassBean> getClassX() { return classX; }
            public void setClassX(List<ClassBean> classX) { this.classX = classX; }
            public boolean isSelect() { return select; }
            public void setSelect(boolean select) { this.select = select; }
        }
    }

    public static class ClassBean {
        private int class_id;
        private int grade_id;
        private String class_name;
        private String grade_name;
        /**
         * select starts false; setGrade_id and setGrade_name let a class be tagged with a grade
         * after parsing.
         */
        private boolean select;

        public int getClass_id() { return class_id; }
        public int getGrade_id() { return grade_id; }
        public void setGrade_id(int grade_id) { this.grade_id = grade_id; }
        public String getClass_name() { return class_name; }
        public String getGrade_name() { return grade_name; }
        public void setGrade_name(String grade_name) { this.grade_name = grade_name; }
        public boolean isSelect() { return select; }
        public void setSelect(boolean select) { this.select = select; }
    }
}
