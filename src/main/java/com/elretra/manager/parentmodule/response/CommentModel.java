/*
 * Holds one page of a notice's comments: totals, a paging id, a single pinned comment and the
 * list, with each comment carrying its replies as ReplyEntity items. ClosedEntity and ListEntity
 * repeat the same fields, except that only ListEntity has user_type, so code that shows both must
 * read them through separate types.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Comments of a notice, with the pinned (closed) comment and paging. */
public class CommentModel {
    /**
     * An int flag rather than a boolean; a missing value gives 0.
     */
    private int allow_comment;
    private int total;
    /**
     * Id to continue paging from; it is 0 when absent.
     */
    private int last_id;
    /**
     * A single object that stays null when no pinned comment is given, so check it before reading.
     */
    private ClosedEntity closed;
    private List<ListEntity> list;

    public int getAllow_comment() { return allow_comment; }
    public int getTotal() { return total; }
    public int getLast_id() { return last_id; }
    public ClosedEntity getClosed() { return closed; }
    public List<ListEntity> getList() { return list; }

    public static class ClosedEntity {
        private String name;
        private int sex;
        private String avatar;
        private int identity;
        /**
         * Held as a long, so values above 2147483647 fit without overflow.
         */
        private long create_time;
        private String content;
        private List<ReplyEntity> reply;

        public String getName() { return name; }
        public int getSex() { return sex; }
        public String getAvatar() { return avatar; }
        public int getIdentity() { return identity; }
        public long getCreate_time() { return create_time; }
        public String getContent() { return content; }
        public List<ReplyEntity> getReply() { return reply; }
    }

    public static class ListEntity {
        private String name;
        private int sex;
        private String avatar;
        private int identity;
        private int user_type;
        private long create_time;
        private String content;
        private List<ReplyEntity> reply;

        public String getName() { return name; }
        public int getSex() { return sex; }
        public String getAvatar() { return avatar; }
        public int getIdentity() { return identity; }
        public int getUser_type() { return user_type; }
        public long getCreate_time() { return create_time; }
        public String getContent() { return content; }
        public List<ReplyEntity> getReply() { return reply; }
    }

    /**
     * Holds only a name and text, so replies cannot nest further.
     */
    public static class ReplyEntity {
        private String name;
        private String content;

        public String getName() { return name; }
        public String getContent() { return content; }
    }
}
