/*
 * Carries one detail record read from a JSON response: a content string, a thum string, counts
 * named comment_num and zan_num, several int flags, an aid and a questionnaire id with start and
 * end times. Every instance field is marked @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation still reads and writes all of them, each under the JSON key
 * equal to its field name by default.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class XiaoNeiIndexDetailsModel implements Serializable {
    /**
     * Fixed at 1 so a stored instance keeps loading after changes that leave the fields
     * compatible; without it the JVM derives the value from the class shape, and edits to the
     * class can change it and break reading older serialized data.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    private String thum;
    @Expose
    private String content;
    @Expose
    private int exist_voice;
    @Expose
    private int exist_vote;
    @Expose
    private int questionnaire_id;
    /**
     * Both times are longs, unlike the int fields; no unit is fixed here, so a caller converting
     * them must use the unit the response uses.
     */
    @Expose
    private long questionnaire_start_time;
    @Expose
    private long questionnaire_end_time;
    @Expose
    private String object;
    @Expose
    private int is_read;
    @Expose
    private int comment_num;
    @Expose
    private int zan_num;
    @Expose
    private int aid;

    public int getQuestionnaire_id() {
        return questionnaire_id;
    }

    public void setQuestionnaire_id(int questionnaire_id) {
        this.questionnaire_id = questionnaire_id;
    }

    public long getQuestionnaire_start_time() {
        return questionnaire_start_time;
    }

    public void setQuestionnaire_start_time(long questionnaire_start_time) {
        this.questionnaire_start_time = questionnaire_start_time;
    }

    public long getQuestionnaire_end_time() {
        return questionnaire_end_time;
    }

    public void setQuestionnaire_end_time(long questionnaire_end_time) {
        this.questionnaire_end_time = questionnaire_end_time;
    }

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public void setThum(String thum) {
        this.thum = thum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExist_voice(int exist_voice) {
        this.exist_voice = exist_voice;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getThum() {
        return thum;
    }

    public String getContent() {
        return content;
    }

    public int getExist_voice() {
        return exist_voice;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public String getObject() {
        return object;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }
}
