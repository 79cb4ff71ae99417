/*
 * Wraps a list of leave requests. Its entries are Serializable and can be edited in place through
 * setters on the times, remark and mobile.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/** Leave requests of a student; times in seconds (or milliseconds once edited on the phone). */
public class QingjiaListModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    /**
     * Serializable although the wrapper is not, so entries can be passed on one at a time.
     */
    public static class ListEntity implements Serializable {
        private int student_leave_id;
        /**
         * Nothing records which unit a time holds, so editing code should convert both times
         * together; for example, 90 seconds becomes 90000 milliseconds.
         */
        private long begin_time;
        private long end_time;
        private String remark;
        private String mobile;

        public int getStudent_leave_id() { return student_leave_id; }
        public long getBegin_time() { return begin_time; }
        public void setBegin_time(long begin_time) { this.begin_time = begin_time; }
        public long getEnd_time() { return end_time; }
        public void setEnd_time(long end_time) { this.end_time = end_time; }
        public String getRemark() { return remark; }
        public void setRemark(String remark) { this.remark = remark; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
    }
}
