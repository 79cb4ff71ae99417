/*
 * Per-student list plus a StatusListBean summary. StatusAllBean serves both as the summary's
 * status_all entries and as each student's class_status entries, so the same code can read both.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class LianxiPiyueModel {
    private List<ListBean> list;
    private StatusListBean status_list;

    public List<ListBean> getList() { return list; }
    public StatusListBean getStatus_list() { return status_list; }

    public static class ListBean {
        /**
         * avg and if_evaluate are strings while if_late, status and the score counts are ints, so
         * mixed comparisons need a parse step.
         */
        private String avg;
        private String class_name;
        private String grade_name;
        private String sequence_no;
        private String student_name;
        private String if_evaluate;
        private int count;
        private int error_count;
        private int if_late;
        private int status;
        private int right_score;
        private int score;
        private int student_id;
        /**
         * Reuses StatusListBean.StatusAllBean, so a change to that class affects both this list
         * and the summary's status_all.
         */
        private List<StatusListBean.StatusAllBean> class_status;

        public String getAvg() { return avg; }
        public String getClass_name() { return class_name; }
        public String getGrade_name() { return grade_name; }
        public String getSequence_no() { return sequence_no; }
        public String getStudent_name() { return student_name; }
        public String getIf_evaluate() { return if_evaluate; }
        public int getCount() { return count; }
        public int getError_count() { return error_count; }
        public int getIf_late() { return if_late; }
        public int getStatus() { return status; }
        public int getRight_score() { return right_score; }
        public int getScore() { return score; }
        public int getStudent_id() { return student_id; }
        public List<StatusListBean.StatusAllBean> getClass_status() { return class_status; }
    }

    public static class StatusListBean {
        private String avg;
        /**
         * student_count is stored as given, apart from the status_all counts; entries of 3 and 5,
         * for example, need not sum to it.
         */
        private int student_count;
        private List<StatusAllBean> status_all;

        public String getAvg() { return avg; }
        public int getStudent_count() { return student_count; }
        public List<StatusAllBean> getStatus_all() { return status_all; }

        public static class StatusAllBean {
            private int count;
            private int status;
            private String name;

            /**
             * Sets count and name; status stays 0 because no constructor or setter assigns it,
             * while name can still be replaced through setName.
             */
            public StatusAllBean(int count, String name) {
                this.count = count;
                this.name = name;
            }

            public int getCount() { return count; }
            public int getStatus() { return status; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
        }
    }
}
