/*
 * List of student entries, each with name, picture, sequence_no, sex and student_id, read through
 * getters.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KetangStudentModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String name;
        private String picture;
        private String sequence_no;
        private int sex;
        private int student_id;

        public String getName() { return name; }
        /**
         * name is the only field that can be changed after the entry exists; the others stay as
         * loaded.
         */
        public void setName(String name) { this.name = name; }
        public String getPicture() { return picture; }
        public String getSequence_no() { return sequence_no; }
        public int getSex() { return sex; }
        public int getStudent_id() { return student_id; }
    }
}
