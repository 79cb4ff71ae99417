/*
 * Lists entries that each pair a title and a parse text with matching _key strings and a uuid. All
 * fields are read-only Strings, and nothing here ties a key to its text.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class DaoxueDetailDetailsModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private String parse;
        private String parse_key;
        private String title;
        private String title_key;
        private String uuid;

        public String getParse() { return parse; }
        public String getParse_key() { return parse_key; }
        public String getTitle() { return title; }
        public String getTitle_key() { return title_key; }
        public String getUuid() { return uuid; }
    }
}
