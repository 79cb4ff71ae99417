/*
 * Wraps a list of entries that carry long begin and end times, a class name, a remark, an int
 * status and an id.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class StudentQingJiaModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    /**
     * Only the entries implement Serializable and the wrapper does not, so a single entry can be
     * serialized on its own while the wrapper cannot. status is the one field with a setter.
     */
    public static class ListEntity implements Serializable {
        private long begin_time;
        private long end_time;
        private String class_name;
        private String remark;
        private int status;
        private int student_leave_id;

        public long getBegin_time() { return begin_time; }
        public long getEnd_time() { return end_time; }
        public String getClass_name() { return class_name; }
        public String getRemark() { return remark; }
        public int getStatus() { return status; }
        public void setStatus(int status) { this.status = status; }
        public int getStudent_leave_id() { return student_leave_id; }
    }
}
