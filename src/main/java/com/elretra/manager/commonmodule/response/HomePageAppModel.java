/*
 * Gson-mapped home-page apps in two levels: a list of named groups, each holding a list of AppBean
 * entries. An entry carries a function id, a name, an icon URL, a target URL, an int event code, a
 * package name with its parameter, and an unread count. unread is the only field with a setter, so
 * it is the one value that can change after parsing.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：首页应用model
 */
public class HomePageAppModel implements Serializable {
    @Expose
    private List<GroupBean> group;

    public List<GroupBean> getGroup() {
        return group;
    }

    /**
     * A named group; app holds its entries in the order given in the JSON.
     */
    public static class GroupBean implements Serializable {
        @Expose
        private String name;
        @Expose
        private List<AppBean> app;

        public String getName() {
            return name;
        }

        public List<AppBean> getApp() {
            return app;
        }

        public static class AppBean implements Serializable {
            @Expose
            private int function_id;
            @Expose
            private String name;
            @Expose
            private String icon_url;
            @Expose
            private String url;
            /**
             * Raw int code; nothing in this class maps it to an action.
             */
            @Expose
            private int event;
            @Expose
            private String android_package;
            @Expose
            private String package_parameter;
            /**
             * Set from JSON, then changeable through setUnread; every other field in the entry is
             * read-only.
             */
            @Expose
            private int unread;

            public int getFunction_id() {
                return function_id;
            }

            public String getName() {
                return name;
            }

            public String getIcon_url() {
                return icon_url;
            }

            public String getUrl() {
                return url;
            }

            public int getEvent() {
                return event;
            }

            public String getAndroid_package() {
                return android_package;
            }

            public String getPackage_parameter() {
                return package_parameter;
            }

            public int getUnread() {
                return unread;
            }

            public void setUnread(int unread) {
                this.unread = unread;
            }
        }
    }
}
