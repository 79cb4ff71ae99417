/*
 * Lists grades, each with a name and its classes (id and name). Every level is Serializable, and
 * there are no setters, so values come only from reflective filling.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class GradeClassModel implements Serializable {
    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity implements Serializable {
        private String grade_name;
        /**
         * Gson maps this field to the JSON key "class", a Java keyword that cannot be used as a
         * field name.
         */
        @SerializedName("class")
        private List<ClassEntity> classX;

        public String getGrade_name() { return grade_name; }
        public List<ClassEntity> getClassX() { return classX; }

        public static class ClassEntity implements Serializable {
            private int class_id;
            private String class_name;

            public int getClass_id() { return class_id; }
            public String getClass_name() { return class_name; }
        }
    }
}
