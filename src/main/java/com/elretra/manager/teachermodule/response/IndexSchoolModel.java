/*
 * Lists function_id and is_admin pairs, both ints read through getters; is_admin is a number, not
 * a boolean.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class IndexSchoolModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private int function_id;
        private int is_admin;

        public int getFunction_id() { return function_id; }
        public int getIs_admin() { return is_admin; }
    }
}
