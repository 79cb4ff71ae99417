/*
 * Wraps a list of teacher entries, each holding profile data, ids, a checked flag and the groups
 * it belongs to. Both TeacherEntity and GroupEntity redefine equality, so lists and sets of them
 * match entries by key fields rather than by object identity.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class TeacherModel {
    private List<TeacherEntity> list;

    public List<TeacherEntity> getList() { return list; }

    public static class TeacherEntity implements Serializable {
        private String avatar;
        private String first_letter;
        private String name;
        private String mobile;
        private int sex;
        private int teacher_id;
        private int user_id;
        private List<GroupEntity> group;
        /**
         * Selection state only: it is not part of equals or hashCode, so toggling it never changes
         * whether an entry matches another.
         */
        private boolean isChecked;

        /**
         * Two entries are equal when user_id matches, whatever their names or teacher_id. For
         * example, two entries with user_id 7 but different names are equal and hashCode returns 7
         * for both, so a HashSet keeps one. A null argument fails the instanceof test and gives
         * false.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof TeacherEntity && ((TeacherEntity) o).user_id == user_id;
        }

        @Override
        public int hashCode() { return user_id; }

        public String getAvatar() { return avatar; }
        public void setAvatar(String avatar) { this.avatar = avatar; }
        public String getFirst_letter() { return first_letter; }
        public void setFirst_letter(String first_letter) { this.first_letter = first_letter; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
        public int getSex() { return sex; }
        public void setSex(int sex) { this.sex = sex; }
        public int getTeacher_id() { return teacher_id; }
        public void setTeacher_id(int teacher_id) { this.teacher_id = teacher_id; }
        public int getUser_id() { return user_id; }
        public void setUser_id(int user_id) { this.user_id = user_id; }
        public List<GroupEntity> getGroup() { return group; }
        public boolean isChecked() { return isChecked; }
        public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }

        public static class GroupEntity implements Serializable {
            private String id;
            private String name;
            private String type;

            /**
             * Compares id and type through String.valueOf, so a null field becomes the text
             * "null": two groups with null ids compare equal, and a null id also equals an id
             * holding that text. name is ignored.
             */
            @Override
            public boolean equals(Object o) {
                if (!(o instanceof GroupEntity)) return false;
                GroupEntity g = (GroupEntity) o;
                return String.valueOf(id).equals(String.valueOf(g.id)) && String.valueOf(type).equals(String.valueOf(g.type));
            }

            /**
             * Uses the same two keys as equals, so equal groups hash alike. For id "1" and type
             * null the result is 49*31 + 3392903 = 3394422, and larger values wrap on int
             * overflow.
             */
            @Override
            public int hashCode() { return String.valueOf(id).hashCode() * 31 + String.valueOf(type).hashCode(); }

            public String getId() { return id; }
            public void setId(String id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getType() { return type; }
            public void setType(String type) { this.type = type; }
        }
    }
}
