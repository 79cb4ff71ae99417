/*
 * Maps one summary response: a title, a score_mode code, totals for students and questions, lists
 * of attending and non-attending student strings, average score and accuracy as strings, a
 * total_score double, and a list of ListEntity rows each pairing a num with a section string.
 * Every field is @Expose and bound by Gson under its own name.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ZhaiYaoModel {

    @Expose
    private List<ListEntity> list;
    @Expose
    private int score_mode;
    /**
     * total_num and attend_num are both copied from the response; nothing here checks that
     * attend_num equals the size of attend_student or that the two student lists add up to
     * total_num.
     */
    @Expose
    private int total_num;
    @Expose
    private int attend_num;
    @Expose
    private List<String> not_attend_student;
    /**
     * The averages are strings while total_score is a double, so comparing an average with the
     * total needs a parse first, for example Double.parseDouble(avg_score).
     */
    @Expose
    private String avg_question_accuracy;
    @Expose
    private double total_score;
    @Expose
    private String title;
    @Expose
    private List<String> attend_student;
    @Expose
    private String avg_score;
    @Expose
    private int question_num;

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public void setAttend_num(int attend_num) {
        this.attend_num = attend_num;
    }

    public void setNot_attend_student(List<String> not_attend_student) {
        this.not_attend_student = not_attend_student;
    }

    public void setAvg_question_accuracy(String avg_question_accuracy) {
        this.avg_question_accuracy = avg_question_accuracy;
    }

    public void setTotal_score(double total_score) {
        this.total_score = total_score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public void setAttend_student(List<String> attend_student) {
        this.attend_student = attend_student;
    }

    public void setAvg_score(String avg_score) {
        this.avg_score = avg_score;
    }

    public void setQuestion_num(int question_num) {
        this.question_num = question_num;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public int getTotal_num() {
        return total_num;
    }

    public int getAttend_num() {
        return attend_num;
    }

    public List<String> getNot_attend_student() {
        return not_attend_student;
    }

    public String getAvg_question_accuracy() {
        return avg_question_accuracy;
    }

    public double getTotal_score() {
        return total_score;
    }

    public String getTitle() {
        return title;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public List<String> getAttend_student() {
        return attend_student;
    }

    public String getAvg_score() {
        return avg_score;
    }

    public int getQuestion_num() {
        return question_num;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing ZhaiYaoModel,
     * and code outside must create one as model.new ListEntity().
     */
    public class ListEntity {
        @Expose
        private int num;
        @Expose
        private String section;

        public void setNum(int num) {
            this.num = num;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public int getNum() {
            return num;
        }

        public String getSection() {
            return section;
        }
    }
}
