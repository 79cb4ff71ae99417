/*
 * Holds a parsed list response whose entries each carry an id, a teacher name, a creation string,
 * a play count and two more integer fields, all mapped by Gson through @Expose. Both the outer and
 * the nested class implement Serializable, which Java serialization needs for the list and every
 * element in it.
 */
package com.elretra.manager.parentmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class WeiKeListModel implements Serializable {


    /**
     * Stays null when the JSON has no matching key, so callers get null rather than an empty list.
     */
    @Expose
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Static nested class, so an entry can be created and serialized without an enclosing
     * WeiKeListModel.
     */
    public static class ListBean implements Serializable {

        @Expose
        private String uuid;
        @Expose
        private String teacher_name;
        @Expose
        private String created;
        /**
         * Primitive int, so a missing key leaves 0 and zero cannot be told apart from an absent
         * value.
         */
        @Expose
        private int play_count;
        @Expose
        private int power;
        @Expose
        private int source;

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
