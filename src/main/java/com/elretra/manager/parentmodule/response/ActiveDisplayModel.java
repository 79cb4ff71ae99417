/*
 * Read-only holder of the server's tab list. With no setters or constructor, list stays null until
 * something fills the fields.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Which activity tabs the school shows (display 1 shows the tab). */
public class ActiveDisplayModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private int id;
        private String function_name;
        private int display;

        public int getId() { return id; }
        public String getFunction_name() { return function_name; }
        public int getDisplay() { return display; }
    }
}
