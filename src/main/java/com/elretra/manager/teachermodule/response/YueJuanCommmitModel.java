/*
 * Holds the single is_completed value read from a JSON response, kept as an int code rather than a
 * boolean.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class YueJuanCommmitModel implements Serializable {
    @Expose
    private int is_completed;

    public int getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(int is_completed) {
        this.is_completed = is_completed;
    }
}
