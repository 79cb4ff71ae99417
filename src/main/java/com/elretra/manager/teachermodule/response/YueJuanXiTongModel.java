/*
 * Pairs a page of list entries with pagination data typed as ClassCardListModel.PagenationBean, so
 * this class depends on that nested type. Each entry has an add_time, a marking_name and a list of
 * CourseEntity rows.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class YueJuanXiTongModel {
    private List<ListEntity> list;
    private ClassCardListModel.PagenationBean pagenation;

    public List<ListEntity> getList() { return list; }
    public ClassCardListModel.PagenationBean getPagenation() { return pagenation; }

    public static class ListEntity {
        private String add_time;
        private String marking_name;
        private List<CourseEntity> course;

        public String getAdd_time() { return add_time; }
        public String getMarking_name() { return marking_name; }
        public List<CourseEntity> getCourse() { return course; }

        /**
         * Per-course row: count, is_suspend, marking_paper_id and status are ints that read 0 when
         * unset, while course_name and marking_schedule are text.
         */
        public static class CourseEntity {
            private int count;
            private int is_suspend;
            private int marking_paper_id;
            private int status;
            private String course_name;
            private String marking_schedule;

            public int getCount() { return count; }
            public int getIs_suspend() { return is_suspend; }
            public int getMarking_paper_id() { return marking_paper_id; }
            public int getStatus() { return status; }
            public String getCourse_name() { return course_name; }
            public String getMarking_schedule() { return marking_schedule; }
        }
    }
}
