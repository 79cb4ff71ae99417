/*
 * Holds a list of ListEntity records, each with a comment id, the author's name, avatar and sex,
 * the content, a long creation time and an is_myself flag, all read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class PingLunListModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int comment_id;
        /**
         * is_myself is an int rather than a boolean, and it defaults to 0 when the field is unset.
         */
        private int is_myself;
        private int sex;
        private String avatar;
        private String content;
        private String name;
        private long create_time;

        public int getComment_id() { return comment_id; }
        public int getIs_myself() { return is_myself; }
        public int getSex() { return sex; }
        public String getAvatar() { return avatar; }
        public String getContent() { return content; }
        public String getName() { return name; }
        public long getCreate_time() { return create_time; }
    }
}
