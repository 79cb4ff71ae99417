/*
 * Holds a named result with two lists: per-course average scores keyed by id, and per-paper
 * entries carrying an average score, name, paper_mode, total_num and name/num pairs. Every class
 * is Serializable and read-only through getters.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class IndexKaoShiDetailModel implements Serializable {
    private String name;
    private String type_name;
    private String object;
    private List<AllCourseGradeAvgScoreEntity> all_course_grade_avg_score;
    private List<CoursePaperEntity> course_paper;

    public String getName() { return name; }
    public String getType_name() { return type_name; }
    public String getObject() { return object; }
    public List<AllCourseGradeAvgScoreEntity> getAll_course_grade_avg_score() { return all_course_grade_avg_score; }
    public List<CoursePaperEntity> getCourse_paper() { return course_paper; }

    public static class AllCourseGradeAvgScoreEntity implements Serializable {
        private int id;
        private String score;

        public int getId() { return id; }
        public String getScore() { return score; }
    }

    public static class CoursePaperEntity implements Serializable {
        private String avg_score;
        private String name;
        private int paper_mode;
        private int total_num;
        private List<DescribeEntity> describe;

        /**
         * Collapses paper_mode to two values for ordering. Mode 0 stays 0, and any other value,
         * such as 2 or -1, becomes 1, so sorting ascending on this key puts mode-0 papers before
         * all others.
         */
        public int getSortPaperMode() { return paper_mode == 0 ? 0 : 1; }

        public String getAvg_score() { return avg_score; }
        public String getName() { return name; }
        public int getPaper_mode() { return paper_mode; }
        public int getTotal_num() { return total_num; }
        public List<DescribeEntity> getDescribe() { return describe; }

        public static class DescribeEntity implements Serializable {
            private String name;
            private String num;

            public String getName() { return name; }
            public String getNum() { return num; }
        }
    }
}
