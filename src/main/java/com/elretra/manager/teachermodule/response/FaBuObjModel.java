/*
 * Builds a grade id with its classes and each class's group ids. Every member is a setter, so
 * callers fill the tree and only reflective code such as Gson reads it back.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FaBuObjModel {
    private int grade_id;
    /**
     * Gson writes and reads this field under the JSON key "class", which is a Java keyword and
     * cannot be a field name.
     */
    @SerializedName("class")
    private List<ClassEntity> classX;

    public void setGrade_id(int grade_id) { this.grade_id = grade_id; }
    public void setClassX(List<ClassEntity> classX) { this.classX = classX; }

    public static class ClassEntity {
        private int class_id;
        private List<GroupEntity> group;

        public void setClass_id(int class_id) { this.class_id = class_id; }
        public void setGroup(List<GroupEntity> group) { this.group = group; }

        public static class GroupEntity {
            private int group_id;

            public void setGroup_id(int group_id) { this.group_id = group_id; }
        }
    }
}
