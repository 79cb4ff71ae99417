/*
 * The outer class has no fields of its own. Only the nested ListBean carries data: an is_myself
 * int, picture URL strings, a title and an upload date, all read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class BillboardModel {

    public static class ListBean {
        private int is_myself;
        private List<String> pic_urls;
        private String title;
        private String upload_date;

        public int getIs_myself() { return is_myself; }
        public List<String> getPic_urls() { return pic_urls; }
        public String getTitle() { return title; }
        public String getUpload_date() { return upload_date; }
    }
}
