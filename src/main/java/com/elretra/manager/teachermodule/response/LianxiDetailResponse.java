/*
 * Describes one record in detail: flags and counts as ints, names and content as strings, a start
 * and end time, an ObjectBean tree of grades, classes and groups, and a list of ResourceBean
 * files. Every type here implements Serializable, so the whole response can pass through Java
 * serialization as long as the list objects it holds are serializable too. Apart from DetailsBean,
 * fields are read-only through getters.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.List;

public class LianxiDetailResponse implements Serializable {
    /**
     * The int fields from allow_edit to type have no range checks here; a field never assigned
     * reads as 0, which cannot be told apart from an explicit 0.
     */
    private int allow_edit;
    private int answer_show;
    private int course_id;
    private int group_id;
    private int have_stem;
    private int push_type;
    private int question_num;
    private int score;
    private int status;
    private int type;
    private List<String> answer;
    private String content;
    private String course_name;
    private String grade_name;
    private String object_name;
    private String push_date;
    private String teacher_name;
    /**
     * Times are kept as long; casting them to int would truncate any value above 2,147,483,647.
     */
    private long start_time;
    private long end_time;
    /**
     * object and resource read null when never assigned, so check them before walking into their
     * lists.
     */
    private ObjectBean object;
    private List<ResourceBean> resource;

    public int getAllow_edit() { return allow_edit; }
    public int getAnswer_show() { return answer_show; }
    public int getCourse_id() { return course_id; }
    public int getGroup_id() { return group_id; }
    public int getHave_stem() { return have_stem; }
    public int getPush_type() { return push_type; }
    public int getQuestion_num() { return question_num; }
    public int getScore() { return score; }
    public int getStatus() { return status; }
    public int getType() { return type; }
    public List<String> getAnswer() { return answer; }
    public String getContent() { return content; }
    public String getCourse_name() { return course_name; }
    public String getGrade_name() { return grade_name; }
    public String getObject_name() { return object_name; }
    public String getPush_date() { return push_date; }
    public String getTeacher_name() { return teacher_name; }
    public long getStart_time() { return start_time; }
    public long getEnd_time() { return end_time; }
    public ObjectBean getObject() { return object; }
    public List<ResourceBean> getResource() { return resource; }

    public static class ObjectBean implements Serializable {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean implements Serializable {
            private int grade_id;
            private String grade_name;
            private List<ClassListBean> class_list;

            public int getGrade_id() { return grade_id; }
            public String getGrade_name() { return grade_name; }
            public List<ClassListBean> getClass_list() { return class_list; }

            /**
             * Each class node holds its groups; DetailsBean below is a separate mutable type
             * declared in this scope.
             */
            public static class ClassListBean implements Serializable {
                private int class_id;
                private String class_name;
                private List<GroupListBean> group_list;

                public int getClass_id() { return class_id; }
                public String getClass_name() { return class_name; }
                public List<GroupListBean> getGroup_list() { return group_list; }

                /**
                 * Only mutable type in this file: name, count and status all have setters, the
                 * constructors differ in what they set, and count is set only through setCount.
                 */
                public static class DetailsBean implements Serializable {
                    private String name;
                    private int count;
                    private int status;

                    /**
                     * Leaves name null, count 0 and status 0.
                     */
                    public DetailsBean() {
                    }

                    /**
                     * Sets name only; count and status stay 0.
                     */
                    public DetailsBean(String name) {
                        this.name = name;
                    }

                    /**
                     * Sets name and status; count stays 0 until setCount is called, e.g. new
                     * DetailsBean("A", 2) gives count 0 and status 2.
                     */
                    public DetailsBean(String name, int status) {
                        this.name = name;
                        this.status = status;
                    }

                    public String getName() { return name; }
                    public void setName(String name) { this.name = name; }
                    public int getCount() { return count; }
                    public void setCount(int count) { this.count = count; }
                    public int getStatus() { return status; }
                    public void setStatus(int status) { this.status = status; }
                }

                public static class GroupListBean implements Serializable {
                    private int class_group_id;
                    private String class_group_name;

                    public int getClass_group_id() { return class_group_id; }
                    public String getClass_group_name() { return class_group_name; }
                }
            }
        }
    }

    /**
     * One attached file: key, type, sha1 and title as strings, size and m3u8 as ints.
     */
    public static class ResourceBean implements Serializable {
        private String file_key;
        private String file_type;
        private String sha1;
        private String title;
        /**
         * file_size is an int, so it tops out at 2,147,483,647.
         */
        private int file_size;
        private int m3u8;

        public String getFile_key() { return file_key; }
        public String getFile_type() { return file_type; }
        public String getSha1() { return sha1; }
        public String getTitle() { return title; }
        public int getFile_size() { return file_size; }
        public int getM3u8() { return m3u8; }
    }
}
