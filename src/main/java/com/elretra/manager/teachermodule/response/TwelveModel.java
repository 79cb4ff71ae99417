/*
 * Holds one score value as a String plus four flags, isMax, isMutex, isCheck and isHaved, all set
 * at once by the only constructor and changed later through plain setters with no checks.
 */
package com.elretra.manager.teachermodule.response;

public class TwelveModel {

    private String score;
    private boolean isMax;
    private boolean isMutex;

    private boolean isCheck;
    private boolean isHaved;

    /**
     * No no-argument constructor exists, so each instance is made with all five values; argument
     * order is score, isMax, isMutex, isCheck, isHaved.
     */
    public TwelveModel(String score, boolean isMax, boolean isMutex, boolean isCheck, boolean isHaved) {
        this.score = score;
        this.isMax = isMax;
        this.isMutex = isMutex;
        this.isCheck = isCheck;
        this.isHaved = isHaved;
    }

    public boolean isHaved() {
        return isHaved;
    }

    public void setHaved(boolean haved) {
        isHaved = haved;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isMutex() {
        return isMutex;
    }

    public void setMutex(boolean mutex) {
        isMutex = mutex;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isMax() {
        return isMax;
    }

    public void setMax(boolean max) {
        isMax = max;
    }
}
