/*
 * Maps a school-information response through Gson. Top-level school values sit beside grade_list,
 * whose GradeListEntity entries each hold a class_list of ClassListEntity, and activity_category,
 * a list of ActivityCategoryEntity. details reuses PersonalModel.DetailsEntity, so the same nested
 * parsing applies. GradeListEntity.isSelected and ActivityCategoryEntity.isCheck lack @Expose, so
 * a Gson built to exclude unannotated fields neither reads nor writes them, and they change only
 * through their setters or the constructor. student_no and details have getters but no setters, so
 * only deserialization or reflection fills them.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * 学校信息
 */
public class SchoolInfoModel implements Serializable {

    @Expose
    private String school_code;
    @Expose
    private String school_name;
    /**
     * Raw int from term_id; 0 when the key is absent.
     */
    @Expose
    private int term_id;
    @Expose
    private int stage;
    @Expose
    private String im_url;
    @Expose
    private String im_server;
    /**
     * Null, not empty, when grade_list is missing; entries keep the order of the JSON array.
     */
    @Expose
    private List<GradeListEntity> grade_list;
    @Expose
    private List<ActivityCategoryEntity> activity_category;

    @Expose
    private String student_no;
    @Expose
    private PersonalModel.DetailsEntity details;

    public PersonalModel.DetailsEntity getDetails() {
        return details;
    }

    public String getStudent_no() {
        return student_no;
    }

    public String getIm_url() {
        return im_url;
    }

    public void setIm_url(String im_url) {
        this.im_url = im_url;
    }

    public String getIm_server() {
        return im_server;
    }

    public void setIm_server(String im_server) {
        this.im_server = im_server;
    }

    public void setSchool_code(String school_code) {
        this.school_code = school_code;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setTerm_id(int term_id) {
        this.term_id = term_id;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setGrade_list(List<GradeListEntity> grade_list) {
        this.grade_list = grade_list;
    }

    public void setActivity_category(List<ActivityCategoryEntity> activity_category) {
        this.activity_category = activity_category;
    }

    public String getSchool_code() {
        return school_code;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getTerm_id() {
        return term_id;
    }

    public int getStage() {
        return stage;
    }

    public List<GradeListEntity> getGrade_list() {
        return grade_list;
    }

    public List<ActivityCategoryEntity> getActivity_category() {
        return activity_category;
    }

    public static class GradeListEntity implements Serializable {


        private boolean isSelected;


        public boolean isSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        @Expose
        private int grade_id;
        @Expose
        private String grade_name;
        /**
         * The classes of this grade, each a ClassListEntity; null when class_list is absent.
         */
        @Expose
        private List<ClassListEntity> class_list;

        public void setGrade_id(int grade_id) {
            this.grade_id = grade_id;
        }

        public void setGrade_name(String grade_name) {
            this.grade_name = grade_name;
        }

        public void setClass_list(List<ClassListEntity> class_list) {
            this.class_list = class_list;
        }

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public List<ClassListEntity> getClass_list() {
            return class_list;
        }

        /**
         * Id and name of one class inside a grade; the int id stays 0 and the name stays null when
         * their keys are missing.
         */
        public static class ClassListEntity implements Serializable {

            @Expose
            private int class_id;
            @Expose
            private String class_name;

            public void setClass_id(int class_id) {
                this.class_id = class_id;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public int getClass_id() {
                return class_id;
            }

            public String getClass_name() {
                return class_name;
            }
        }
    }

    /**
     * One activity category: id, type and name come from JSON, while isCheck is set only by the
     * constructor or by setCheck.
     */
    public static class ActivityCategoryEntity implements Serializable {

        @Expose
        private int id;
        @Expose
        private int type;
        @Expose
        private String name;

        /**
         * Builds an entry in code; for example, new ActivityCategoryEntity(0, 1, "a", true) gives
         * id 0, type 1, name "a" and a checked flag, and no argument is checked. Because this is
         * the only constructor, Gson has no no-argument one to call and creates parsed entries
         * without running it, which leaves isCheck false.
         */
        public ActivityCategoryEntity(int id, int type, String name, boolean isCheck) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.isCheck = isCheck;
        }

        /**
         * Not exposed to Gson, so it holds only what the constructor or setCheck put in.
         */
        private boolean isCheck;


        public void setId(int id) {
            this.id = id;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public boolean isCheck() {
            return isCheck;
        }

        /**
         * The parameter is named check, not isCheck, so the plain assignment needs no this
         * qualifier.
         */
        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
