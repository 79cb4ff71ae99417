/*
 * Lists entries, each with an int term_id and a semester_list typed as List<Object>, so readers
 * must check or cast each element.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class StudentXueNian {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int term_id;
        private List<Object> semester_list;

        public int getTerm_id() { return term_id; }
        public List<Object> getSemester_list() { return semester_list; }
    }
}
