/*
 * A list pairing each semester name with its leave count; entries cannot be changed, and a missing
 * count reads as 0.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Leave counts per semester. */
public class RecordLeaveModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private String sem_name;
        private int count;

        public String getSem_name() { return sem_name; }
        public int getCount() { return count; }
    }
}
