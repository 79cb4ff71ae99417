/*
 * Gson-mapped list of home-page advert entries. Each ListBean carries a name, an image URL, a
 * target URL, an int event code, a parameter string and a package name with its parameter. Fields
 * have only getters, so values are fixed once parsed.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：首页广告model
 */
public class HomePageAdvertModel implements Serializable {
    @Expose
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Serializable {
        @Expose
        private String name;
        @Expose
        private String pic_url;
        @Expose
        private String url;
        /**
         * Kept as a raw int; nothing in this class interprets it.
         */
        @Expose
        private int event;
        @Expose
        private String parameter;
        /**
         * Both package fields are plain strings, copied as received.
         */
        @Expose
        private String android_package;
        @Expose
        private String package_parameter;

        public String getName() {
            return name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getUrl() {
            return url;
        }

        public int getEvent() {
            return event;
        }

        public String getParameter() {
            return parameter;
        }

        public String getAndroid_package() {
            return android_package;
        }

        public String getPackage_parameter() {
            return package_parameter;
        }
    }
}
