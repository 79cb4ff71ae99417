/*
 * Holds a ListBean, inside an outer class that has no fields. The ListBean has a total and a list
 * of SignListBean records, each with an id, start and end times as strings, and three counts.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class MonthlyDetailModel {

    public static class ListBean {
        private int total;
        private List<SignListBean> sign_list;

        public int getTotal() { return total; }
        public List<SignListBean> getSign_list() { return sign_list; }

        public static class SignListBean {
            /**
             * actual, late_num and not_sign_num are independent ints, and nothing here ties their
             * sum to total.
             */
            private int actual;
            private int late_num;
            private int not_sign_num;
            private int sign_id;
            private String start_time;
            private String end_time;

            public int getActual() { return actual; }
            public int getLate_num() { return late_num; }
            public int getNot_sign_num() { return not_sign_num; }
            public int getSign_id() { return sign_id; }
            public String getStart_time() { return start_time; }
            public String getEnd_time() { return end_time; }
        }
    }
}
