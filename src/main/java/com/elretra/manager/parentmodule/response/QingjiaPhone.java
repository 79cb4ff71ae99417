package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Teachers' phone numbers to pick for a leave request. */
public class QingjiaPhone {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    /**
     * This entry is not Serializable, unlike the leave entries, so it cannot go whole into a
     * serialized payload.
     */
    public static class ListEntity {
        private String teacher_name;
        private String mobile;

        public String getTeacher_name() { return teacher_name; }
        public String getMobile() { return mobile; }
    }
}
