/*
 * Holds a score_mode int and a list of ListEntity rows, each with score and full_score as doubles,
 * attend, right_num and total_num as ints, a name, a sequence_no string and an int student_id. All
 * fields carry @Expose, so a Gson set to skip unannotated fields still maps them. Setters come
 * before getters and none checks its input.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class StuWebModel {

    @Expose
    private int score_mode;
    /**
     * Null when the JSON lacks a list key and empty for an empty array, so check both before
     * iterating.
     */
    @Expose
    private List<ListEntity> list;

    public void setScore_mode(int score_mode) {
        this.score_mode = score_mode;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getScore_mode() {
        return score_mode;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Non-static inner class: code creating rows directly needs an enclosing instance, as
     * stuWebModel.new ListEntity(), unlike the static nested entries in sibling models.
     */
    public class ListEntity {

        /**
         * score and full_score are doubles, so 45 / 60 gives 0.75, while right_num / total_num as
         * ints gives 0 for 3 / 4 unless cast, and throws ArithmeticException when total_num is 0.
         */
        @Expose
        private double score;
        @Expose
        private double full_score;
        @Expose
        private int attend;
        @Expose
        private int right_num;
        @Expose
        private int total_num;
        @Expose
        private String name;
        @Expose
        private String sequence_no;
        @Expose
        private int student_id;

        public void setScore(double score) {
            this.score = score;
        }

        public void setFull_score(double full_score) {
            this.full_score = full_score;
        }

        public void setAttend(int attend) {
            this.attend = attend;
        }

        public void setRight_num(int right_num) {
            this.right_num = right_num;
        }

        public void setTotal_num(int total_num) {
            this.total_num = total_num;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public void setStudent_id(int student_id) {
            this.student_id = student_id;
        }

        public double getScore() {
            return score;
        }

        public double getFull_score() {
            return full_score;
        }

        public int getAttend() {
            return attend;
        }

        public int getRight_num() {
            return right_num;
        }

        public int getTotal_num() {
            return total_num;
        }

        public String getName() {
            return name;
        }

        public String getSequence_no() {
            return sequence_no;
        }

        public int getStudent_id() {
            return student_id;
        }
    }
}
