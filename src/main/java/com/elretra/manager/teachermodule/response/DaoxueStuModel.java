/*
 * Maps a student list for Gson, one ListEntity per student with an id, sequence number, name and
 * two counts.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DaoxueStuModel {

    /**
     * Gson matches the JSON key student, the field name, even though the accessors are called
     * getList and setList; renaming the field changes which key is read.
     */
    @Expose
    private List<ListEntity> student;

    public List<ListEntity> getList() {
        return student;
    }

    public void setList(List<ListEntity> student) {
        this.student = student;
    }

    public static class ListEntity {
        @Expose
        private int id;
        @Expose
        private String sequence_no;
        @Expose
        private String name;
        /**
         * finish_count and curricula_count are stored separately; nothing here checks that the
         * first is not above the second, or divides them.
         */
        @Expose
        private int finish_count;
        @Expose
        private int curricula_count;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSequence_no() {
            return sequence_no;
        }

        public void setSequence_no(String sequence_no) {
            this.sequence_no = sequence_no;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getFinish_count() {
            return finish_count;
        }

        public void setFinish_count(int finish_count) {
            this.finish_count = finish_count;
        }

        public int getCurricula_count() {
            return curricula_count;
        }

        public void setCurricula_count(int curricula_count) {
            this.curricula_count = curricula_count;
        }
    }
}
