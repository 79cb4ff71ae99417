/*
 * Pairs a teacher id with a name; it is Serializable so it can go through Java serialization, and
 * its setters return this so both fields can be set in one chain.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

public class XiaoNeiTargetModel implements Serializable{

    private int teacher_id;
    private String name;

    public int getTeacher_id() {
        return teacher_id;
    }

    public XiaoNeiTargetModel setTeacher_id(int teacher_id) {
        this.teacher_id = teacher_id;
        return this;
    }

    public String getName() {
        return name;
    }

    public XiaoNeiTargetModel setName(String name) {
        this.name = name;
        return this;
    }
}
