/*
 * Gson-mapped home-page message list: each ListBean pairs a function id and name with an unread
 * count, which, unlike the other fields, has a setter and can be updated after parsing.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：首页消息model
 */
public class HomePageMesModel implements Serializable {
    @Expose
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        @Expose
        private int function_id;
        @Expose
        private String name;
        /**
         * The only mutable field in the entry.
         */
        @Expose
        private int unread;

        public int getFunction_id() {
            return function_id;
        }

        public String getName() {
            return name;
        }

        public int getUnread() {
            return unread;
        }

        public void setUnread(int unread) {
            this.unread = unread;
        }
    }
}
