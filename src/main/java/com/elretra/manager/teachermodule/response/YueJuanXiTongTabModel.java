/*
 * Lists grades, each an int grade_id with its grade_name; the getter returns the stored list or
 * null.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class YueJuanXiTongTabModel {
    private List<GradeEntity> grade;

    public List<GradeEntity> getGrade() { return grade; }

    public static class GradeEntity {
        private int grade_id;
        private String grade_name;

        public int getGrade_id() { return grade_id; }
        public String getGrade_name() { return grade_name; }
    }
}
