package com.elretra.manager.teachermodule.response;

import java.util.List;

/**
 * Lists teachers by id and name, each with a checked flag that starts false and is the only field
 * with a setter, so selection can change without touching the teacher data.
 */
public class XiaowuManagerModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int teacher_id;
        private String teacher_name;
        private boolean checked;

        public int getTeacher_id() { return teacher_id; }
        public String getTeacher_name() { return teacher_name; }
        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }
    }
}
