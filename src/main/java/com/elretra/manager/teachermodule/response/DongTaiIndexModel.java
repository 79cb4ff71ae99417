/*
 * Holds a page of DongTaiListEntity items in two separate lists, list and task, along with
 * last_id. The outer class has only getters, so nothing here assigns its fields, and they stay
 * null or 0 unless filled reflectively.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class DongTaiIndexModel {
    private int last_id;
    private List<DongTaiListEntity> list;
    private List<DongTaiListEntity> task;

    public int getLast_id() { return last_id; }
    public List<DongTaiListEntity> getList() { return list; }
    public List<DongTaiListEntity> getTask() { return task; }

    public static class DongTaiListEntity implements Serializable {
        private String avatar;
        private String detail;
        private String function_name;
        private String parameter;
        private String teacher_name;
        private String url;
        private int sex;
        private int function_id;
        private long create;
        /**
         * Typed as Object, so it can hold any value. Java serialization of the entity only
         * succeeds if the object stored here is itself Serializable; otherwise writing throws
         * NotSerializableException.
         */
        private Object detailModels;

        public String getAvatar() { return avatar; }
        public String getDetail() { return detail; }
        public String getFunction_name() { return function_name; }
        public String getParameter() { return parameter; }
        /**
         * Only parameter and detailModels have setters, so they are the only entity fields callers
         * can rewrite after the entity exists.
         */
        public void setParameter(String parameter) { this.parameter = parameter; }
        public String getTeacher_name() { return teacher_name; }
        public String getUrl() { return url; }
        public int getSex() { return sex; }
        public int getFunction_id() { return function_id; }
        public long getCreate() { return create; }
        public Object getDetailModels() { return detailModels; }
        public void setDetailModels(Object detailModels) { this.detailModels = detailModels; }
    }
}
