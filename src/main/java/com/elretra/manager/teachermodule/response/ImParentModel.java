/*
 * Groups ParentModel entries under one class, identified by classId, className and classType, and
 * keeps a separate jihuoCount. Each ParentModel has its own isChecked and jihuo flags and a list
 * of ParentInfo name and tel pairs. Nothing here recomputes jihuoCount from the jihuo flags, so
 * code that flips a flag must also call setJihuoCount to keep the two in step. All three levels
 * are Serializable.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImParentModel implements Serializable {
    private String classId;
    private String className;
    private String classType;
    /**
     * This group-level flag is stored apart from each child's isChecked; setIsChecked here does
     * not touch the children.
     */
    private boolean isChecked;
    private boolean isExpand;
    private int jihuoCount;
    /**
     * An ArrayList, which is Serializable, so this field does not block Java serialization of the
     * model. It is null until setParentModels is called.
     */
    private ArrayList<ParentModel> parentModels;

    public String getClassId() { return classId; }
    public void setClassId(String classId) { this.classId = classId; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getClassType() { return classType; }
    public void setClassType(String classType) { this.classType = classType; }
    public boolean isChecked() { return isChecked; }
    public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
    public void setIsExpand(boolean isExpand) { this.isExpand = isExpand; }
    public int getJihuoCount() { return jihuoCount; }
    public void setJihuoCount(int jihuoCount) { this.jihuoCount = jihuoCount; }
    public ArrayList<ParentModel> getParentModels() { return parentModels; }
    public void setParentModels(ArrayList<ParentModel> parentModels) { this.parentModels = parentModels; }

    public static class ParentModel implements Serializable {
        /**
         * Spelled avartar in both the field and its accessors, so any code that maps by name must
         * use this exact spelling.
         */
        private String avartar;
        private String id;
        private String name;
        private String sex;
        private boolean isChecked;
        private boolean jihuo;
        private List<ParentInfo> parent_list;

        public String getAvartar() { return avartar; }
        public void setAvartar(String avartar) { this.avartar = avartar; }
        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getSex() { return sex; }
        public void setSex(String sex) { this.sex = sex; }
        public boolean isChecked() { return isChecked; }
        public void setIsChecked(boolean isChecked) { this.isChecked = isChecked; }
        public boolean isJihuo() { return jihuo; }
        public void setJihuo(boolean jihuo) { this.jihuo = jihuo; }
        public List<ParentInfo> getParent_list() { return parent_list; }
        public void setParent_list(List<ParentInfo> parent_list) { this.parent_list = parent_list; }

        public static class ParentInfo implements Serializable {
            private String name;
            private String tel;

            public String getName() { return name; }
            public void setName(String name) { this.name = name; }
            public String getTel() { return tel; }
            public void setTel(String tel) { this.tel = tel; }
        }
    }
}
