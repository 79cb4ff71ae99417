package com.elretra.manager.parentmodule.response;

/** A class-circle post, sent as JSON. */
public class DataBean {
    /**
     * Public fields with no accessors. create_time is a String here, not a number.
     */
    public int class_id;
    public String content;
    public String create_time;
    public String[] pictures;
}
