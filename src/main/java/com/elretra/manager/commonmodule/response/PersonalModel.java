/*
 * Maps a personal-information JSON response onto plain fields through Gson. The top level holds
 * account and school values, and details holds a nested DetailsEntity, which in turn holds lists
 * of GroupEntity, LeadGroupBean and EasemobInfo records. Every instance field carries @Expose, so
 * all of them take part even when Gson is built to exclude unannotated fields. Absent keys leave
 * int fields at 0 and object fields, including the lists, at null, so readers must test for null
 * rather than for an empty list. The nested classes are static, so each can be created and
 * serialized on its own, and SchoolInfoModel reuses DetailsEntity.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 个人信息数据
 */
public class PersonalModel implements Serializable {

    /**
     * Numeric id read from the user_id key; it stays 0 when the key is missing, so a sent 0 cannot
     * be told apart from an absent value.
     */
    @Expose
    private int user_id;
    /**
     * Nested record parsed from the details object; it is null when the response omits it, so any
     * getter chained through getDetails needs a null check first.
     */
    @Expose
    private DetailsEntity details;
    /**
     * school_name and school_code also exist in SchoolInfoModel; the two objects are filled
     * separately, and nothing here keeps them in step.
     */
    @Expose
    private String school_name;
    @Expose
    private String school_code;
    /**
     * Kept as the raw integer code from the response; the class gives its values no meaning and
     * does no range check.
     */
    @Expose
    private int user_type;
    @Expose
    private String kid;
    /**
     * im_url and im_server are held as two separate strings; nothing here joins them or checks
     * that either one is a valid address.
     */
    @Expose
    private String im_url;
    @Expose
    private String im_server;
    /**
     * pdf_url and preview_url are plain strings with no validation; null means the key was absent
     * or null in the response.
     */
    @Expose
    private String pdf_url;
    @Expose
    private String preview_url;
    /**
     * Handled the same way as user_type: 0 for both a missing key and a sent zero.
     */
    @Expose
    private int stage;
    /**
     * Held as a string, not an int, so callers compare it as text and must allow for null.
     */
    @Expose
    private String package_user;


    public String getPackage_user() {
        return package_user;
    }

