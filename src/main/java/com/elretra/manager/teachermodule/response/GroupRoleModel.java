/*
 * Pairs a group id and name, fixed by the constructor, with a list of GroupClassModel rows. Each
 * row holds class and course names, a course id, and a showCourse flag that callers set row by
 * row.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class GroupRoleModel {
    private int group_id;
    private String group_name;
    private List<GroupClassModel> groupClassModels;

    public GroupRoleModel(int group_id, String group_name) {
        this.group_id = group_id;
        this.group_name = group_name;
    }

    public int getGroup_id() { return group_id; }
    public String getGroup_name() { return group_name; }
    /**
     * Returns null until setGroupClassModels has run, because the constructor does not create the
     * list.
     */
    public List<GroupClassModel> getGroupClassModels() { return groupClassModels; }
    public void setGroupClassModels(List<GroupClassModel> groupClassModels) { this.groupClassModels = groupClassModels; }

    public static class GroupClassModel {
        private String class_name;
        private String course_name;
        private int course_id;
        /**
         * A stored flag only; setting it on one row has no effect on any other row.
         */
        private boolean showCourse;

        public String getClass_name() { return class_name; }
        public void setClass_name(String class_name) { this.class_name = class_name; }
        public String getCourse_name() { return course_name; }
        public void setCourse_name(String course_name) { this.course_name = course_name; }
        public int getCourse_id() { return course_id; }
        public void setCourse_id(int course_id) { this.course_id = course_id; }
        public boolean isShowCourse() { return showCourse; }
        public void setShowCourse(boolean showCourse) { this.showCourse = showCourse; }
    }
}
