/*
 * Three levels deep: a menu list, each MenuBean holding a list of function entries. Each function
 * entry carries an int function_id, power and status plus a name, all read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class ClassCardMenuClassModel {
    private List<MenuBean> menu;

    public List<MenuBean> getMenu() { return menu; }

    public static class MenuBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private int function_id;
            private int power;
            private int status;
            private String function_name;

            public int getFunction_id() { return function_id; }
            public int getPower() { return power; }
            public int getStatus() { return status; }
            public String getFunction_name() { return function_name; }
        }
    }
}
