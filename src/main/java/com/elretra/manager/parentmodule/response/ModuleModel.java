package com.elretra.manager.parentmodule.response;

/** A tab of a tabbed screen: its id and title. */
public class ModuleModel {

    /**
     * ModuleModel has no fields of its own. Only ListEntity holds data, and it cannot change once
     * built.
     */
    public static class ListEntity {
        private int module_id;
        private String module_name;

        public ListEntity(int module_id, String module_name) {
            this.module_id = module_id;
            this.module_name = module_name;
        }

        public int getModule_id() { return module_id; }
        public String getModule_name() { return module_name; }
    }
}
