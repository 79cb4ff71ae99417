/*
 * Holds one row's marking. number, typeid and chil are fixed at construction, while color and
 * score have setters so a row can be re-marked in place.
 */
package com.elretra.manager.parentmodule.response;

/** Marking state of one row of the self-marking sheet; chil is true for markable rows. */
public class LianxiErrorDataTypeModel {
    private String number;
    private int color;
    private String score;
    private int typeid;
    private boolean chil;

    public LianxiErrorDataTypeModel(String number, int color, String score, int typeid, boolean chil) {
        this.number = number;
        this.color = color;
        this.score = score;
        this.typeid = typeid;
        this.chil = chil;
    }

    public String getNumber() { return number; }
    public int getColor() { return color; }
    /**
     * Replaces only the color; score is set separately, so a full re-mark must update both.
     */
    public void setColor(int color) { this.color = color; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public int getTypeid() { return typeid; }
    /**
     * Fixed at construction, so a row stays markable or not for its whole life.
     */
    public boolean isChil() { return chil; }
}
