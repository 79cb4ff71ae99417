package com.elretra.manager.parentmodule.response;

import java.util.List;

/** One tab of a course's wrong-question book: the lessons, exercises or exam papers with wrong answers. */
public class WrongListModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int id;
        private String title;
        private String lesson_id;
        private String source_uuid;

        public int getId() { return id; }
        public String getTitle() { return title; }
        public String getLesson_id() { return lesson_id; }
        public String getSource_uuid() { return source_uuid; }

        /**
         * Returns only the title, so anything that shows the entity through toString displays its
         * title, or null when none was set.
         */
        @Override
        public String toString() { return title; }
    }
}
