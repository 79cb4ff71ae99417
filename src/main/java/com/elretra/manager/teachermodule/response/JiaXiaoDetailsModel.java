/*
 * Holds the parsed JSON of one detail record and its nested parts as plain getter/setter beans
 * with no logic of their own. Gson fills the fields by name, so each Java field name is also its
 * JSON key, except AttachmentEntity.id, which reads the key uuid. The top object carries counters,
 * int flags, text content, and lists of links, pictures, voice clips, attachments and strings. The
 * read and unread objects each hold per-class, per-grade and related breakdowns, and both are
 * built from the nested types declared inside UnreadEntity. Every type here is Serializable, so a
 * whole instance can be passed around as one object.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Fields are private and reached only through the accessors. Setters store the given reference and
 * getters return it directly, so a list obtained from a getter is the model's own list and any
 * edit to it shows through. No serialVersionUID is declared, so Java derives one from the class
 * shape, and adding or changing members makes earlier serialized copies unreadable.
 */
public class JiaXiaoDetailsModel implements Serializable {

    /**
     * A key missing from the JSON leaves an int or long field at 0 and an object or list field
     * null, so a 0 here can mean either that 0 was sent or that nothing was sent.
     */
    @Expose
    private int aid;//当is_lead_toa为1时，是家校信息id，内容和还有阅读情况的数据在这个id下
    @Expose
    private int noticep_id;
    @Expose
    private String teacher_name;
    @Expose
    private String avatar;
    @Expose
    private int sex;
    @Expose
    private String content;
    /**
     * read and unread share element types: ReadEntity's lists are typed with
     * UnreadEntity.ClassListEntity, GradeListEntity and XuanzeListEntity, so code that renders one
     * side can render the other.
     */
    @Expose
    private ReadEntity read;
    @Expose
    private UnreadEntity unread;
    @Expose
    private int dz_num;
    @Expose
    private int pl_num;
    /**
     * Stored exactly as sent; because it is an int, any number other than the two described beside
     * it is kept unchanged and never checked here.
     */
    @Expose
    private int dz_permit; //0 不能点赞，1可以点赞
    @Expose
    private int dz_status; //点赞状态 1:点赞，0:取消点赞中
    /**
     * exist_vote, exist_comment, is_remind, is_myself and is_comment are int flags, not booleans,
     * so the JSON must carry numbers; Gson fails with a JsonSyntaxException if it gets true or
     * false for an int field.
     */
    @Expose
    private int exist_vote;
    @Expose
    private int exist_comment;
    @Expose
    private int is_remind;
    @Expose
    private int is_myself;
    @Expose
    private String resource_hash;
    /**
     * Stored as a long, so values beyond 2147483647 fit without overflow.
     */
    @Expose
    private long create_time;
    /**
     * For a field declared as List, Gson builds an ArrayList from the JSON array. The field stays
     * null, not empty, when the key is absent, so callers must check before iterating.
     */
    @Expose
    private List<External_Link> external_link;
    @Expose
    private List<PictureEntity> picture;
    @Expose
    private List<VoiceEntity> voice;
    @Expose
    private List<AttachmentEntity> attachment;
    /**
     * A list of bare strings; if the JSON array holds objects, Gson fails to parse the record.
     */
    @Expose
    private List<String> object;
    @Expose
    private int is_comment;
    @Expose
    private int show_unread;//这个字段是老师端才用到，show_unread =0的时候显示接收范围和阅读情况，否则显示接收范围
    /**
     * Works together with aid: as the note there says, the value 1 decides which id the content
     * and read data belong to. Other values are stored without any check.
     */
    @Expose
    private int is_lead_toa;

    public List<External_Link> getExternal_link() {
        return external_link;
    }

