/*
 * Maps one page of a list response: a task_count, a list of ListBean entries and a pagenation
 * object holding last_id. Each entry has a marking_paper_id, a marking_name, int status and
 * is_suspend codes and a date kept as a string. The outer class and both nested classes are
 * Serializable, so the whole page can go through Java serialization.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class YuejuanListModel implements Serializable {
    /**
     * Copied as sent; nothing here ties it to the size of list.
     */
    @Expose
    private int task_count;

    @Expose
    private List<ListBean> list;

    @Expose
    private PagenationBean pagenation;

    public int getTask_count() {
        return task_count;
    }

    public void setTask_count(int task_count) {
        this.task_count = task_count;
    }

    public PagenationBean getPagenation() {
        return pagenation;
    }

    public void setPagenation(PagenationBean pagenation) {
        this.pagenation = pagenation;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        @Expose
        private int marking_paper_id;
        @Expose
        private String marking_name;
        @Expose
        private int status;
        @Expose
        private int is_suspend;
        /**
         * Kept as the text sent; callers needing a date value must parse it in the response's own
         * format.
         */
        @Expose
        private String date;

        public int getMarking_paper_id() {
            return marking_paper_id;
        }

        public void setMarking_paper_id(int marking_paper_id) {
            this.marking_paper_id = marking_paper_id;
        }

        public String getMarking_name() {
            return marking_name;
        }

        public void setMarking_name(String marking_name) {
            this.marking_name = marking_name;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getIs_suspend() {
            return is_suspend;
        }

        public void setIs_suspend(int is_suspend) {
            this.is_suspend = is_suspend;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    /**
     * Implements Serializable, since it is a field of a Serializable class.
     */
    public static class PagenationBean implements Serializable {
        /**
         * A single int that is only stored here; nothing in this class decides how it is used.
         */
        @Expose
        private int last_id;

        public int getLast_id() {
            return last_id;
        }

        public void setLast_id(int last_id) {
            this.last_id = last_id;
        }
    }
}
