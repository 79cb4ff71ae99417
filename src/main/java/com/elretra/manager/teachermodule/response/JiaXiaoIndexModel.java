/*
 * Holds one page of list results: an int last_id beside a list of entries. Each entry is a
 * Gson-filled bean with a teacher name, avatar and sex, a time value, a function id and name, and
 * string payloads. The outer class is not Serializable while the entry class is, so an entry can
 * be serialized alone but the page as a whole cannot.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class JiaXiaoIndexModel {

    @Expose
    private int last_id;
    @Expose
    private List<JiaXiaoListEntity> list;

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public void setList(List<JiaXiaoListEntity> list) {
        this.list = list;
    }

    public int getLast_id() {
        return last_id;
    }

    public List<JiaXiaoListEntity> getList() {
        return list;
    }

    public static class JiaXiaoListEntity implements Serializable{
        private static final long serialVersionUID=1L;

        @Expose
        private int id;
        @Expose
        private String teacher_name;
        @Expose
        private String avatar;
        @Expose
        private int sex;
        /**
         * create is a long, unlike the int id fields, so it can hold values beyond 2147483647.
         */
        @Expose
        private long create;
        @Expose
        private int function_id;
        /**
         * parameter and detail are kept as raw strings; any structure inside them is left for
         * callers to parse.
         */
        @Expose
        private String parameter;
        @Expose
        private String detail;
        private XiaoNeiIndexDetailsModel detailsModel;

        @Expose
        private String function_name;

        public XiaoNeiIndexDetailsModel getDetailsModel() {
            return detailsModel;
        }

        public void setDetailsModel(XiaoNeiIndexDetailsModel detailsModel) {
            this.detailsModel = detailsModel;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setCreate(long create) {
            this.create = create;
        }

        public void setFunction_id(int function_id) {
            this.function_id = function_id;
        }

        public void setParameter(String parameter) {
            this.parameter = parameter;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public int getId() {
            return id;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public long getCreate() {
            return create;
        }

        public int getFunction_id() {
            return function_id;
        }

        public String getParameter() {
            return parameter;
        }

        public String getDetail() {
            return detail;
        }

        public String getFunction_name() {
            return function_name;
        }

        public void setFunction_name(String function_name) {
            this.function_name = function_name;
        }
    }
}
