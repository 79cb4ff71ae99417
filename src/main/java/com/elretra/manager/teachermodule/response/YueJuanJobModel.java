/*
 * Maps one marking job response: the exam paper name, a count, a student_hash string, the int
 * flags exist_last, exist_next, is_read and have_read, and a list of ListBean questions. Each
 * ListBean holds a number, a question_type code, score strings and a marking_count, plus a list of
 * ChildBean sub-entries with their own number and scores. The outer class and both nested classes
 * implement Serializable, so a whole job with its nested lists can go through Java serialization
 * as long as the list implementations are serializable too.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class YueJuanJobModel implements Serializable {

    @Expose
    private String exam_paper_name;
    @Expose
    private int count;
    /**
     * Kept as an opaque string; nothing here parses or checks it.
     */
    @Expose
    private String student_hash;
    /**
     * These flags are ints, not booleans, so callers compare them with the numeric codes the
     * response sends.
     */
    @Expose
    private int exist_last;
    @Expose
    private int exist_next;
    @Expose
    private int is_read;
    @Expose
    private int have_read;

    @Expose
    private List<ListBean> list;

    public String getExam_paper_name() {
        return exam_paper_name;
    }

    public void setExam_paper_name(String exam_paper_name) {
        this.exam_paper_name = exam_paper_name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getStudent_hash() {
        return student_hash;
    }

    public void setStudent_hash(String student_hash) {
        this.student_hash = student_hash;
    }

    public int getExist_last() {
        return exist_last;
    }

    public void setExist_last(int exist_last) {
        this.exist_last = exist_last;
    }

    public int getExist_next() {
        return exist_next;
    }

    public void setExist_next(int exist_next) {
        this.exist_next = exist_next;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getHave_read() {
        return have_read;
    }

    public void setHave_read(int have_read) {
        this.have_read = have_read;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements Serializable {
        @Expose
        private String number;
        @Expose
        private int question_type;
        /**
         * Scores arrive as strings, so a caller doing arithmetic must parse them and handle text
         * that is not a number; score and student_score are never compared here.
         */
        @Expose
        private String score;
        @Expose
        private String student_score;
        @Expose
        private int marking_count;

        /**
         * Null when the JSON has no child key, since Gson leaves absent fields unset.
         */
        @Expose
        private List<ChildBean> child;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getQuestion_type() {
            return question_type;
        }

        public void setQuestion_type(int question_type) {
            this.question_type = question_type;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getStudent_score() {
            return student_score;
        }

        public void setStudent_score(String student_score) {
            this.student_score = student_score;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public void setMarking_count(int marking_count) {
            this.marking_count = marking_count;
        }

        public List<ChildBean> getChild() {
            return child;
        }

        public void setChild(List<ChildBean> child) {
            this.child = child;
        }

        public static class ChildBean implements Serializable {
            @Expose
            private String number;
            @Expose
            private String score;
            @Expose
            private String student_score;
            private int mode;

            public int getMode() {
                return mode;
            }

            public void setMode(int mode) {
                this.mode = mode;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

            public String getStudent_score() {
                return student_score;
            }

            public void setStudent_score(String student_score) {
                this.student_score = student_score;
            }
        }
    }
}
