package com.elretra.manager.parentmodule.response;

/** One self-marked subjective answer, sent as JSON (number, color, score). */
public class LianxiErrorDataModel {
    /**
     * number has no getter, so it is read only through reflection, as when the object is
     * serialized.
     */
    private String number;
    private int color;
    private String score;

    public LianxiErrorDataModel(String number, int color, String score) {
        this.number = number;
        this.color = color;
        this.score = score;
    }

    public int getColor() { return color; }
    public String getScore() { return score; }
}
