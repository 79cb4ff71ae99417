/*
 * Gson data holder for the user's relation list: each ListEntity ties one school and the user's
 * role there to one child entry, and RelationModel wraps the list of them. Fields carry @Expose,
 * so they are read and written when Gson is built to exclude unannotated fields. All three types
 * are Serializable, so an entry can be passed whole in an Intent or Bundle. Values are fixed at
 * construction or by Gson, except the school token and the student token, whose setters let a
 * caller replace them on an entry it already holds.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 用户关系列表(学校 × 身份 × 孩子)
 */
public class RelationModel implements Serializable {
    /**
     * Filled by Gson; it stays null when the response has no list field, so callers must check
     * before iterating.
     */
    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One school-and-role pairing of the current user, built either by Gson or directly through
     * the constructor.
     */
    public static class ListEntity implements Serializable {
        @Expose
        private String school_name;
        @Expose
        private int status;
        @Expose
        private int user_type;
        @Expose
        private String name;
        @Expose
        private int user_id;
        /**
         * A single child object, not a collection, so each entry describes at most one child.
         */
        @Expose
        private ChildListEntity child_list;
        @Expose
        private String school_code;
        @Expose
        private String school_token;
        @Expose
        private int my_child;
        @Expose
        private String avatar;
        @Expose
        private String studentToken;

        /**
         * Takes every field in declaration order and stores the int arguments as given, with no
         * range checks.
         */
        public ListEntity(String school_name, int status, int user_type, String name, int user_id, ChildListEntity child_list,
                          String school_code, String school_token, int my_child, String avatar, String studentToken) {
            this.school_name = school_name;
            this.status = status;
            this.user_type = user_type;
            this.name = name;
            this.user_id = user_id;
            this.child_list = child_list;
            this.school_code = school_code;
            this.school_token = school_token;
            this.my_child = my_child;
            this.avatar = avatar;
            this.studentToken = studentToken;
        }

        public String getSchool_name() {
            return school_name;
        }

        public int getStatus() {
            return status;
        }

        public int getUser_type() {
            return user_type;
        }

        public String getName() {
            return name;
        }

        public int getUser_id() {
            return user_id;
        }

        public ChildListEntity getChild_list() {
            return child_list;
        }

        public String getSchool_code() {
            return school_code;
        }

        public String getSchool_token() {
            return school_token;
        }

        /**
         * Lets a caller store a refreshed token on an existing entry without rebuilding it.
         */
        public void setSchool_token(String school_token) {
            this.school_token = school_token;
        }

        public int getMy_child() {
            return my_child;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getStudentToken() {
            return studentToken;
        }

        public void setStudentToken(String studentToken) {
            this.studentToken = studentToken;
        }

        /**
         * Details of the child linked to an entry; kid and user_id are kept as separate fields,
         * both taken from the response.
         */
        public static class ChildListEntity implements Serializable {
            @Expose
            private int status;
            @Expose
            private String aliases;
            @Expose
            private int user_id;
            @Expose
            private String kid;
            @Expose
            private String name;
            @Expose
            private String sex;
            @Expose
            private String avatar;
            @Expose
            private String class_name;

            public ChildListEntity(int status, String aliases, int user_id, String kid, String name, String sex, String avatar, String class_name) {
                this.status = status;
                this.aliases = aliases;
                this.user_id = user_id;
                this.kid = kid;
                this.name = name;
                this.sex = sex;
                this.avatar = avatar;
                this.class_name = class_name;
            }

            public int getStatus() {
                return status;
            }

            public String getAliases() {
                return aliases;
            }

            public int getUser_id() {
                return user_id;
            }

            public String getKid() {
                return kid;
            }

            public String getName() {
                return name;
            }

            public String getSex() {
                return sex;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getClass_name() {
                return class_name;
            }
        }
    }
}
