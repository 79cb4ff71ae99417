/*
 * Holds three @Expose ints: is_completed as an int flag rather than a boolean, and completed_count
 * and problem_count as counts. Each stays 0 when the JSON omits it, so 0 cannot be told apart from
 * absent.
 */
package com.elretra.manager.teachermodule.response;

import com.google.gson.annotations.Expose;

public class WenTiJuanModel {

    @Expose
    private int is_completed;
    @Expose
    private int completed_count;
    @Expose
    private int problem_count;

    public int getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(int is_completed) {
        this.is_completed = is_completed;
    }

    public int getCompleted_count() {
        return completed_count;
    }

    public void setCompleted_count(int completed_count) {
        this.completed_count = completed_count;
    }

    public int getProblem_count() {
        return problem_count;
    }

    public void setProblem_count(int problem_count) {
        this.problem_count = problem_count;
    }
}
