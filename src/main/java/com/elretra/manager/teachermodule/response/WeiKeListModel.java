/*
 * Wraps an @Expose list of ListBean entries, each with uuid, teacher_name, source, play_count,
 * created and power. Both the wrapper and ListBean implement Serializable, so a whole list can go
 * through Java serialization when the List object itself is serializable, as ArrayList is.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * Neither class declares serialVersionUID, so the runtime derives one from each class shape and a
 * field change makes older serialized copies unreadable.
 */
public class WeiKeListModel implements Serializable {

    @Expose
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested, so entries can be built with new WeiKeListModel.ListBean() without an
     * enclosing instance.
     */
    public static class ListBean implements Serializable {
        @Expose
        private String uuid;           //视频uid
        @Expose
        private String teacher_name; //老师姓名
        @Expose
        private int source;           //视频来源
        @Expose
        private int play_count;      //观看次数
        @Expose
        private String created;       //上传时间
        /**
         * power has no note like the fields above; it is a plain int kept exactly as received.
         */
        @Expose
        private int power;

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getTeacher_name() {
            return teacher_name;
        }

        public void setTeacher_name(String teacher_name) {
            this.teacher_name = teacher_name;
        }

        public int getPlay_count() {
            return play_count;
        }

        public void setPlay_count(int play_count) {
            this.play_count = play_count;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public int getPower() {
            return power;
        }

        public void setPower(int power) {
            this.power = power;
        }
    }
}
