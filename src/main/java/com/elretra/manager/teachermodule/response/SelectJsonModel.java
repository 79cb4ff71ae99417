/*
 * Pairs a boxed Integer id, which may stay null, with a score held as text.
 */
package com.elretra.manager.teachermodule.response;

public class SelectJsonModel {
    private Integer id;
    private String score;

    public void setId(Integer id) { this.id = id; }
    public void setScore(String score) { this.score = score; }
}
