/*
 * Lists students with a sequence number, a name and an integer id. Only the entry class is
 * Serializable, so single entries can be serialized alone while the wrapper cannot.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class ClassStudentModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity implements Serializable {
        private String sequence_no;
        private String student_name;
        private int student_id;

        public String getSequence_no() { return sequence_no; }
        public String getStudent_name() { return student_name; }
        public int getStudent_id() { return student_id; }
    }
}
