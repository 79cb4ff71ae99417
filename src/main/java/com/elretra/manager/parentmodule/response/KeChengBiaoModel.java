/*
 * Holds a timetable as week_day names plus rows of ListBean, each row a period name with its
 * CourseBean entries. All three classes are Serializable, so the table can be serialized as one
 * object.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The weekly timetable: week day names and, per period (name), the course of each day. */
public class KeChengBiaoModel implements Serializable {
    /**
     * Both top-level lists start empty, so a fresh model can be iterated without a null check.
     */
    private List<String> week_day = new ArrayList<>();
    private List<ListBean> list = new ArrayList<>();

    public List<String> getWeek_day() { return week_day; }
    public List<ListBean> getList() { return list; }

    public static class ListBean implements Serializable {
        private String name;
        /**
         * Unlike the top-level lists, this has no initializer, so it stays null until set; check
         * it before reading.
         */
        private List<CourseBean> course;

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public List<CourseBean> getCourse() { return course; }
        public void setCourse(List<CourseBean> course) { this.course = course; }

        public static class CourseBean implements Serializable {
            private String name;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }
    }
}
