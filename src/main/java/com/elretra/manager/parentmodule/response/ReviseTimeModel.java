/*
 * One time-range option whose id and label are fixed by the constructor. Only isSelect can change,
 * and setting it on one option does not clear the others.
 */
package com.elretra.manager.parentmodule.response;

/** A time-range option of the wrong-question revision. */
public class ReviseTimeModel {
    private int id;
    private String time;
    private int isSelect;

    public ReviseTimeModel(int id, String time, int isSelect) {
        this.id = id;
        this.time = time;
        this.isSelect = isSelect;
    }

    public int getId() { return id; }
    public String getTime() { return time; }
    public int getIsSelect() { return isSelect; }
    public void setIsSelect(int isSelect) { this.isSelect = isSelect; }
}
