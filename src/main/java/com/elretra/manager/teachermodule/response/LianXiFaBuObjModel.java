/*
 * Four-level read-only tree: grades hold courses, each course holds three separate lists of
 * ClassListEntity, and each class holds its GroupListEntity groups.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class LianXiFaBuObjModel {
    private List<GradeEntity> grade;

    public List<GradeEntity> getGrade() { return grade; }

    /**
     * grade_id is an int key paired with a display grade_name; the courses below are reached only
     * through getCourse.
     */
    public static class GradeEntity {
        private int grade_id;
        private String grade_name;
        private List<CourseEntity> course;

        public int getGrade_id() { return grade_id; }
        public String getGrade_name() { return grade_name; }
        public List<CourseEntity> getCourse() { return course; }

        public static class CourseEntity {
            private int course_id;
            private String course_name;
            /**
             * class_list, layeredclass_list and is_xuanxiu share one element type, so code that
             * walks classes and their groups can be written once and run over each of the three
             * lists.
             */
            private List<ClassListEntity> class_list;
            private List<ClassListEntity> layeredclass_list;
            private List<ClassListEntity> is_xuanxiu;

            public int getCourse_id() { return course_id; }
            public String getCourse_name() { return course_name; }
            public List<ClassListEntity> getClass_list() { return class_list; }
            public List<ClassListEntity> getLayeredclass_list() { return layeredclass_list; }
            public List<ClassListEntity> getIs_xuanxiu() { return is_xuanxiu; }

            public static class ClassListEntity {
                private int class_id;
                private String class_name;
                private List<GroupListEntity> group_list;

                public int getClass_id() { return class_id; }
                public String getClass_name() { return class_name; }
                public List<GroupListEntity> getGroup_list() { return group_list; }

                /**
                 * Innermost level; a group carries only its own id and name, so its class is known
                 * only from the ClassListEntity that holds it.
                 */
                public static class GroupListEntity {
                    private int class_group_id;
                    private String class_group_name;

                    public int getClass_group_id() { return class_group_id; }
                    public String getClass_group_name() { return class_group_name; }
                }
            }
        }
    }
}
