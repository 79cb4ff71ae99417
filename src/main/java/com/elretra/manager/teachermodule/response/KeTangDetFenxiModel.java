/*
 * Lists entries of an int judge and a name, both read through getters only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KeTangDetFenxiModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int judge;
        private String name;

        public int getJudge() { return judge; }
        public String getName() { return name; }
    }
}
