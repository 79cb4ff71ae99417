/*
 * Holds a list of sessions. Each session has counts (total, actual, late_num, not_sign_num), start
 * and end times as Strings, and a per-student sign list. Nothing here checks that the counts agree
 * with the sign list. SignListBean is Serializable, so single student records can be passed on,
 * and besides its read-only fields it has a public state int that callers write directly.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class DayDetailModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private int sign_id;
        private int total;
        private int actual;
        private int late_num;
        private int not_sign_num;
        private String start_time;
        private String end_time;
        private List<SignListBean> sign_list;

        public int getSign_id() { return sign_id; }
        public int getTotal() { return total; }
        public int getActual() { return actual; }
        public int getLate_num() { return late_num; }
        public int getNot_sign_num() { return not_sign_num; }
        public String getStart_time() { return start_time; }
        public String getEnd_time() { return end_time; }
        public List<SignListBean> getSign_list() { return sign_list; }

        public static class SignListBean implements Serializable {
            /**
             * sign_in and sign_out are ints with their times kept separately as Strings; both ints
             * read 0 when unset.
             */
            private int sign_in;
            private int sign_out;
            private int student_id;
            private String sign_in_time;
            private String sign_out_time;
            private String student_name;

            /**
             * state is public and, unlike the other fields, has no accessor; it starts at 0 until
             * a caller assigns it.
             */
            public int state;
            public int getSign_in() { return sign_in; }
            public int getSign_out() { return sign_out; }
            public int getStudent_id() { return student_id; }
            public String getSign_in_time() { return sign_in_time; }
            public String getSign_out_time() { return sign_out_time; }
            public String getStudent_name() { return student_name; }
        }
    }
}
