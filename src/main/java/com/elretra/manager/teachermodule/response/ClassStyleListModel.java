/*
 * Wraps a list of style entries, each just a String id and a picture URL, both read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class ClassStyleListModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String id;
        private String pic_url;

        public String getId() { return id; }
        public String getPic_url() { return pic_url; }
    }
}
