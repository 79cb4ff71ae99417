/*
 * Describes the targets a class card can be sent to: a list of color strings, and grades that each
 * hold classes. Every level implements Serializable, so the whole tree can go through Java
 * serialization. Grades and classes carry select flags with setters for choices made on the
 * client. ColorBean does not appear in the outer fields; it is built through its constructor,
 * pairing one color string with a select flag.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class ClassCardObjectModel implements Serializable {
    private List<String> color;
    private List<GradeBean> grade;

    public List<String> getColor() { return color; }
    public List<GradeBean> getGrade() { return grade; }

    public static class ColorBean implements Serializable {
        private String color;
        private boolean select;

        public ColorBean(String color, boolean select) {
            this.color = color;
            this.select = select;
        }

        public String getColor() { return color; }
        public boolean isSelect() { return select; }
        public void setSelect(boolean select) { this.select = select; }
    }

    public static class GradeBean implements Serializable {
        private String grade_name;
        private List<ClassListBean> class_list;
        /**
         * export and select both start false and change only through their setters.
         */
        private boolean export;
        private boolean select;

        public String getGrade_name() { return grade_name; }
        public List<ClassListBean> getClass_list() { return class_list; }
        public boolean isExport() { return export; }
        public void setExport(boolean export) { this.export = export; }
        public boolean isSelect() { return select; }
        public void setSelect(boolean select) { this.select = select; }

        public static class ClassListBean implements Serializable {
            private int class_id;
            private String class_name;
            private boolean select;

            public int getClass_id() { return class_id; }
            public String getClass_name() { return class_name; }
            /**
             * class_name is settable while class_id is not, so a caller can replace the name while
             * the id stays fixed.
             */
            public void setClass_name(String class_name) { this.class_name = class_name; }
            public boolean isSelect() { return select; }
            public void setSelect(boolean select) { this.select = select; }
        }
    }
}
