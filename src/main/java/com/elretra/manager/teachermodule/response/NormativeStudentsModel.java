/*
 * Holds a list of Info records, each with an id, a description, an upload date string and a list
 * of picture URL strings. Each field is null or 0 when it was never filled.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class NormativeStudentsModel {
    private List<Info> list;

    public List<Info> getList() { return list; }

    public static class Info {
        private int id;
        private String describes;
        private String upload_date;
        private List<String> pic_urls;

        public int getId() { return id; }
        public String getDescribes() { return describes; }
        public String getUpload_date() { return upload_date; }
        public List<String> getPic_urls() { return pic_urls; }
    }
}
