/*
 * Page of list entries plus pagination data whose type is borrowed from ClassCardListModel; both
 * are read-only through getters.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class KeTangListModel {
    private List<ListEntity> list;
    private ClassCardListModel.PagenationBean pagenation;

    public List<ListEntity> getList() { return list; }
    public ClassCardListModel.PagenationBean getPagenation() { return pagenation; }

    /**
     * Serializable and built only from a long, two ints and two strings, so one entry can be
     * serialized alone; create_time is a long, and narrowing it to int would truncate values above
     * 2,147,483,647.
     */
    public static class ListEntity implements Serializable {
        private int lesson_id;
        private int question_count;
        private long create_time;
        private String title;
        private String uuid;

        public int getLesson_id() { return lesson_id; }
        public int getQuestion_count() { return question_count; }
        public long getCreate_time() { return create_time; }
        public String getTitle() { return title; }
        public String getUuid() { return uuid; }
    }
}
