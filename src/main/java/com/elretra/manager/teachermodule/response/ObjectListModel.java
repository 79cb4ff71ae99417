/*
 * Fixes an exercise id, class, group and grade ids and a name at construction. No setter changes
 * them afterwards, and because the class is Serializable the object can be passed on whole.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

public class ObjectListModel implements Serializable {
    private String exercise_id;
    private int class_id;
    private int class_group_id;
    private int grade_id;
    private String name;

    /**
     * The argument order is exercise_id, class_id, class_group_id, grade_id. The three ints share
     * a type, so swapping any two still compiles.
     */
    public ObjectListModel(String exercise_id, int class_id, int class_group_id, int grade_id, String name) {
        this.exercise_id = exercise_id;
        this.class_id = class_id;
        this.class_group_id = class_group_id;
        this.grade_id = grade_id;
        this.name = name;
    }

    public String getExercise_id() { return exercise_id; }
    public int getClass_id() { return class_id; }
    public int getClass_group_id() { return class_group_id; }
    public int getGrade_id() { return grade_id; }
    public String getName() { return name; }
}
