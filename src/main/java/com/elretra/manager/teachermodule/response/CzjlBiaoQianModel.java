/*
 * A two-level list: each ListEntity has an int id, a name, describe text and a child list of id
 * and name pairs. Both nested levels are Serializable while the wrapper is not, and every field is
 * read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class CzjlBiaoQianModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }


    public static class ListEntity implements Serializable {
        private int id;
        private String name;
        private String describe;
        private List<ChildEntity> child;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getDescribe() { return describe; }
        public List<ChildEntity> getChild() { return child; }

        public static class ChildEntity implements Serializable {
            private int id;
            private String name;

            public int getId() { return id; }
            public String getName() { return name; }
        }
    }
}
