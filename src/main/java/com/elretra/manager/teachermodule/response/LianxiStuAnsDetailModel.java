/*
 * Describes one student's answers in two parts. objective holds one ObjectiveEntity per type_id,
 * each with per-item details and an error list. subject holds answer images, corrected images,
 * errors and number-to-uuid pairs. ErrorEntity is shared by both parts and is the only class here
 * with setters, so its answer, number, uuid and color can change after loading while every other
 * value stays read-only.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class LianxiStuAnsDetailModel {
    /**
     * Both are plain int flags that default to 0, and nothing here limits their values.
     */
    private int if_read;
    private int status;
    private List<ObjectiveEntity> objective;
    private SubjectEntity subject;

    public int getIf_read() { return if_read; }
    public int getStatus() { return status; }
    public List<ObjectiveEntity> getObjective() { return objective; }
    public SubjectEntity getSubject() { return subject; }

    /**
     * error and details are separate lists. The number and uuid fields they share are the only
     * keys that can line up an error entry with its detail.
     */
    public static class ObjectiveEntity {
        private int type_id;
        private List<ErrorEntity> error;
        private List<DetailsEntity> details;

        public int getType_id() { return type_id; }
        public List<ErrorEntity> getError() { return error; }
        public List<DetailsEntity> getDetails() { return details; }

        public static class ErrorEntity {
            private String answer;
            private String number;
            private String uuid;
            private int color;

            public String getAnswer() { return answer; }
            public void setAnswer(String answer) { this.answer = answer; }
            public String getNumber() { return number; }
            public void setNumber(String number) { this.number = number; }
            public String getUuid() { return uuid; }
            public void setUuid(String uuid) { this.uuid = uuid; }
            public int getColor() { return color; }
            public void setColor(int color) { this.color = color; }
        }

        public static class DetailsEntity {
            private String answer;
            private String correct;
            private String number;
            private String uuid;
            /**
             * Two independent int flags, and nothing here keeps them in step.
             */
            private int if_right;
            private int correct_if_right;

            public String getAnswer() { return answer; }
            public String getCorrect() { return correct; }
            public String getNumber() { return number; }
            public String getUuid() { return uuid; }
            public int getIf_right() { return if_right; }
            public int getCorrect_if_right() { return correct_if_right; }
        }
    }

    public static class SubjectEntity {
        private List<PicEntity> answer;
        private List<PicEntity> correct;
        /**
         * Reuses ObjectiveEntity.ErrorEntity, so error entries have the same shape in both parts.
         */
        private List<ObjectiveEntity.ErrorEntity> error;
        private List<DetailsUuidEntity> details_uuid;

        public List<PicEntity> getAnswer() { return answer; }
        public List<PicEntity> getCorrect() { return correct; }
        public List<ObjectiveEntity.ErrorEntity> getError() { return error; }
        public List<DetailsUuidEntity> getDetails_uuid() { return details_uuid; }

        /**
         * Each picture has original and postil strings plus an int type. It has the same string
         * pair as AnswerEntity in LianxiStudentAnswerResultModel, which has no type field.
         */
        public static class PicEntity {
            private String original;
            private String postil;
            private int type;

            public String getOriginal() { return original; }
            public String getPostil() { return postil; }
            public int getType() { return type; }
        }

        /**
         * Pairs a number with a uuid, the same two keys that ErrorEntity and DetailsEntity carry.
         */
        public static class DetailsUuidEntity {
            private String number;
            private String uuid;

            public String getNumber() { return number; }
            public String getUuid() { return uuid; }
        }
    }
}
