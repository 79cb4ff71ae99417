/*
 * Two lists, list and moving_list, of the same StudentEntity type, where each student carries its
 * own user_id and a list of parent entries.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class StudentModel {
    private List<StudentEntity> list;
    private List<StudentEntity> moving_list;

    public List<StudentEntity> getList() { return list; }
    public List<StudentEntity> getMoving_list() { return moving_list; }

    public static class StudentEntity {
        private int user_id;
        private String name;
        private String sex;
        private String avatar;
        private String class_id;
        private String class_name;
        private List<ParentListEntity> parent_list;

        public int getUser_id() { return user_id; }
        public List<ParentListEntity> getParent_list() { return parent_list; }

        /**
         * A parent entry carries its own user_id, distinct from the enclosing student's user_id,
         * and a student_id. Identity, mobile and both ids have setters, so parent rows can be
         * built or edited outside a parsed response.
         */
        public static class ParentListEntity {
            private String identity;
            private String mobile;
            private int user_id;
            private int student_id;

            public String getIdentity() { return identity; }
            public void setIdentity(String identity) { this.identity = identity; }
            public String getMobile() { return mobile; }
            public void setMobile(String mobile) { this.mobile = mobile; }
            public int getUser_id() { return user_id; }
            public void setUser_id(int user_id) { this.user_id = user_id; }
            public void setStudent_id(int student_id) { this.student_id = student_id; }
        }
    }
}
