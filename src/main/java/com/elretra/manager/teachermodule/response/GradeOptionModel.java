/*
 * The outer class has no fields and only scopes ListEntity, a Serializable record of grade_id,
 * term_id and name that is read through getters only.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

public class GradeOptionModel {

    public static class ListEntity implements Serializable {
        private int grade_id;
        private int term_id;
        private String name;

        public int getGrade_id() { return grade_id; }
        public int getTerm_id() { return term_id; }
        public String getName() { return name; }
    }
}
