/*
 * Holds two independent lists, classes and courses, with getters only. Each class carries an int
 * grade_id and each course an int grade_mode. Nothing in this class links the two lists or checks
 * those values.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class CeYanShaixuanModel {
    private List<ClassListBean> class_list;
    private List<CourseListBean> course_list;

    public List<ClassListBean> getClass_list() { return class_list; }
    public List<CourseListBean> getCourse_list() { return course_list; }

    public static class ClassListBean {
        private int class_id;
        private int grade_id;
        private String class_name;

        public int getClass_id() { return class_id; }
        public int getGrade_id() { return grade_id; }
        public String getClass_name() { return class_name; }
    }

    public static class CourseListBean {
        private int course_id;
        private int grade_mode;
        private String course_name;

        public int getCourse_id() { return course_id; }
        public int getGrade_mode() { return grade_mode; }
        public String getCourse_name() { return course_name; }
    }
}
