/*
 * Gson-mapped course list: each ListEntity holds an id, a name and a boolean check flag. Entries
 * can also be built locally through the three-argument constructor; no setters exist, so values
 * come only from that constructor or from parsed JSON.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 课程列表
 */
public class CourseModel implements Serializable {
    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public static class ListEntity implements Serializable {
        @Expose
        private int course_id;
        @Expose
        private String course_name;
        /**
         * Read through isCheck; it can only be set by the constructor or by JSON.
         */
        @Expose
        private boolean check;

        /**
         * Lets code create entries without parsing, for example new ListEntity(1, name, false).
         */
        public ListEntity(int course_id, String course_name, boolean check) {
            this.course_id = course_id;
            this.course_name = course_name;
            this.check = check;
        }

        public int getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public boolean isCheck() {
            return check;
        }
    }
}
