/*
 * Holds a parsed summary of one titled assessment: participant counts, the names of students who
 * did and did not take part, score and accuracy figures, and a per-section count list. Gson fills
 * the @Expose fields and the getters read them back. Unlike the list model beside it, neither this
 * class nor its entry class implements Serializable.
 */
package com.elretra.manager.parentmodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ZhaiYaoModel {



    /**
     * Plain int code, not matched against any constants here, so its meaning is set by the JSON
     * producer.
     */
    @Expose
    private int score_mode;
    /**
     * The counts and the two name lists are stored independently, and nothing here checks that
     * total_num or attend_num matches the list sizes.
     */
    @Expose
    private int total_num;
    @Expose
    private int attend_num;
    /**
     * Kept as the text received rather than parsed as a number, unlike total_score, so any
     * formatting such as a percent sign passes through unchanged.
     */
    @Expose
    private String avg_question_accuracy;
    /**
     * A double, so a fractional total such as 87.5 survives, while the average beside it stays
     * text.
     */
    @Expose
    private double total_score;
    @Expose
    private String title;
    /**
     * Null, not empty, when the key is absent.
     */
    @Expose
    private List<ListEntity> list;
    /**
     * Each list is null when its key is missing, so callers must check before iterating or sizing
     * it.
     */
    @Expose
    private List<String> not_attend_student;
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
     * Non-static inner class, so each instance holds a hidden reference to an enclosing
     * ZhaiYaoModel.
     */
    public class ListEntity {

        /**
         * One section label paired with its count; no link to question_num is enforced.
         */
        @Expose
        private String section;
        @Expose
        private int num;

        public void setSection(String section) {
            this.section = section;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getNum() {
            return num;
        }

        public String getSection() {
            return section;
        }
    }
}
