/*
 * Holder for one notice's flat fields and four nested lists of pictures, attachments, voices and
 * links. Only the like count, like status, comment flag and each voice's playing flag have
 * setters, so these are the only values the code can change after loading.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** A home-school notice with its pictures, attachments, voices, links, likes and questionnaire. */
public class AnnDetailsModel {
    private int aid;
    private String teacher_name;
    private int sex;
    private String avatar;
    private long create_time;
    private String content;
    /**
     * The like count and status have setters so that a like or unlike can update them in place
     * without loading the notice again.
     */
    private int dz_num;
    private int dz_status;
    private int dz_permit;
    private int pl_num;
    /**
     * Has a setter but no getter here, so nothing in this class reads it back.
     */
    private int is_comment;
    private int exist_comment;
    private int exist_vote;
    /**
     * A notice carries at most one questionnaire, as flat fields rather than a nested object.
     */
    private int questionnaire_id;
    private String questionnaire_title;
    private String questionnaire_key_note;
    private int questionnaire_attend;
    private String questionnaire_url;
    /**
     * A list that was never set is null, not empty, so check for null before iterating.
     */
    private List<PictureEntity> picture;
    private List<AttachmentEntity> attachment;
    private List<VoiceEntity> voice;
    private List<External_Link> external_link;

    public int getAid() { return aid; }
    public String getTeacher_name() { return teacher_name; }
    public int getSex() { return sex; }
    public String getAvatar() { return avatar; }
    public long getCreate_time() { return create_time; }
    public String getContent() { return content; }
    public int getDz_num() { return dz_num; }
    public void setDz_num(int dz_num) { this.dz_num = dz_num; }
    public int getDz_status() { return dz_status; }
    public void setDz_status(int dz_status) { this.dz_status = dz_status; }
    public int getDz_permit() { return dz_permit; }
    public int getPl_num() { return pl_num; }
    public void setIs_comment(int is_comment) { this.is_comment = is_comment; }
    public int getExist_comment() { return exist_comment; }
    public int getExist_vote() { return exist_vote; }
    public int getQuestionnaire_id() { return questionnaire_id; }
    public String getQuestionnaire_title() { return questionnaire_title; }
    public String getQuestionnaire_key_note() { return questionnaire_key_note; }
    public int getQuestionnaire_attend() { return questionnaire_attend; }
    public String getQuestionnaire_url() { return questionnaire_url; }
    public List<PictureEntity> getPicture() { return picture; }
    public List<AttachmentEntity> getAttachment() { return attachment; }
    public List<VoiceEntity> getVoice() { return voice; }
    public List<External_Link> getExternal_link() { return external_link; }

    public static class PictureEntity {
        private String address;

        public String getAddress() { return address; }
    }

    public static class AttachmentEntity {
        /**
         * All four attachment fields are strings, size and type included, so any number in them
         * must be parsed by the caller.
         */
        private String address;
        private String fname;
        private String ftype;
        private String fsize;

        public String getAddress() { return address; }
        public String getFname() { return fname; }
        public String getFtype() { return ftype; }
        public String getFsize() { return fsize; }
    }

    public static class VoiceEntity {
        private String address;
        private int time;
        /**
         * Each clip has its own flag, so setting one to playing does not clear the others; that
         * has to be done clip by clip.
         */
        private boolean playing;

        public String getAddress() { return address; }
        public int getTime() { return time; }
        public boolean getPlaying() { return playing; }
        public void setPlaying(boolean playing) { this.playing = playing; }
    }

    /**
     * One outside link: a title shown to the reader and the address it points to.
     */
    public static class External_Link {
        private String title;
        private String link;

        public String getTitle() { return title; }
        public String getLink() { return link; }
    }
}
