/*
 * Holds topics grouped by course: each ListEntity is one course with its SpecialEntity topics, all
 * read only through getters.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Guided-study topics (special) by course. */
public class GuideStudyModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int course_id;
        private String course_name;
        /**
         * Null when a course comes without topics; check it before looping.
         */
        private List<SpecialEntity> special;

        public int getCourse_id() { return course_id; }
        public String getCourse_name() { return course_name; }
        public List<SpecialEntity> getSpecial() { return special; }

        public static class SpecialEntity {
            private int id;
            private String name;
            /**
             * count and curricula_count are separate values, and neither is derived from the other
             * here.
             */
            private int count;
            private int curricula_count;
            /**
             * Int flag; 0 when absent.
             */
            private int is_toa;

            public int getId() { return id; }
            public String getName() { return name; }
            public int getCount() { return count; }
            public int getCurricula_count() { return curricula_count; }
            public int getIs_toa() { return is_toa; }
        }
    }
}
