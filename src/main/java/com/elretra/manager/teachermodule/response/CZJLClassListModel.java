/*
 * Wraps a list of class entries whose ids and flags are all Strings. stu_id is the one field with
 * a setter, so it is the only value callers can change after the object is filled.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class CZJLClassListModel {
    private List<ClassListEntity> class_list;

    public List<ClassListEntity> getClass_list() { return class_list; }

    public static class ClassListEntity {
        private String class_id;
        private String class_name;
        private String stu_id;
        private String is_xuanxiu;

        public String getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
        public String getStu_id() { return stu_id; }
        public void setStu_id(String stu_id) { this.stu_id = stu_id; }
        public String getIs_xuanxiu() { return is_xuanxiu; }
    }
}
