/*
 * A Serializable record of grade_id, listorder, class_id and name, all set once by the
 * constructor. It has no setters, so an instance does not change after it is built.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

public class KeChengClassModel implements Serializable {
    private int grade_id;
    private int listorder;
    private int class_id;
    private String name;

    public KeChengClassModel(int grade_id, int listorder, int class_id, String name) {
        this.grade_id = grade_id;
        this.listorder = listorder;
        this.class_id = class_id;
        this.name = name;
    }

    public int getGrade_id() { return grade_id; }
    public int getListorder() { return listorder; }
    public int getClass_id() { return class_id; }
    public String getName() { return name; }
}
