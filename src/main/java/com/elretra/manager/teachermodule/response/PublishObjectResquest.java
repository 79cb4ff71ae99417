/*
 * Builds the publish target: a grade id plus classes, each with a list of group ids, all filled
 * through setters. classX is read and written by Gson under the JSON key "class", because class is
 * a Java keyword and cannot be a field name.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PublishObjectResquest {
    private int grade_id;
    @SerializedName("class")
    private List<ClassBean> classX;

    public void setGrade_id(int grade_id) { this.grade_id = grade_id; }
    public List<ClassBean> getClassX() { return classX; }
    public void setClassX(List<ClassBean> classX) { this.classX = classX; }

    public static class ClassBean {
        private int class_id;
        private List<GroupBean> group;

        public int getClass_id() { return class_id; }
        public void setClass_id(int class_id) { this.class_id = class_id; }
        public List<GroupBean> getGroup() { return group; }
        public void setGroup(List<GroupBean> group) { this.group = group; }

        public static class GroupBean {
            /**
             * Only an id is sent for each group; names are not part of this object.
             */
            private int group_id;

            public int getGroup_id() { return group_id; }
            public void setGroup_id(int group_id) { this.group_id = group_id; }
        }
    }
}
