/*
 * Plain holder of a class id, name and type, all Strings. The no-argument constructor leaves all
 * three null. classType has no setter, so within this class only the three-argument constructor
 * gives it a value.
 */
package com.elretra.manager.teachermodule.response;

public class ClassModel {
    private String classId;
    private String className;
    private String classType;

    public ClassModel() {
    }

    public ClassModel(String classId, String className, String classType) {
        this.classId = classId;
        this.className = className;
        this.classType = classType;
    }

    public String getClassId() { return classId; }
    public void setClassId(String classId) { this.classId = classId; }
    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }
    public String getClassType() { return classType; }
}
