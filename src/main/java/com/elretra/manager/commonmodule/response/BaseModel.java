/*
 * Generic envelope for server replies: status and msg describe the outcome, and data carries the
 * typed payload, for example BaseModel<CourseModel>. Fields are marked @Expose, so a Gson instance
 * built with excludeFieldsWithoutExposeAnnotation still reads and writes them.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 服务器返回的外层数据 {"status","msg","data"}
 */
public class BaseModel<T> implements Serializable {
    @Expose
    private int status;
    @Expose
    private String msg;
    @Expose
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Includes data through its own toString, so nested models print only as well as they
        // define it.
        return "BaseModel{status=" + status + ", msg='" + msg + "', data=" + data + "}";
    }
}
