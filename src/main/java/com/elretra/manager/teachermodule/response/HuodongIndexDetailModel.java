/*
 * Maps the detail of a single activity for Gson, as strings and int flags with plain accessors,
 * and implements Serializable so the whole object can be passed through Java serialization.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HuodongIndexDetailModel implements Serializable {
    /**
     * Fixed at 1L, so serialized copies stay readable after compatible field changes; changing
     * this value makes earlier copies fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * title : 好好学习
     * target : 大家都来
     * type_name : 暑期夏令营
     * subclass_name : 从前
     * start_end_time : 3日（周四）
     * exist_vote : 0
     * object : 周六
     * finish : 0
     * is_read : 0
     */

    @Expose
    private String title;
    @Expose
    private String target;
    @Expose
    private String type_name;
    @Expose
    private String subclass_name;
    /**
     * Kept as the already formatted text from the response; no date is parsed from it here.
     */
    @Expose
    private String start_end_time;
    /**
     * exist_vote, finish and is_read are stored as plain ints, and no code here limits them to 0
     * or 1 or reads them as booleans.
     */
    @Expose
    private int exist_vote;
    @Expose
    private String object;
    @Expose
    private int finish;
    @Expose
    private int is_read;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setSubclass_name(String subclass_name) {
        this.subclass_name = subclass_name;
    }

    public void setStart_end_time(String start_end_time) {
        this.start_end_time = start_end_time;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    public String getType_name() {
        return type_name;
    }

    public String getSubclass_name() {
        return subclass_name;
    }

    public String getStart_end_time() {
        return start_end_time;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public String getObject() {
        return object;
    }

    public int getFinish() {
        return finish;
    }

    public int getIs_read() {
        return is_read;
    }
}
