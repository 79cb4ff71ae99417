/*
 * The outer class has no fields. Its CourseBean keeps an id, a name and an int grade_mode, set
 * only through its constructor, since it has getters only.
 */
package com.elretra.manager.teachermodule.response;

public class CourseNameCCModel {

    public static class CourseBean {
        private String id;
        private String name;
        private int grade_mode;

        public CourseBean(String id, String name, int grade_mode) {
            this.id = id;
            this.name = name;
            this.grade_mode = grade_mode;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public int getGrade_mode() { return grade_mode; }
    }
}
