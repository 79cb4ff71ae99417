/*
 * Holds grade entries with their course lists alongside a flat class list, and each entry carries
 * a url string. In both GradeListBean and ClassListBean, type is the one field with a setter, for
 * callers to assign after the data arrives. Grade and class ids are Strings.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class ClassCourse {
    private List<GradeListBean> grade_list;
    private List<ClassListBean> class_list;

    public List<GradeListBean> getGrade_list() { return grade_list; }
    public List<ClassListBean> getClass_list() { return class_list; }

    public static class GradeListBean {
        private String grade_id;
        private String grade_name;
        /**
         * is_leader is a String, not a boolean, so checks must compare its text.
         */
        private String is_leader;
        private String url;
        private int type;
        private List<CourseListBean> course_list;

        public String getGrade_id() { return grade_id; }
        public String getGrade_name() { return grade_name; }
        public String getIs_leader() { return is_leader; }
        public String getUrl() { return url; }
        public void setType(int type) { this.type = type; }
        public List<CourseListBean> getCourse_list() { return course_list; }

        public static class CourseListBean {
            private String course_id;
            private String course_name;

            public String getCourse_id() { return course_id; }
            public String getCourse_name() { return course_name; }
        }
    }

    public static class ClassListBean {
        private String class_id;
        private String class_name;
        private String course_name;
        private String url;
        /**
         * course_id here is an int, while CourseListBean.course_id is a String, so matching the
         * two needs a conversion.
         */
        private int course_id;
        private int type;

        public String getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
        public String getCourse_name() { return course_name; }
        public String getUrl() { return url; }
        public int getCourse_id() { return course_id; }
        public void setType(int type) { this.type = type; }
    }
}
