/*
 * Carries five lists: class_info, grade_info, take_class_info, take_grade_info and
 * xuanxiu_class_info, each read through a getter only. The three class lists share the shape
 * class_id/class_name, and the two grade lists share grade_id/grade_name. Each list still has its
 * own element class, so an element from one list cannot be added to another without copying its
 * fields.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class JiaXiaoPublishTargetModel {
    private List<ClassInfoEntity> class_info;
    private List<GradeInfoEntity> grade_info;
    private List<TakeClassInfoEntity> take_class_info;
    private List<TakeGradeInfoEntity> take_grade_info;
    private List<XuanxiuInfoEntity> xuanxiu_class_info;

    public List<ClassInfoEntity> getClass_info() { return class_info; }
    public List<GradeInfoEntity> getGrade_info() { return grade_info; }
    public List<TakeClassInfoEntity> getTake_class_info() { return take_class_info; }
    public List<TakeGradeInfoEntity> getTake_grade_info() { return take_grade_info; }
    public List<XuanxiuInfoEntity> getXuanxiu_class_info() { return xuanxiu_class_info; }

    /**
     * Same fields as TakeClassInfoEntity and XuanxiuInfoEntity, but a separate class, so changing
     * the shape of one leaves the others as they are.
     */
    public static class ClassInfoEntity {
        private int class_id;
        private String class_name;

        public int getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
    }

    /**
     * Same fields as TakeGradeInfoEntity, but a separate type, so instances of the two classes
     * cannot be mixed in one typed list.
     */
    public static class GradeInfoEntity {
        private int grade_id;
        private String grade_name;

        public int getGrade_id() { return grade_id; }
        public String getGrade_name() { return grade_name; }
    }

    public static class TakeClassInfoEntity {
        private int class_id;
        private String class_name;

        public int getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
    }

    public static class TakeGradeInfoEntity {
        private int grade_id;
        private String grade_name;

        public int getGrade_id() { return grade_id; }
        public String getGrade_name() { return grade_name; }
    }

    public static class XuanxiuInfoEntity {
        private int class_id;
        private String class_name;

        public int getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
    }
}
