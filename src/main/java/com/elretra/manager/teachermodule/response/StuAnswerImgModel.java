/*
 * Pairs two picture strings, both @Expose so Gson maps them, and is Serializable so it can pass
 * through Java serialization; each stays null when the JSON omits it.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StuAnswerImgModel implements Serializable {

    @Expose
    private String subject_answer_pic;             // 学生答案的图片
    @Expose
    private String postil_pic;                         // 批注的图片

    public String getSubject_answer_pic() {
        return subject_answer_pic;
    }

    public void setSubject_answer_pic(String subject_answer_pic) {
        this.subject_answer_pic = subject_answer_pic;
    }

    public String getPostil_pic() {
        return postil_pic;
    }

    public void setPostil_pic(String postil_pic) {
        this.postil_pic = postil_pic;
    }
}
