package com.elretra.manager.parentmodule.response;

import java.io.Serializable;

/** The student's study menu; CourseEntity is one course of it. */
public class StudentMenuModel {

    public static class StudiesEntity {

        /**
         * Only CourseEntity is Serializable, so a single course can be passed on without its
         * enclosing classes.
         */
        public static class CourseEntity implements Serializable {
            private int course_id;
            private String course_name;

            public int getCourse_id() { return course_id; }
            public String getCourse_name() { return course_name; }
        }
    }
}
