/*
 * Mutable, Serializable form data: id, title, res_hash, an answer_show flag, a start and end Date,
 * answer and question image lists and attachment entries, each set through setters. ImgEntity
 * describes one image by url, size, path and type and is Serializable so it can be serialized
 * along with the model.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LianxiPublishModel implements Serializable {
    private String id;
    private String title;
    private String res_hash;
    private int answer_show;
    /**
     * getStartDate and getEndDate return the stored Date objects themselves, and the setters keep
     * the caller's objects, so mutating a Date elsewhere changes this model.
     */
    private Date startDate;
    private Date endDate;
    private List<ImgEntity> answerImgs;
    private List<ImgEntity> questionImgs;
    /**
     * Attachment entries reuse JiaXiaoDetailsModel.AttachmentEntity rather than a type of this
     * file.
     */
    private List<JiaXiaoDetailsModel.AttachmentEntity> attachment;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setRes_hash(String res_hash) { this.res_hash = res_hash; }
    public int getAnswer_show() { return answer_show; }
    public void setAnswer_show(int answer_show) { this.answer_show = answer_show; }
    public Date getStartDate() { return startDate; }
    public void setStartDate(Date startDate) { this.startDate = startDate; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public List<ImgEntity> getAnswerImgs() { return answerImgs; }
    public void setAnswerImgs(List<ImgEntity> answerImgs) { this.answerImgs = answerImgs; }
    public List<ImgEntity> getQuestionImgs() { return questionImgs; }
    public void setQuestionImgs(List<ImgEntity> questionImgs) { this.questionImgs = questionImgs; }
    public List<JiaXiaoDetailsModel.AttachmentEntity> getAttachment() { return attachment; }
    public void setAttachment(List<JiaXiaoDetailsModel.AttachmentEntity> attachment) { this.attachment = attachment; }

    public static class ImgEntity implements Serializable {
        private String url;
        private String size;
        private String path;
        /**
         * type is a plain int with no range check; an ImgEntity from the no-arg constructor
         * reports 0.
         */
        private int type;

        /**
         * Leaves every string null and type 0, for filling through setters.
         */
        public ImgEntity() {
        }

        public ImgEntity(String url, String size, String path, int type) {
            this.url = url;
            this.size = size;
            this.path = path;
            this.type = type;
        }

        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        public void setSize(String size) { this.size = size; }
        public String getPath() { return path; }
        public void setPath(String path) { this.path = path; }
        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
    }
}
