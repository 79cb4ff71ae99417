/*
 * List of entries, each holding a student id, the student's name and a feedback string; only the
 * entries, not the wrapper, implement Serializable.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class UnfinishStuResponse {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity implements Serializable {
        private String feedback;
        private String student_name;
        private int student_id;

        public String getFeedback() { return feedback; }
        public String getStudent_name() { return student_name; }
        public int getStudent_id() { return student_id; }
    }
}
