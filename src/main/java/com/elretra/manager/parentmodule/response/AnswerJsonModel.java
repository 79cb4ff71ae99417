package com.elretra.manager.parentmodule.response;

/** One corrected answer sent back as JSON: question number and the chosen options. */
public class AnswerJsonModel {
    /**
     * There are no getters, so these private fields are read only by reflection, as when the
     * object is serialized.
     */
    private int number;
    private String answer;

    public AnswerJsonModel(int number, String answer) {
        this.number = number;
        this.answer = answer;
    }
}
