/*
 * Lists grades as grade_id and grade_name pairs, read through getters only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KaoshiDaohangModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private int grade_id;
        private String grade_name;

        public int getGrade_id() { return grade_id; }
        public String getGrade_name() { return grade_name; }
    }
}
