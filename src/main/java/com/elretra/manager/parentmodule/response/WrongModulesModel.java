package com.elretra.manager.parentmodule.response;

import java.util.List;

/** School functions that feed the wrong-question book (status 1 on). */
public class WrongModulesModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int function_id;
        /**
         * Per the class note, only status 1 means the function is on.
         */
        private int status;

        public int getFunction_id() { return function_id; }
        public int getStatus() { return status; }
    }
}
