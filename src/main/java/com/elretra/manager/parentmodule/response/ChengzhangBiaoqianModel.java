/*
 * Holds a tree of labels: each ListEntity can hold further ListEntity items in child, so reaching
 * every sub-label means walking the lists recursively.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.List;

/** Growth-record labels, each with its sub-labels (child) and record counts. */
public class ChengzhangBiaoqianModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity implements Serializable {
        private int id;
        private String name;
        private String describe;
        private int count;
        /**
         * Same type as its parent, so nesting has no fixed depth. It has no initializer, so it is
         * null unless filled; check it before iterating.
         */
        private List<ListEntity> child;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getDescribe() { return describe; }
        public int getCount() { return count; }
        public List<ListEntity> getChild() { return child; }
    }
}
