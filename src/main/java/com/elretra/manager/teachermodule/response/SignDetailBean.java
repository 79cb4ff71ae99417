/*
 * Holds a sign-in summary as plain Gson-mapped data: a color_status code, a dormitory_number
 * string, total and not_sign counts, and a student_list of nested Student entries, each carrying a
 * sign_in value, student and class names and a staff_number. Every field carries @Expose, so a
 * Gson built to skip unannotated fields still reads and writes all of them.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class SignDetailBean {

    /**
     * With Gson's default naming each field binds to the JSON key spelled exactly like it, so
     * renaming a field leaves it at its default after parsing.
     */
    @Expose
    private int color_status;
    @Expose
    private String dormitory_number;
    @Expose
    private int total;
    @Expose
    private int not_sign;
    /**
     * Stays null when the JSON has no student_list key, so callers must check it before iterating.
     */
    @Expose
    private List<Student> student_list;

    public int getColor_status() {
        return color_status;
    }

    public void setColor_status(int color_status) {
        this.color_status = color_status;
    }

    public String getDormitory_number() {
        return dormitory_number;
    }

    public void setDormitory_number(String dormitory_number) {
        this.dormitory_number = dormitory_number;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getNot_sign() {
        return not_sign;
    }

    public void setNot_sign(int not_sign) {
        this.not_sign = not_sign;
    }

    public List<Student> getStudent_list() {
        return student_list;
    }

    public void setStudent_list(List<Student> student_list) {
        this.student_list = student_list;
    }

    /**
     * Static nested, so entries can be built with new SignDetailBean.Student() without an
     * enclosing SignDetailBean instance.
     */
    public static class Student {

        @Expose
        private int sign_in;
        @Expose
        private String student_name;
        @Expose
        private String class_name;
        @Expose
        private int staff_number;

        public int getStaff_number() {
            return staff_number;
        }

        public void setStaff_number(int staff_number) {
            this.staff_number = staff_number;
        }

        public int getSign_in() {
            return sign_in;
        }

        public void setSign_in(int sign_in) {
            this.sign_in = sign_in;
        }

        public String getStudent_name() {
            return student_name;
        }

        public void setStudent_name(String student_name) {
            this.student_name = student_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }
    }
}
