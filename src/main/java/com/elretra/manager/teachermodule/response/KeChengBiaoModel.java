/*
 * Holds a week_day list of strings and rows of a name plus course cells, where each cell has a
 * name and a class_name. The row list starts empty and has no setter, so getList returns a list
 * for a newly built model. getWeek_day returns null until the field is filled reflectively.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeChengBiaoModel implements Serializable {
    private List<String> week_day;

    private List<ListBean> list = new ArrayList<>();

    public List<ListBean> getList() { return list; }
    public List<String> getWeek_day() { return week_day; }

    public static class ListBean implements Serializable {
        private String name;
        /**
         * course has no initial value, so a row built in code reports null until setCourse is
         * called.
         */
        private List<CourseBean> course;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public List<CourseBean> getCourse() { return course; }
        public void setCourse(List<CourseBean> course) { this.course = course; }

        public static class CourseBean implements Serializable {
            private String name;
            private String class_name;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getClass_name() { return class_name; }
            public void setClass_name(String class_name) { this.class_name = class_name; }
        }
    }
}
