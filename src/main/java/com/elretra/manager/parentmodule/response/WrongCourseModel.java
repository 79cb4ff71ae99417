/*
 * Response model holding a list of entries, each pairing an integer id with a name; entries can
 * also be built directly through the nested constructor.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Courses (or error-book kinds) of the wrong-question book. */
public class WrongCourseModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int id;
        private String name;

        public ListEntity(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() { return id; }
        public String getName() { return name; }
    }
}
