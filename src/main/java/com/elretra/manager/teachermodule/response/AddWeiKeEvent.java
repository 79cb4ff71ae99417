/*
 * Holds the inputs for adding an item as public fields, all set once by the constructor and never
 * checked; the attachment entries use the element type nested in JiaXiaoPublishModel.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class AddWeiKeEvent {
    /**
     * Copies each argument into its field unchanged, so the attachments list is shared with the
     * caller and any later change to that list shows here too.
     */
    public AddWeiKeEvent(int from_type, String number, String course_id, String uuid, String class_id, String grade_id, List<JiaXiaoPublishModel.AttachmentEntity> attachments, String mExerciseID) {
        this.from_type = from_type;
        this.number = number;
        this.course_id = course_id;
        this.uuid = uuid;
        this.class_id = class_id;
        this.grade_id = grade_id;
        this.attachments = attachments;
        this.mExerciseID = mExerciseID;
    }

    public String number;
    public String course_id;
    public String uuid;
    public String class_id;
    public String grade_id;
    public String mExerciseID;
    public int from_type;//0:年级作业;1:班级作业;2:添加至旧版课程

    public List<JiaXiaoPublishModel.AttachmentEntity> attachments;
}
