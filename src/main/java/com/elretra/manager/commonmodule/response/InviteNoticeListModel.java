/*
 * Gson-mapped list of pending invite notices. Each ListBean holds the notice id, the inviter's
 * mobile number and the child's name, avatar and school name; all values are read-only after
 * parsing.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 邀请共同管理孩子的通知列表
 */
public class InviteNoticeListModel implements Serializable {
    @Expose
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        /**
         * Identifies this notice within the list.
         */
        @Expose
        private int id;
        @Expose
        private String mobile;
        @Expose
        private String child_name;
        @Expose
        private String child_avatar;
        @Expose
        private String school_name;

        public int getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getChild_name() {
            return child_name;
        }

        public String getChild_avatar() {
            return child_avatar;
        }

        public String getSchool_name() {
            return school_name;
        }
    }
}
