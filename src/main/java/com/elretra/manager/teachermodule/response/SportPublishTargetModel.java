/*
 * Groups three lists of classes under class_list, layered_class_list and class_xuanxiu, where
 * every entry carries a class id, a class name and a grade name, all read-only here. Each getter
 * returns the stored list itself, or null if none was set.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class SportPublishTargetModel {
    private List<ClassListEntity> class_list;
    private List<LayeredClassListEntity> layered_class_list;
    private List<XuanxiuClassListEntity> class_xuanxiu;

    public List<ClassListEntity> getClass_list() { return class_list; }
    public List<LayeredClassListEntity> getLayered_class_list() { return layered_class_list; }
    public List<XuanxiuClassListEntity> getClass_xuanxiu() { return class_xuanxiu; }

    /**
     * The three nested entity types declare the same three fields but are separate classes, so an
     * entry of one type cannot go into another list without copying its values.
     */
    public static class ClassListEntity {
        private String class_id;
        private String class_name;
        private String grade_name;

        public String getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
        public String getGrade_name() { return grade_name; }
    }

    public static class LayeredClassListEntity {
        private String class_id;
        private String class_name;
        private String grade_name;

        public String getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
        public String getGrade_name() { return grade_name; }
    }

    public static class XuanxiuClassListEntity {
        private String class_id;
        private String class_name;
        private String grade_name;

        public String getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
        public String getGrade_name() { return grade_name; }
    }
}
