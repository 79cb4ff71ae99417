/*
 * A list of teachers to pick from. Each Serializable Info adds a public select field for the pick
 * beside profile values that can only be read.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/** Teachers to invite to a meeting; select is the client-side tick (1 ticked). */
public class S_TeacherModel {
    private List<Info> list;

    public List<Info> getList() { return list; }

    public static class Info implements Serializable {
        /**
         * Public with no accessor, so code sets it directly; it starts at 0, which reads as not
         * ticked.
         */
        public int select;
        private int user_id;
        private String user_name;
        private String course_name;
        private String avatar;

        public int getUser_id() { return user_id; }
        public String getUser_name() { return user_name; }
        public String getCourse_name() { return course_name; }
        public String getAvatar() { return avatar; }
    }
}
