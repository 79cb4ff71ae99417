/*
 * Three-level read-only tree: the response holds course entries, each with its id, name and a list
 * of RecordBean items giving a class_id and a name.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KeTangLianXiListResponse {
    private List<ExerciseRecordBean> exercise_record;

    public List<ExerciseRecordBean> getExercise_record() { return exercise_record; }

    public static class ExerciseRecordBean {
        private int course_id;
        private String course_name;
        private List<RecordBean> record;

        public int getCourse_id() { return course_id; }
        public String getCourse_name() { return course_name; }
        public List<RecordBean> getRecord() { return record; }

        /**
         * Leaf of the tree with no course_id of its own, so the enclosing ExerciseRecordBean is
         * the only link to its course.
         */
        public static class RecordBean {
            private int class_id;
            private String name;

            public int getClass_id() { return class_id; }
            public String getName() { return name; }
        }
    }
}
