/*
 * Gson data holder for a student's number, read and written through its getter and setter, and
 * Serializable so it can travel in a Bundle.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 学生信息
 */
public class StudentModel implements Serializable {
    @Expose
    private String student_no;

    public String getStudent_no() {
        return student_no;
    }

    public void setStudent_no(String student_no) {
        this.student_no = student_no;
    }
}
