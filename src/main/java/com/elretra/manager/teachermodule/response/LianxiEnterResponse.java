/*
 * Gson-mapped tree of teacher roles: three TeacherBean fields share one shape of group_id plus
 * grades, where each grade lists courses and classes and each course lists its own classes.
 * ItemGradeBean is a separate, fully settable type that combines grade fields, course fields and a
 * class list, reusing CourseBean and ClassBean for its lists. CourseBean and ClassBean are
 * Serializable so they can travel inside the Serializable ItemGradeBean.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class LianxiEnterResponse {
    /**
     * The three role fields share the TeacherBean type, so grade and class walking code can serve
     * all of them; Gson leaves a field null when its key is absent.
     */
    private TeacherBean beike_teacher;
    private TeacherBean class_teacher;
    private TeacherBean course_teacher;

    public TeacherBean getBeike_teacher() { return beike_teacher; }
    public TeacherBean getClass_teacher() { return class_teacher; }
    public TeacherBean getCourse_teacher() { return course_teacher; }

    public static class TeacherBean {
        private int group_id;
        private List<GradeBean> grade;

        public int getGroup_id() { return group_id; }
        public List<GradeBean> getGrade() { return grade; }

        public static class GradeBean {
            private int grade_id;
            private String grade_name;
            private List<CourseBean> course;
            @SerializedName("class")
            private List<CourseBean.ClassBean> classX;

            public int getGrade_id() { return grade_id; }
            public String getGrade_name() { return grade_name; }
            public List<CourseBean> getCourse() { return course; }
            public List<CourseBean.ClassBean> getClassX() { return classX; }

            public static class CourseBean implements Serializable {
                /**
                 * Ids are strings here, unlike the int grade_id above, so comparing them with ints
                 * needs parsing.
                 */
                private String course_id;
                private String course_name;
                /**
                 * Same key mapping as GradeBean.classX, at course level.
                 */
                @SerializedName("class")
                private List<ClassBean> classX;

                public String getCourse_id() { return course_id; }
                public void setCourse_id(String course_id) { this.course_id = course_id; }
                public String getCourse_name() { return course_name; }
                public void setCourse_name(String course_name) { this.course_name = course_name; }
                public List<ClassBean> getClassX() { return classX; }

                public static class ClassBean implements Serializable {
                    private String class_id;
                    private String class_name;

                    /**
                     * The only constructor takes both values; Gson can still create ClassBean
                     * without calling it, so this constructor runs only for beans made in code.
                     */
                    public ClassBean(String class_id, String class_name) {
                        this.class_id = class_id;
                        this.class_name = class_name;
                    }

                    public String getClass_id() { return class_id; }
                    public String getClass_name() { return class_name; }
                }
            }
        }
    }

    /**
     * All fields have setters and there is only the default constructor, so an instance starts
     * with null strings and lists and grade_id 0, and is filled field by field.
     */
    public static class ItemGradeBean implements Serializable {
        private int grade_id;
        private String grade_name;
        private String item_name;
        /**
         * group_id and course_id are strings here, while TeacherBean.group_id is an int, so
         * copying across needs String.valueOf, e.g. 7 becomes "7".
         */
        private String group_id;
        private String course_id;
        private String course_name;
        private List<TeacherBean.GradeBean.CourseBean> course;
        private List<TeacherBean.GradeBean.CourseBean.ClassBean> itemLists;

        public int getGrade_id() { return grade_id; }
        public void setGrade_id(int grade_id) { this.grade_id = grade_id; }
        public String getGrade_name() { return grade_name; }
        public void setGrade_name(String grade_name) { this.grade_name = grade_name; }
        public String getItem_name() { return item_name; }
        public void setItem_name(String item_name) { this.item_name = item_name; }
        public String getGroup_id() { return group_id; }
        public void setGroup_id(String group_id) { this.group_id = group_id; }
        public String getCourse_id() { return course_id; }
        public void setCourse_id(String course_id) { this.course_id = course_id; }
        public String getCourse_name() { return course_name; }
        public void setCourse_name(String course_name) { this.course_name = course_name; }
        public List<TeacherBean.GradeBean.CourseBean> getCourse() { return course; }
        public void setCourse(List<TeacherBean.GradeBean.CourseBean> course) { this.course = course; }
        public List<TeacherBean.GradeBean.CourseBean.ClassBean> getItemLists() { return itemLists; }
        public void setItemLists(List<TeacherBean.GradeBean.CourseBean.ClassBean> itemLists) { this.itemLists = itemLists; }
    }
}
