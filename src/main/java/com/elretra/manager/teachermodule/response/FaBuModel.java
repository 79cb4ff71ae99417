/*
 * Models a three-level selection tree. Each FaBuModel carries grade and course fields and a list
 * of FaBuChildModel, and each child carries a list of GroupListBean. Every level keeps its own
 * checked flag, and the top level also has an expand flag. Nothing here carries a check from a
 * parent down to its children or back up, so code that toggles one level must update the others
 * itself.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class FaBuModel {
    private String class_type;
    private String course_id;
    private String course_name;
    private String grade_id;
    private String grade_name;
    private String title;
    private String class_id;
    private boolean checked;
    private boolean expand;
    private List<FaBuChildModel> list;

    public String getClass_type() { return class_type; }
    public void setClass_type(String class_type) { this.class_type = class_type; }
    public String getCourse_id() { return course_id; }
    public void setCourse_id(String course_id) { this.course_id = course_id; }
    public String getCourse_name() { return course_name; }
    public void setCourse_name(String course_name) { this.course_name = course_name; }
    public String getGrade_id() { return grade_id; }
    public void setGrade_id(String grade_id) { this.grade_id = grade_id; }
    public String getGrade_name() { return grade_name; }
    public void setGrade_name(String grade_name) { this.grade_name = grade_name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    /**
     * class_id has a setter but no getter, so code outside this class cannot read it back through
     * these accessors.
     */
    public void setClass_id(String class_id) { this.class_id = class_id; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public boolean isExpand() { return expand; }
    public void setExpand(boolean expand) { this.expand = expand; }
    public List<FaBuChildModel> getList() { return list; }
    public void setList(List<FaBuChildModel> list) { this.list = list; }

    public static class FaBuChildModel {
        private String childClassName;
        private String childTitle;
        private String groupId;
        private String groupName;
        /**
         * classId is an int here, while the parent's class_id is a String. Moving an id between
         * the two levels therefore needs a conversion such as Integer.parseInt or String.valueOf,
         * and parseInt throws on null or non-numeric text.
         */
        private int classId;
        private boolean childIsChecked;
        private List<GroupListBean> groupList;

        public String getChildClassName() { return childClassName; }
        public void setChildClassName(String childClassName) { this.childClassName = childClassName; }
        public String getChildTitle() { return childTitle; }
        public void setChildTitle(String childTitle) { this.childTitle = childTitle; }
        public String getGroupId() { return groupId; }
        public void setGroupId(String groupId) { this.groupId = groupId; }
        public String getGroupName() { return groupName; }
        public void setGroupName(String groupName) { this.groupName = groupName; }
        public int getClassId() { return classId; }
        public void setClassId(int classId) { this.classId = classId; }
        public boolean isChildIsChecked() { return childIsChecked; }
        public void setChildIsChecked(boolean childIsChecked) { this.childIsChecked = childIsChecked; }
        public List<GroupListBean> getGroupList() { return groupList; }
        public void setGroupList(List<GroupListBean> groupList) { this.groupList = groupList; }

        /**
         * Unlike its two enclosing classes, GroupListBean implements Serializable. A list of these
         * can go through Java serialization on its own, but a FaBuModel or FaBuChildModel holding
         * them cannot, because neither implements the interface.
         */
        public static class GroupListBean implements Serializable {
            private int id;
            private String name;
            private boolean checked;

            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public boolean isChecked() { return checked; }
            public void setChecked(boolean checked) { this.checked = checked; }
        }
    }
}
