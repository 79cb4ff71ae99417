/*
 * Pairs an int id with a float score, so decimal scores are held only approximately.
 */
package com.elretra.manager.teachermodule.response;

public class YueJuanTaskPiYueModel {
    private int id;
    private float score;

    public void setId(int id) { this.id = id; }
    public float getScore() { return score; }
    public void setScore(float score) { this.score = score; }
}
