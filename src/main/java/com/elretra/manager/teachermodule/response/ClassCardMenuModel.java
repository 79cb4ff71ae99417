/*
 * Pairs a list of grades, each grade holding its classes, with a menu of function ids. The JSON
 * key class cannot be a Java field name, so both levels use the Gson annotation to bind it to
 * classX.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ClassCardMenuModel {
    /**
     * Top-level class key: one entry per grade, and each grade holds its own nested class list.
     */
    @SerializedName("class")
    private List<ClassBeanX> classX;
    private List<MenuBean> menu;

    public List<ClassBeanX> getClassX() { return classX; }
    public List<MenuBean> getMenu() { return menu; }

    public static class ClassBeanX {
        private String grade_name;
        @SerializedName("class")
        private List<ClassBean> classX;
        /**
         * export has a setter and defaults to false, making it the one value callers change per
         * grade.
         */
        private boolean export;

        public String getGrade_name() { return grade_name; }
        public List<ClassBean> getClassX() { return classX; }
        public boolean isExport() { return export; }
        public void setExport(boolean export) { this.export = export; }

        public static class ClassBean {
            private int class_id;
            private int classcard_id;
            private String class_name;

            public int getClass_id() { return class_id; }
            public int getClasscard_id() { return classcard_id; }
            public String getClass_name() { return class_name; }
        }
    }

    public static class MenuBean {
        private int function_id;

        public int getFunction_id() { return function_id; }
    }
}
