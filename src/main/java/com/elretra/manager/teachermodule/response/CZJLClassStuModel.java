/*
 * Lists the students of a class. Besides the read-only fields, checked has a setter and starts
 * false, so it holds per-entry selection state that callers toggle.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class CZJLClassStuModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private String sequence_no;
        private String student_name;
        private int student_id;
        private boolean checked;

        public String getSequence_no() { return sequence_no; }
        public String getStudent_name() { return student_name; }
        public int getStudent_id() { return student_id; }
        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }
    }
}
