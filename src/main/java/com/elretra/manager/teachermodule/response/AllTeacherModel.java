/*
 * Groups teacher entries under a first_letter key, with each TeacherInfo pairing that letter with
 * a list of ListInfo records. Every ListInfo field is a String, ids and sex included, so callers
 * must parse them before any numeric use.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class AllTeacherModel {
    private List<TeacherInfo> teacher;

    public List<TeacherInfo> getTeacher() { return teacher; }

    public static class TeacherInfo {
        private String first_letter;
        private List<ListInfo> list;

        public String getFirst_letter() { return first_letter; }
        public List<ListInfo> getList() { return list; }

        public static class ListInfo {
            private String avatar;
            private String name;
            private String sex;
            private String teacher_id;
            private String tel;
            private String user_id;

            public String getAvatar() { return avatar; }
            public String getName() { return name; }
            public String getSex() { return sex; }
            public String getTeacher_id() { return teacher_id; }
            public String getTel() { return tel; }
            public String getUser_id() { return user_id; }
        }
    }
}
