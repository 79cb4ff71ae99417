/*
 * Holds one page of ListEntity records together with a pagination part reused from
 * ClassCardListModel. Each record has ids, an auditor name, a rank, a remark, a long time, a
 * status and a list of replies. Each reply carries the author's name, avatar, sex and a time
 * string.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class MyBaoXiuModel {
    private List<ListEntity> list;
    private ClassCardListModel.PagenationBean pagenation;

    public List<ListEntity> getList() { return list; }
    public ClassCardListModel.PagenationBean getPagenation() { return pagenation; }

    public static class ListEntity {
        private int auditor_teacher_id;
        private int manage_repair_id;
        private int rank;
        private int status;
        private String auditor_teacher_name;
        private String remark;
        /**
         * repair_time is a long, while reply_time in ReplyListEntity is a string, so the two times
         * need different formatting.
         */
        private long repair_time;
        private List<ReplyListEntity> reply_list;

        public int getAuditor_teacher_id() { return auditor_teacher_id; }
        public int getManage_repair_id() { return manage_repair_id; }
        public int getRank() { return rank; }
        public int getStatus() { return status; }
        /**
         * status is the only field with a setter, so a record's status can change in place without
         * reloading the list.
         */
        public void setStatus(int status) { this.status = status; }
        public String getAuditor_teacher_name() { return auditor_teacher_name; }
        public String getRemark() { return remark; }
        public long getRepair_time() { return repair_time; }
        public List<ReplyListEntity> getReply_list() { return reply_list; }

        public static class ReplyListEntity {
            private String remark;
            private String reply_time;
            private String teacher_avatar;
            private String teacher_name;
            private int sex;

            public String getRemark() { return remark; }
            public String getReply_time() { return reply_time; }
            public String getTeacher_avatar() { return teacher_avatar; }
            public String getTeacher_name() { return teacher_name; }
            public int getSex() { return sex; }
        }
    }
}
