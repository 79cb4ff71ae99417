/*
 * Gson-mapped relation list in three levels: each ListEntity groups users under an int type, each
 * UserEntity carries its own fields plus an optional ExpandEntity with child details. ExpandEntity
 * is declared inside ListEntity, not inside UserEntity, even though only UserEntity.expand refers
 * to it. All classes expose getters only.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 3in1/login/index_relation 返回的关系列表(按身份分组)
 */
public class RelationGetModel implements Serializable {
    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        /**
         * Raw int group key; the grouping is taken as received and not checked here.
         */
        @Expose
        private int type;
        @Expose
        private List<UserEntity> user;

        public int getType() {
            return type;
        }

        public List<UserEntity> getUser() {
            return user;
        }

        public static class UserEntity implements Serializable {
            @Expose
            private int id;
            @Expose
            private String name;
            @Expose
            private String avatar;
            /**
             * Separate from ExpandEntity.status; the two are parsed independently.
             */
            @Expose
            private int status;
            @Expose
            private String school_code;
            @Expose
            private String school_name;
            /**
             * Stays null when the JSON has no expand object, so callers must check it before
             * reading child details.
             */
            @Expose
            private ExpandEntity expand;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getStatus() {
                return status;
            }

            public String getSchool_code() {
                return school_code;
            }

            public String getSchool_name() {
                return school_name;
            }

            public ExpandEntity getExpand() {
                return expand;
            }
        }

        /**
         * Referenced from outside as RelationGetModel.ListEntity.ExpandEntity.
         */
        public static class ExpandEntity implements Serializable {
            /**
             * Distinct from the status on the owning UserEntity.
             */
            @Expose
            private int status;
            @Expose
            private String aliases;
            /**
             * child_user_id is an int while kid is a String; both are copied as received.
             */
            @Expose
            private int child_user_id;
            @Expose
            private String kid;
            @Expose
            private String child_name;
            @Expose
            private String sex;
            @Expose
            private String avatar;
            @Expose
            private String class_name;

            public int getStatus() {
                return status;
            }

            public String getAliases() {
                return aliases;
            }

            public int getChild_user_id() {
                return child_user_id;
            }

            public String getKid() {
                return kid;
            }

            public String getChild_name() {
                return child_name;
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
