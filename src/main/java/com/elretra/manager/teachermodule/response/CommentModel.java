/*
 * Maps a comment-list response for Gson: the outer object carries the list-level values and a list
 * of top-level comments, and each comment holds its own list of replies. ReplyEntity has the same
 * fields as ListEntity except identity and reply, so replies nest only one level deep. Each field
 * carries @Expose, so the model still (de)serializes when the Gson builder excludes fields without
 * that annotation.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CommentModel {

    /**
     * Stored as the raw int from the response; nothing here limits it to 0 or 1 or acts on it.
     */
    @Expose
    private int allow_comment;
    @Expose
    private int is_myself;
    /**
     * last_id and total are kept as received; no code here relates total to the size of list.
     */
    @Expose
    private int last_id;
    @Expose
    private int total;
    /**
     * Starts as an empty ArrayList, so a new object or a response without a list key gives an
     * empty list rather than null, as long as Gson builds the object through the implicit
     * no-argument constructor; setList, or an explicit JSON null, can still leave it null.
     */
    @Expose
    private List<ListEntity> list = new ArrayList<ListEntity>();

    public int getLast_id() {
        return last_id;
    }

    public void setLast_id(int last_id) {
        this.last_id = last_id;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAllow_comment() {
        return allow_comment;
    }

    public void setAllow_comment(int allow_comment) {
        this.allow_comment = allow_comment;
    }

    public void setIs_myself(int is_myself) {
        this.is_myself = is_myself;
    }

    /**
     * Replaces the list reference itself rather than copying entries, so the caller's list becomes
     * the model's list.
     */
    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getIs_myself() {
        return is_myself;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One top-level comment; its replies sit in a separate list rather than being flattened into
     * the outer list.
     */
    public static class ListEntity {
        @Expose
        private int identity;//1为校长 2为年级主任 3为班主任 4为科任老师 5为其他
        @Expose
        private int user_id;
        @Expose
        private int comment_id;
        @Expose
        private String name;
        @Expose
        private int user_type;
        @Expose
        private String avatar;
        @Expose
        private int sex;
        @Expose
        private String content;
        @Expose
        private int is_show;
        /**
         * An int here but a long in ReplyEntity, so a value above 2147483647 fits only in the
         * reply field.
         */
        @Expose
        private int create_time;
        /**
         * Empty by default like the outer list, so a comment without a reply key can be looped
         * over without a null check.
         */
        @Expose
        private List<ReplyEntity> reply = new ArrayList<ReplyEntity>();

        public int getIdentity() {
            return identity;
        }

        public void setIdentity(int identity) {
            this.identity = identity;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public void setComment_id(int comment_id) {
            this.comment_id = comment_id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setIs_show(int is_show) {
            this.is_show = is_show;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }

        public void setReply(List<ReplyEntity> reply) {
            this.reply = reply;
        }

        public int getComment_id() {
            return comment_id;
        }

        public String getName() {
            return name;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getSex() {
            return sex;
        }

        public String getContent() {
            return content;
        }

        public int getIs_show() {
            return is_show;
        }

        public int getCreate_time() {
            return create_time;
        }

        public List<ReplyEntity> getReply() {
            return reply;
        }

        /**
         * A reply has no identity field and no reply list of its own, so a reply cannot hold
         * further replies.
         */
        public static class ReplyEntity {
            @Expose
            private int user_id;
            @Expose
            private int comment_id;
            @Expose
            private String name;
            @Expose
            private int user_type;
            @Expose
            private String avatar;
            @Expose
            private int sex;
            @Expose
            private String content;
            @Expose
            private int is_show;
            /**
             * A long, unlike the int create_time on ListEntity; getCreate_time here returns long
             * as well.
             */
            @Expose
            private long create_time;

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setComment_id(int comment_id) {
                this.comment_id = comment_id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setUser_type(int user_type) {
                this.user_type = user_type;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setIs_show(int is_show) {
                this.is_show = is_show;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }

            public int getComment_id() {
                return comment_id;
            }

            public String getName() {
                return name;
            }

            public int getUser_type() {
                return user_type;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getSex() {
                return sex;
            }

            public String getContent() {
                return content;
            }

            public int getIs_show() {
                return is_show;
            }

            public long getCreate_time() {
                return create_time;
            }
        }
    }
}
