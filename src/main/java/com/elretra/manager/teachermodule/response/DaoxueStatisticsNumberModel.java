/*
 * Maps per-item answer statistics for Gson: each ListEntity carries class-level and grade-level
 * counts for one uuid, plus a breakdown per option in SelectEntity. All three classes implement
 * Serializable, so the whole tree can go through Java serialization. Serializing succeeds only if
 * each List instance held is itself Serializable. No serialVersionUID is declared, so the JVM
 * derives one from the class shape, and adding or removing a field makes older serialized copies
 * unreadable.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class DaoxueStatisticsNumberModel implements Serializable {

    /**
     * No initializer, so this stays null when the response has no list key; callers must check
     * before looping.
     */
    @Expose
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    /**
     * Class and grade counts are separate fields; nothing here derives a rate from them, so any
     * ratio such as class_right_count over class_use_count must guard against a use count of 0.
     */
    public static class ListEntity implements Serializable {
        @Expose
        private String uuid;
        @Expose
        private int class_right_count;
        @Expose
        private int class_use_count;
        @Expose
        private int grade_right_count;
        @Expose
        private int grade_use_count;
        /**
         * Left null when absent, like the outer list.
         */
        @Expose
        private List<SelectEntity> select;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public int getClass_right_count() {
            return class_right_count;
        }

        public void setClass_right_count(int class_right_count) {
            this.class_right_count = class_right_count;
        }

        public int getClass_use_count() {
            return class_use_count;
        }

        public void setClass_use_count(int class_use_count) {
            this.class_use_count = class_use_count;
        }

        public int getGrade_right_count() {
            return grade_right_count;
        }

        public void setGrade_right_count(int grade_right_count) {
            this.grade_right_count = grade_right_count;
        }

        public int getGrade_use_count() {
            return grade_use_count;
        }

        public void setGrade_use_count(int grade_use_count) {
            this.grade_use_count = grade_use_count;
        }

        public List<SelectEntity> getSelect() {
            return select;
        }

        public void setSelect(List<SelectEntity> select) {
            this.select = select;
        }

        /**
         * One option row with its class and grade counts and an int is_right flag; the flag is
         * stored as received and not checked against the counts.
         */
        public static class SelectEntity implements Serializable {
            @Expose
            private String option;
            @Expose
            private int class_count;
            @Expose
            private int grade_count;
            @Expose
            private int is_right;

            /**
             * The only constructor, so there is no no-argument constructor; Gson then creates
             * instances without calling it, so JSON-built objects get values only from the JSON.
             */
            public SelectEntity(String option, int class_count, int grade_count, int is_right) {
                this.option = option;
                this.class_count = class_count;
                this.grade_count = grade_count;
                this.is_right = is_right;
            }

            public String getOption() {
                return option;
            }

            public void setOption(String option) {
                this.option = option;
            }

            public int getClass_count() {
                return class_count;
            }

            public void setClass_count(int class_count) {
                this.class_count = class_count;
            }

            public int getGrade_count() {
                return grade_count;
            }

            public void setGrade_count(int grade_count) {
                this.grade_count = grade_count;
            }

            public int getIs_right() {
                return is_right;
            }

            public void setIs_right(int is_right) {
                this.is_right = is_right;
            }
        }
    }
}
