/*
 * Lists feedback entries, each Serializable, with an avatar, feedback text, a student name and an
 * int sex. The wrapper itself is not Serializable, and all fields are read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class DaoxueTimuFankuiModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity implements Serializable {
        private String avatar;
        private String feedback;
        private String student_name;
        private int sex;

        public String getAvatar() { return avatar; }
        public String getFeedback() { return feedback; }
        public String getStudent_name() { return student_name; }
        public int getSex() { return sex; }
    }
}
