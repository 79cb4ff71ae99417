/*
 * Holds one page of lessons and a paging id. Every lesson field is read-only except type, which
 * has a setter so the list screen can mark rows after loading.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Lessons (curricula) of a guided-study topic; type is set by the list screen. */
public class GuideStudyListModel {
    private int last_id;
    private List<CurriculaEntity> curricula;

    public int getLast_id() { return last_id; }
    public List<CurriculaEntity> getCurricula() { return curricula; }

    public static class CurriculaEntity {
        private int id;
        private int class_id;
        private int number;
        private String title;
        private String post_time;
        private int status;
        private int finish;
        private int correct;
        /**
         * Int flag; 0 when absent.
         */
        private int exist_subject;
        private int question_count;
        /**
         * A ratio with question_count needs floating point and a zero check: 3 / 4 in int
         * arithmetic is 0 while 3.0 / 4 is 0.75, and a lesson with no questions would divide by
         * zero.
         */
        private int right_count;
        /**
         * Starts at 0 and, in this code, changes only through setType.
         */
        private int type;

        public int getId() { return id; }
        public int getClass_id() { return class_id; }
        public int getNumber() { return number; }
        public String getTitle() { return title; }
        public String getPost_time() { return post_time; }
        public int getStatus() { return status; }
        public int getFinish() { return finish; }
        public int getCorrect() { return correct; }
        public int getExist_subject() { return exist_subject; }
        public int getQuestion_count() { return question_count; }
        public int getRight_count() { return right_count; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
    }
}
