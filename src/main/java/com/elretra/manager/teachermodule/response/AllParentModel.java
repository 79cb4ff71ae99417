/*
 * Nests classes, their students and each student's parents as read-only data. The class list holds
 * ClassInfo entries, each ClassInfo has a student list, and each student has a parent list of
 * names and tel strings. Only getters are present, so nothing in these classes sets the fields,
 * and any list stays null until it is filled from outside.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class AllParentModel {
    private List<ClassInfo> class_list;

    public List<ClassInfo> getClass_list() { return class_list; }

    public static class ClassInfo {
        private int class_id;
        private int parent_student;
        private String class_name;
        private List<StudentInfo> student;

        public int getClass_id() { return class_id; }
        public int getParent_student() { return parent_student; }
        public String getClass_name() { return class_name; }
        public List<StudentInfo> getStudent() { return student; }

        public static class StudentInfo {
            private String name;
            private String avatar;
            private int sex;
            private int user_id;
            private List<ParentInfo> parent_list;

            public String getName() { return name; }
            public String getAvatar() { return avatar; }
            public int getSex() { return sex; }
            public int getUser_id() { return user_id; }
            public List<ParentInfo> getParent_list() { return parent_list; }

            public static class ParentInfo {
                private String name;
                private String tel;

                public String getName() { return name; }
                public String getTel() { return tel; }
            }
        }
    }
}
