/*
 * Describes two levels, read only through getters: list holds one Info per child, and each Info
 * holds Detail entries of identity and mobile.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** The children of the account, each with its parents (detail). */
public class ChildListModel {
    /**
     * No initializer, so this is null until filled; callers must check it before looping.
     */
    private List<Info> list;

    public List<Info> getList() { return list; }

    public static class Info {
        private String kid;
        private String name;
        private List<Detail> detail;

        public String getKid() { return kid; }
        public String getName() { return name; }
        public List<Detail> getDetail() { return detail; }

        public static class Detail {
            /**
             * A plain int; a missing value reads as 0.
             */
            private int identity;
            private String mobile;

            public int getIdentity() { return identity; }
            public String getMobile() { return mobile; }
        }
    }
}
