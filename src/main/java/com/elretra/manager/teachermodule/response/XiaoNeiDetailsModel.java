/*
 * Holds a detail record as Gson-mapped data: scalar ints and strings, a nested read summary, a
 * nested unread summary, and picture, voice, attachment and external_link lists typed with nested
 * classes of JiaXiaoDetailsModel. ReadEntity and UnreadEntity both hold lists of
 * UnreadEntity.ListEntity, each grouping DetailEntity people under a first_letter string, so the
 * read and unread views share one group shape. Every class here implements Serializable, so a
 * whole instance can go through Java serialization provided each list and element at runtime is
 * serializable too. Accessors only store and return values, with no checks.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared here or on UnreadEntity and its nested classes, so the runtime
 * derives one from each class shape; only ReadEntity pins its own.
 */
public class XiaoNeiDetailsModel implements Serializable {

    /**
     * With Gson's default naming each field binds to the JSON key of identical spelling, so names
     * such as noticet_id must keep their exact spelling to be filled.
     */
    @Expose
    private int aid;
    /**
     * show_unread, is_comment, exist_comment, exist_vote, is_remind and is_myself are all int
     * fields, not booleans, so a missing key reads as 0 and callers test them by number.
     */
    @Expose
    private int show_unread;
    @Expose
    private int is_comment;
    @Expose
    private int pl_num;
    /**
     * Stays null when the JSON has no read object, so callers must check before calling
     * getRead().getList().
     */
    @Expose
    private ReadEntity read;
    /**
     * The five questionnaire_ fields are flat siblings rather than one nested object, so a record
     * without a questionnaire leaves the ints at 0 and the strings null.
     */
    @Expose
    private int questionnaire_id;
    @Expose
    private int questionnaire_attend;
    @Expose
    private String questionnaire_title;
    @Expose
    private String questionnaire_key_note;
    @Expose
    private String questionnaire_url;
    @Expose
    private int exist_comment;
    @Expose
    private int noticet_id;
    @Expose
    private String teacher_name;
    @Expose
    private String avatar;
    /**
     * sex is an int here and in DetailEntity, but a String in SocketMsgModel.
     */
    @Expose
    private int sex;
    @Expose
    private String content;
    @Expose
    private int exist_vote;
    @Expose
    private int is_remind;
    @Expose
    private int is_myself;
    /**
     * create_time is a long, so values past the int range parse without overflow.
     */
    @Expose
    private long create_time;
    /**
     * These four lists reuse JiaXiaoDetailsModel's nested types, so changing those classes changes
     * how this record parses; for Java serialization their elements must be Serializable as well.
     */
    @Expose
    private List<JiaXiaoDetailsModel.PictureEntity> picture;
    @Expose
    private List<JiaXiaoDetailsModel.VoiceEntity> voice;
    @Expose
    private List<JiaXiaoDetailsModel.AttachmentEntity> attachment;
    @Expose
    private String resource_hash;
    @Expose
    private List<JiaXiaoDetailsModel.External_Link> external_link;
    /**
     * Unlike read, unread carries two group lists, list and all_list, each with its own index
     * string and count (unread_num, all_num), and is null when the JSON omits it.
     */
    @Expose
    private UnreadEntity unread;

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getShow_unread() {
        return show_unread;
    }

