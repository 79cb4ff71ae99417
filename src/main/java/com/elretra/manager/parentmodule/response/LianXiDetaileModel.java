/*
 * Holds an exercise's settings and state as read-only fields. The class is Serializable, and
 * answer is declared as an ArrayList, which is itself Serializable, so the whole model can be
 * serialized.
 */
package com.elretra.manager.parentmodule.response;

import java.io.Serializable;
import java.util.ArrayList;

/** An exercise's settings and state; answer holds the answer pictures. */
public class LianXiDetaileModel implements Serializable {
    private int type;
    private int status;
    private int status_student;
    private int answer_show;
    /**
     * A long, so values above int range fit.
     */
    private long end_time;
    private int exist_objective;
    private int exist_subject;
    /**
     * Score is text; parse it before doing arithmetic.
     */
    private String score;
    private ArrayList<String> answer;

    public int getType() { return type; }
    public int getStatus() { return status; }
    public int getStatus_student() { return status_student; }
    public int getAnswer_show() { return answer_show; }
    public long getEnd_time() { return end_time; }
    public int getExist_objective() { return exist_objective; }
    public int getExist_subject() { return exist_subject; }
    public String getScore() { return score; }
    public ArrayList<String> getAnswer() { return answer; }
}