    public void setExternal_link(List<External_Link> external_link) {
        this.external_link = external_link;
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

    public void setNoticep_id(int noticep_id) {
        this.noticep_id = noticep_id;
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

    public void setDz_num(int dz_num) {
        this.dz_num = dz_num;
    }

    public void setPl_num(int pl_num) {
        this.pl_num = pl_num;
    }

    public void setDz_permit(int dz_permit) {
        this.dz_permit = dz_permit;
    }

    public void setDz_status(int dz_status) {
        this.dz_status = dz_status;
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


    public void setPicture(List<PictureEntity> picture) {
        this.picture = picture;
    }

    public void setVoice(List<VoiceEntity> voice) {
        this.voice = voice;
    }

    public void setAttachment(List<AttachmentEntity> attachment) {
        this.attachment = attachment;
    }

    public void setObject(List<String> object) {
        this.object = object;
    }

    public int getNoticep_id() {
        return noticep_id;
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

    public int getDz_num() {
        return dz_num;
    }

    public int getPl_num() {
        return pl_num;
    }

    public int getDz_permit() {
        return dz_permit;
    }

    public int getDz_status() {
        return dz_status;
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


    public List<PictureEntity> getPicture() {
        return picture;
    }

    public List<VoiceEntity> getVoice() {
        return voice;
    }

    public List<AttachmentEntity> getAttachment() {
        return attachment;
    }

    public List<String> getObject() {
        return object;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getIs_lead_toa() {
        return is_lead_toa;
    }

    public void setIs_lead_toa(int is_lead_toa) {
        this.is_lead_toa = is_lead_toa;
    }

    public ReadEntity getRead() {
        return read;
    }

    public void setRead(ReadEntity read) {
        this.read = read;
    }


    /**
     * Holds totals plus several breakdown lists. class_list and take_class_list hold per-student
     * entries, and grade_list and take_grade_list hold per-class counts under a grade.
     * xuanxiu_class_list uses its own class-and-students type. Unlike the outer class, this type
     * has an explicit serialVersionUID, so serialized copies stay readable across compatible
     * changes.
     */
    public static class UnreadEntity implements Serializable {
        private static final long serialVersionUID = 4186030909434683059L;

        @Expose
        private int all_num;
        @Expose
        private int unread_num;
        @Expose
        private List<ClassListEntity> class_list;
        @Expose
        private List<GradeListEntity> grade_list;

        @Expose
        private List<ClassListEntity> take_class_list;
        @Expose
        private List<GradeListEntity> take_grade_list;

        /**
         * XuanzeListEntity matches ClassListEntity field for field but is a separate type, so one
         * list cannot be assigned to the other without copying.
         */
        @Expose
        private List<XuanzeListEntity> xuanxiu_class_list;

        public List<XuanzeListEntity> getXuanxiu_class_list() {
            return xuanxiu_class_list;
        }

        public void setXuanxiu_class_list(List<XuanzeListEntity> xuanxiu_class_list) {
            this.xuanxiu_class_list = xuanxiu_class_list;
        }

        public List<ClassListEntity> getTake_class_list() {
            return take_class_list;
        }

        public void setTake_class_list(List<ClassListEntity> take_class_list) {
            this.take_class_list = take_class_list;
        }

        public List<GradeListEntity> getTake_grade_list() {
            return take_grade_list;
        }

        public void setTake_grade_list(List<GradeListEntity> take_grade_list) {
            this.take_grade_list = take_grade_list;
        }

        public void setAll_num(int all_num) {
            this.all_num = all_num;
        }

        public void setUnread_num(int unread_num) {
            this.unread_num = unread_num;
        }

        public void setClass_list(List<ClassListEntity> class_list) {
            this.class_list = class_list;
        }

        public void setGrade_list(List<GradeListEntity> grade_list) {
            this.grade_list = grade_list;
        }

        public int getAll_num() {
            return all_num;
        }

        public int getUnread_num() {
            return unread_num;
        }

        public List<ClassListEntity> getClass_list() {
            return class_list;
        }

        public List<GradeListEntity> getGrade_list() {
            return grade_list;
        }

        /**
         * A static accessor for the constant. It is never a JSON field, because Gson skips static
         * fields by default.
         */
        public static long getSerialVersionUID() {
            return serialVersionUID;
        }

        /**
         * One grade: a name plus one ListEntity per class, each class carrying its own all_num,
         * ck_num and class_name.
         */
        public static class GradeListEntity implements Serializable {
            private static final long serialVersionUID = -2184462726986035026L;

            @Expose
            private String grade_name;
            @Expose
            private List<ListEntity> list;

            public void setList(List<ListEntity> list) {
                this.list = list;
            }


            public String getGrade_name() {
                return grade_name;
            }

            public void setGrade_name(String grade_name) {
                this.grade_name = grade_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            /**
             * These are per-class figures inside a grade. This ListEntity is a different class
             * from ClassListEntity.ListEntity and XuanzeListEntity.ListEntity despite the shared
             * simple name, so imports and qualified names must pick the right one.
             */
            public static class ListEntity implements Serializable {
                private static final long serialVersionUID = -8910632901753102714L;

                @Expose
                private int all_num;
                @Expose
                private int ck_num;
                @Expose
                private String class_name;

                public void setAll_num(int all_num) {
                    this.all_num = all_num;
                }

                public void setCk_num(int ck_num) {
                    this.ck_num = ck_num;
                }

                public void setClass_name(String class_name) {
                    this.class_name = class_name;
                }

                public int getAll_num() {
                    return all_num;
                }

                public int getCk_num() {
                    return ck_num;
                }

                public String getClass_name() {
                    return class_name;
                }
            }
        }


        /**
         * One class name with its students. ReadEntity reuses this type, so a change here alters
         * the parsing of both read and unread.
         */
        public static class ClassListEntity implements Serializable {
            private static final long serialVersionUID = -3005985611031447171L;

            @Expose
            private String class_name;
            @Expose
            private List<ListEntity> list;

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public void setList(List<ListEntity> list) {
                this.list = list;
            }

            public String getClass_name() {
                return class_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            /**
             * One student entry. sequence_no is a String, so sorting by it compares text: "10"
             * sorts before "9".
             */
            public static class ListEntity implements Serializable {
                private static final long serialVersionUID = -8965160334010128892L;

                @Expose
                private String student_name;
                @Expose
                private String avatar;
                @Expose
                private int sex;
                @Expose
                private String sequence_no;

                public String getSequence_no() {
                    return sequence_no;
                }

                public void setSequence_no(String sequence_no) {
                    this.sequence_no = sequence_no;
                }

                public void setStudent_name(String student_name) {
                    this.student_name = student_name;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setSex(int sex) {
                    this.sex = sex;
                }

                public String getStudent_name() {
                    return student_name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getSex() {
                    return sex;
                }
            }
        }

        /**
         * This type declares its own serialVersionUID, separate from ClassListEntity's, so the two
         * types stay independent under Java serialization.
         */
        public static class XuanzeListEntity implements Serializable {
            private static final long serialVersionUID = -3005985611031482171L;
            @Expose
            private String class_name;
            @Expose
            private List<ListEntity> list;

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public void setList(List<ListEntity> list) {
                this.list = list;
            }

            public String getClass_name() {
                return class_name;
            }

            public List<ListEntity> getList() {
                return list;
            }

            /**
             * The field set mirrors ClassListEntity.ListEntity, but a field added to one class is
             * not added to the other.
             */
            public static class ListEntity implements Serializable {
                private static final long serialVersionUID = -8973860334010128892L;
                @Expose
                private String student_name;
                @Expose
                private String avatar;
                @Expose
                private int sex;
                @Expose
                private String sequence_no;

                public String getSequence_no() {
                    return sequence_no;
                }

                public void setSequence_no(String sequence_no) {
                    this.sequence_no = sequence_no;
                }

                public void setStudent_name(String student_name) {
                    this.student_name = student_name;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setSex(int sex) {
                    this.sex = sex;
                }

                public String getStudent_name() {
                    return student_name;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getSex() {
                    return sex;
                }
            }
        }
    }

    /**
     * A title and link pair. Like the outer class, it declares no serialVersionUID, so its id is
     * derived from its shape.
     */
    public static class External_Link implements Serializable {
        @Expose
        private String title;
        @Expose
        private String link;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }
    }

    /**
     * Carries read_num in place of UnreadEntity's all_num and unread_num, and otherwise the same
     * five lists built from UnreadEntity's nested types.
     */
    public static class ReadEntity implements Serializable {
        private static final long serialVersionUID = -7017245151620068723L;

        @Expose
        private int read_num;
        @Expose
        private List<UnreadEntity.ClassListEntity> class_list;
        @Expose
        private List<UnreadEntity.GradeListEntity> grade_list;

        @Expose
        private List<UnreadEntity.ClassListEntity> take_class_list;
        @Expose
        private List<UnreadEntity.GradeListEntity> take_grade_list;

        @Expose
        private List<UnreadEntity.XuanzeListEntity> xuanxiu_class_list;

        public int getRead_num() {
            return read_num;
        }

        public void setRead_num(int read_num) {
            this.read_num = read_num;
        }

        public List<UnreadEntity.ClassListEntity> getClass_list() {
            return class_list;
        }

        public void setClass_list(List<UnreadEntity.ClassListEntity> class_list) {
            this.class_list = class_list;
        }

        public List<UnreadEntity.ClassListEntity> getTake_class_list() {
            return take_class_list;
        }

        public void setTake_class_list(List<UnreadEntity.ClassListEntity> take_class_list) {
            this.take_class_list = take_class_list;
        }

        public List<UnreadEntity.GradeListEntity> getGrade_list() {
            return grade_list;
        }

        public void setGrade_list(List<UnreadEntity.GradeListEntity> grade_list) {
            this.grade_list = grade_list;
        }

        public List<UnreadEntity.GradeListEntity> getTake_grade_list() {
            return take_grade_list;
        }

        public void setTake_grade_list(List<UnreadEntity.GradeListEntity> take_grade_list) {
            this.take_grade_list = take_grade_list;
        }

        public List<UnreadEntity.XuanzeListEntity> getXuanxiu_class_list() {
            return xuanxiu_class_list;
        }

        public void setXuanxiu_class_list(List<UnreadEntity.XuanzeListEntity> xuanxiu_class_list) {
            this.xuanxiu_class_list = xuanxiu_class_list;
        }
    }


    /**
     * address, fname, ftype and fsize all arrive as Strings. fsize must be parsed before any size
     * arithmetic, and Integer.parseInt throws NumberFormatException on an empty or non-numeric
     * value.
     */
    public static class PictureEntity implements Serializable {

        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        @Expose
        private String fsize;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }
    }

    /**
     * Has the same file fields as PictureEntity, plus an int time and a local playing flag.
     */
    public static class VoiceEntity implements Serializable {

        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        @Expose
        private String fsize;
        @Expose
        private int time;
        private boolean playing;

        public boolean isPlaying() {
            return playing;
        }

        public void setPlaying(boolean playing) {
            this.playing = playing;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }

        public int getTime() {
            return time;
        }
    }

    public static class AttachmentEntity implements Serializable {

        @Expose
        private String address;
        @Expose
        private String fname;
        @Expose
        private String ftype;
        @Expose
        private String fsize;
        /**
         * The JSON key is uuid, while the Java field and its accessors use id. Renaming the field
         * keeps the mapping, but changing the annotation value stops that key from being read.
         */
        @Expose
        @SerializedName(value = "uuid")
        private String id;
        private int m3u8 = 0;

        public int getM3u8() {
            return m3u8;
        }

        public void setM3u8(int m3u8) {
            this.m3u8 = m3u8;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFname(String fname) {
            this.fname = fname;
        }

        public void setFtype(String ftype) {
            this.ftype = ftype;
        }

        public void setFsize(String fsize) {
            this.fsize = fsize;
        }

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFtype() {
            return ftype;
        }

        public String getFsize() {
            return fsize;
        }

    }
}