    public void setShow_unread(int show_unread) {
        this.show_unread = show_unread;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public int getPl_num() {
        return pl_num;
    }

    public void setPl_num(int pl_num) {
        this.pl_num = pl_num;
    }

    public ReadEntity getRead() {
        return read;
    }

    public void setRead(ReadEntity read) {
        this.read = read;
    }

    public List<JiaXiaoDetailsModel.External_Link> getExternal_link() {
        return external_link;
    }

    public void setExternal_link(List<JiaXiaoDetailsModel.External_Link> external_link) {
        this.external_link = external_link;
    }

    public int getQuestionnaire_id() {
        return questionnaire_id;
    }

    public void setQuestionnaire_id(int questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }

    public int getQuestionnaire_attend() {
        return questionnaire_attend;
    }

    public void setQuestionnaire_attend(int questionnaire_attend) {
        this.questionnaire_attend = questionnaire_attend;
    }

    public String getQuestionnaire_title() {
        return questionnaire_title;
    }

    public void setQuestionnaire_title(String questionnaire_title) {
        this.questionnaire_title = questionnaire_title;
    }

    public String getQuestionnaire_key_note() {
        return questionnaire_key_note;
    }

    public void setQuestionnaire_key_note(String questionnaire_key_note) {
        this.questionnaire_key_note = questionnaire_key_note;
    }

    public String getQuestionnaire_url() {
        return questionnaire_url;
    }

    public void setQuestionnaire_url(String questionnaire_url) {
        this.questionnaire_url = questionnaire_url;
    }

    public void setNoticet_id(int noticet_id) {
        this.noticet_id = noticet_id;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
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

    public void setUnread(UnreadEntity unread) {
        this.unread = unread;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public void setExist_comment(int exist_comment) {
        this.exist_comment = exist_comment;
    }

    public void setIs_remind(int is_remind) {
        this.is_remind = is_remind;
    }

    public void setIs_myself(int is_myself) {
        this.is_myself = is_myself;
    }

    public void setResource_hash(String resource_hash) {
        this.resource_hash = resource_hash;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setPicture(List<JiaXiaoDetailsModel.PictureEntity> picture) {
        this.picture = picture;
    }

    public void setVoice(List<JiaXiaoDetailsModel.VoiceEntity> voice) {
        this.voice = voice;
    }

    public void setAttachment(List<JiaXiaoDetailsModel.AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public int getNoticet_id() {
        return noticet_id;
    }

    public String getTeacher_name() {
        return teacher_name;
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

    public UnreadEntity getUnread() {
        return unread;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public int getExist_comment() {
        return exist_comment;
    }

    public int getIs_remind() {
        return is_remind;
    }

    public int getIs_myself() {
        return is_myself;
    }

    public String getResource_hash() {
        return resource_hash;
    }

    public long getCreate_time() {
        return create_time;
    }

    public List<JiaXiaoDetailsModel.PictureEntity> getPicture() {
        return picture;
    }

    public List<JiaXiaoDetailsModel.VoiceEntity> getVoice() {
        return voice;
    }

    public List<JiaXiaoDetailsModel.AttachmentEntity> getAttachment() {
        return attachment;
    }

    /**
     * Static nested, so it and its nested types can be built with new without an enclosing
     * XiaoNeiDetailsModel.
     */
    public static class UnreadEntity implements Serializable {

        @Expose
        private String all_index;
        @Expose
        private int all_num;
        @Expose
        private int unread_num;
        @Expose
        private String index;
        /**
         * list and all_list share the ListEntity type, so code that walks one can walk the other;
         * both stay null when their key is absent.
         */
        @Expose
        private List<ListEntity> list;
        @Expose
        private List<ListEntity> all_list;


        public String getAll_index() {
            return all_index;
        }

        public void setAll_index(String all_index) {
            this.all_index = all_index;
        }

        public List<ListEntity> getAll_list() {
            return all_list;
        }

        public void setAll_list(List<ListEntity> all_list) {
            this.all_list = all_list;
        }

        public void setAll_num(int all_num) {
            this.all_num = all_num;
        }

        public void setUnread_num(int unread_num) {
            this.unread_num = unread_num;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public void setList(List<ListEntity> list) {
            this.list = list;
        }

        public int getAll_num() {
            return all_num;
        }

        public int getUnread_num() {
            return unread_num;
        }

        public String getIndex() {
            return index;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Groups DetailEntity entries under one first_letter string; groups and entries keep the
         * order of the JSON arrays, since Gson fills lists in array order.
         */
        public static class ListEntity implements Serializable {

            @Expose
            private String first_letter;
            @Expose
            private List<DetailEntity> detail;

            public void setFirst_letter(String first_letter) {
                this.first_letter = first_letter;
            }

            public void setDetail(List<DetailEntity> detail) {
                this.detail = detail;
            }

            public String getFirst_letter() {
                return first_letter;
            }

            public List<DetailEntity> getDetail() {
                return detail;
            }

            /**
             * Each person entry repeats a first_letter of its own, so it can be read without its
             * parent group; nothing here checks that it matches the group's first_letter.
             */
            public static class DetailEntity implements Serializable {

                @Expose
                private String first_letter;
                @Expose
                private String teacher_name;
                @Expose
                private int sex;
                @Expose
                private String avatar;

                public String getFirst_letter() {
                    return first_letter;
                }

                public void setFirst_letter(String first_letter) {
                    this.first_letter = first_letter;
                }

                public void setTeacher_name(String teacher_name) {
                    this.teacher_name = teacher_name;
                }

                public void setSex(int sex) {
                    this.sex = sex;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public String getTeacher_name() {
                    return teacher_name;
                }

                public int getSex() {
                    return sex;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }
    /**
     * Static nested and Serializable; its list is typed by UnreadEntity.ListEntity, so moving or
     * renaming that class changes this field too.
     */
    public static class ReadEntity implements Serializable {
        /**
         * A fixed serialVersionUID keeps this class's stream identity stable, so adding a field
         * does not by itself make earlier serialized copies unreadable; leave the value unchanged
         * unless the stream format must break.
         */
        private static final long serialVersionUID = 7021412440745533820L;

        @Expose
        private String index;
        @Expose
        private int read_num;
        /**
         * Null when the JSON has no list key; an empty array gives an empty list.
         */
        @Expose
        private List<XiaoNeiDetailsModel.UnreadEntity.ListEntity> list;

        public int getRead_num() {
            return read_num;
        }

        public void setRead_num(int read_num) {
            this.read_num = read_num;
        }

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public List<XiaoNeiDetailsModel.UnreadEntity.ListEntity> getList() {
            return list;
        }

        public void setList(List<XiaoNeiDetailsModel.UnreadEntity.ListEntity> list) {
            this.list = list;
        }
    }
}
