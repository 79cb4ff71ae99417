/*
 * Holds posts that are read through getters. Only expanded has a setter, so it is the one field
 * the client changes after loading.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Class-circle posts; expanded is the client-side state of a long text. */
public class DynamicModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private int id;
        private String name;
        private String student_name;
        private String avatar;
        private String content;
        private String create_time;
        /**
         * An int flag, not a boolean; a missing value reads as 0.
         */
        private int is_myself;
        /**
         * Null when absent; check it before counting pictures.
         */
        private List<String> pictures;
        /**
         * Starts false, so every post is collapsed until setExpanded(true) is called for it.
         */
        private boolean expanded;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getStudent_name() { return student_name; }
        public String getAvatar() { return avatar; }
        public String getContent() { return content; }
        public String getCreate_time() { return create_time; }
        public int getIs_myself() { return is_myself; }
        public List<String> getPictures() { return pictures; }
        public boolean isExpanded() { return expanded; }
        public void setExpanded(boolean expanded) { this.expanded = expanded; }
    }
}