    public void setPackage_user(String package_user) {
        this.package_user = package_user;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getIm_url() {
        return im_url;
    }

    public void setIm_url(String im_url) {
        this.im_url = im_url;
    }

    public String getIm_server() {
        return im_server;

    }

    public void setIm_server(String im_server) {
        this.im_server = im_server;
    }


    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setDetails(DetailsEntity details) {
        this.details = details;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSchool_code(String school_code) {
        this.school_code = school_code;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    public int getUser_id() {
        return user_id;
    }

    public DetailsEntity getDetails() {
        return details;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getSchool_code() {
        return school_code;
    }

    public int getUser_type() {
        return user_type;
    }

    public String getKid() {
        return kid;
    }

    /**
     * Static holder for the details object; it keeps no link to an outer PersonalModel, so
     * SchoolInfoModel can hold one on its own.
     */
    public static class DetailsEntity implements Serializable {
        /**
         * Declared apart from the other fields but mapped the same way, because Gson matches by
         * field name and not by position in the class.
         */
        @Expose
        private int teacher_id;

        public int getTeacher_id() {
            return teacher_id;
        }

        public void setTeacher_id(int teacher_id) {
            this.teacher_id = teacher_id;
        }

        /**
         * Both add_notice values are kept as raw ints with no meaning given here; 0 is also the
         * result when a key is missing.
         */
        @Expose
        private int add_noticet;
        @Expose
        private int add_noticep;
        /**
         * GroupEntity records from the group array, in array order; the field is null, not empty,
         * when the array is absent.
         */
        @Expose
        private List<GroupEntity> group;
        /**
         * identity and sex are raw int codes copied from the response, with no mapping or range
         * check.
         */
        @Expose
        private int identity;
        @Expose
        private int class_id;
        @Expose
        private int sex;
        @Expose
        private String grade_name;
        @Expose
        private String name;
        /**
         * student_id and student_uid come from separate keys into separate fields; nothing here
         * keeps them consistent.
         */
        @Expose
        private int student_id;
        @Expose
        private int grade_id;
        @Expose
        private String class_name;
        @Expose
        private String avatar;
        @Expose
        private int student_uid;
        /**
         * Stored as a string, so leading zeros and symbols in the value survive parsing.
         */
        @Expose
        private String mobile;
        /**
         * student_easemob_account and easemob_account are separate values; each stays null unless
         * its own key is present.
         */
        @Expose
        private String student_easemob_account;
        @Expose
        private String easemob_account;

        public String getStudent_easemob_account() {
            return student_easemob_account;
        }

        public void setStudent_easemob_account(String student_easemob_account) {
            this.student_easemob_account = student_easemob_account;
        }

        @Expose
        private String student_kid;

        public String getStudent_kid() {
            return student_kid;
        }

        public void setStudent_kid(String student_kid) {
            this.student_kid = student_kid;
        }

        /**
         * The getter comes before its field; Java resolves members regardless of declaration
         * order, so this placement changes nothing.
         */
        public List<EasemobInfo> getStudent_dormitory_easemob() {
            return student_dormitory_easemob;
        }

        /**
         * Each entry pairs a name with an easemob_account string and is parsed into an EasemobInfo
         * in array order.
         */
        @Expose
        private List<EasemobInfo> student_dormitory_easemob;

        public void setStudent_dormitory_easemob(List<EasemobInfo> student_dormitory_easemob) {
            this.student_dormitory_easemob = student_dormitory_easemob;
        }

        /**
         * Parsed into LeadGroupBean records whose id key is renamed to group_id; the field is null
         * when lead_group is absent.
         */
        @Expose
        private List<LeadGroupBean> lead_group;
        /**
         * Raw int from register_classcard; 0 when the key is missing.
         */
        @Expose
        private int register_classcard;

        public int getRegister_classcard() {
            return register_classcard;
        }

        public void setRegister_classcard(int register_classcard) {
            this.register_classcard = register_classcard;
        }

        public String getEasemob_account() {
            return easemob_account;
        }

        public void setEasemob_account(String easemob_account) {
            this.easemob_account = easemob_account;
        }

        public List<LeadGroupBean> getLead_group() {
            return lead_group;
        }

        public void setLead_group(List<LeadGroupBean> lead_group) {
            this.lead_group = lead_group;
        }

        public int getAdd_noticet() {
            return add_noticet;
        }

        public void setAdd_noticet(int add_noticet) {
            this.add_noticet = add_noticet;
        }

        public int getAdd_noticep() {
            return add_noticep;
        }

        public void setAdd_noticep(int add_noticep) {
            this.add_noticep = add_noticep;
        }

        public List<GroupEntity> getGroup() {
            return group;
        }

        public void setGroup(List<GroupEntity> group) {
            this.group = group;
        }

        public void setIdentity(int identity) {
            this.identity = identity;
        }

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public void setGrade_id(int grade_id) {
            this.grade_id = grade_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setStudent_uid(int student_uid) {
            this.student_uid = student_uid;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getIdentity() {
            return identity;
        }

        public int getClass_id() {
            return class_id;
        }

        public int getSex() {
            return sex;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public String getName() {
            return name;
        }

        public int getStudent_id() {
            return student_id;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public String getClass_name() {
            return class_name;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getStudent_uid() {
            return student_uid;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * One entry of the group array: type and group_id are ints, group_name is text, and detail
         * is left untyped so that any JSON shape can be stored there.
         */
        public static class GroupEntity implements Serializable {
            /**
             * Static, so Gson skips it; it only affects Java serialization, where it keeps stored
             * entries compatible.
             */
            private static final long serialVersionUID = 1L;

            @Expose
            private int type;
            @Expose
            @SerializedName("id")
            private int group_id;
            @Expose
            private String group_name;
            /**
             * Gson fills an Object field with a map, list, string, double or boolean that matches
             * the JSON, so callers must cast it, and numbers arrive as Double; Java serialization
             * of the entry also needs that object to be Serializable.
             */
            @Expose
            private Object detail;

            public Object getDetail() {
                return detail;
            }

            public void setDetail(Object detail) {
                this.detail = detail;
            }

            public int getGroup_id() {
                return group_id;
            }

            public void setGroup_id(int group_id) {
                this.group_id = group_id;
            }

            public String getGroup_name() {
                return group_name;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        /**
         * A smaller record for lead_group entries that holds only an id, renamed to group_id, and
         * a group name.
         */
        public static class LeadGroupBean implements Serializable {

            /**
             * The JSON key id maps here, just as it does in GroupEntity.
             */
            @Expose
            @SerializedName("id")
            private int group_id;
            @Expose
            private String group_name;


            public String getGroup_name() {
                return group_name;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public int getGroup_id() {
                return group_id;
            }

            public void setGroup_id(int group_id) {
                this.group_id = group_id;
            }

        }

        /**
         * Name and account pair used for student_dormitory_easemob entries; both strings stay null
         * when their keys are missing.
         */
        public static class EasemobInfo implements Serializable {

            @Expose
            private String name;
            @Expose
            private String easemob_account;

            public String getEasemob_account() {
                return easemob_account;
            }

            public void setEasemob_account(String easemob_account) {
                this.easemob_account = easemob_account;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
