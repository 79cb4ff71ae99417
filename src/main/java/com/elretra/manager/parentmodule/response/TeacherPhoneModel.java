/*
 * A Serializable teacher list. Every TeacherBean value can only be read except identity, the one
 * field with a setter.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/** The child's teachers with phone numbers; identity is built from the groups by the screen. */
public class TeacherPhoneModel implements Serializable {
    private List<TeacherBean> teacher;

    public List<TeacherBean> getTeacher() { return teacher; }

    public static class TeacherBean implements Serializable {
        /**
         * A string here, so matching it against a numeric id needs a conversion.
         */
        private String user_id;
        private String name;
        /**
         * An int code with no values defined here; 0 is also the default when absent.
         */
        private int sex;
        private String avatar;
        private String tel;
        /**
         * Stays null until setIdentity writes it.
         */
        private String identity;
        /**
         * Null when absent, so code deriving identity from it must check first.
         */
        private List<String> group;

        public String getUser_id() { return user_id; }
        public String getName() { return name; }
        public int getSex() { return sex; }
        public String getAvatar() { return avatar; }
        public String getTel() { return tel; }
        public String getIdentity() { return identity; }
        public void setIdentity(String identity) { this.identity = identity; }
        public List<String> getGroup() { return group; }
    }
}
