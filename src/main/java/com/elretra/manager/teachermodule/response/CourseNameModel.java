/*
 * CourseBean is Serializable and takes an id and a name in its constructor. It adds a select flag
 * that starts false and is the only value a setter can change.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

public class CourseNameModel {

    public static class CourseBean implements Serializable {
        private String id;
        private String name;
        private boolean select;

        public CourseBean(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() { return id; }
        public String getName() { return name; }
        public boolean isSelect() { return select; }
        public void setSelect(boolean select) { this.select = select; }
    }
}
