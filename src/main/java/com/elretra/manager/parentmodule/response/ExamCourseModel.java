/*
 * Holds a list of courses. CourseBean items come either from data or from its constructor, which
 * lets code add entries itself.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Courses that have exams. */
public class ExamCourseModel {
    private List<CourseBean> course;

    public List<CourseBean> getCourse() { return course; }

    public static class CourseBean {
        private int course_id;
        private String course_name;

        /**
         * Both values are fixed here, since the class has no setters.
         */
        public CourseBean(int course_id, String course_name) {
            this.course_id = course_id;
            this.course_name = course_name;
        }

        public int getCourse_id() { return course_id; }
        public String getCourse_name() { return course_name; }
    }
}
