/*
 * One submitted answer, fixed at construction. All five fields are set only by the constructor,
 * and only answer has a getter, so the others are reachable only by reading the fields directly.
 */
package com.elretra.manager.parentmodule.response;

/** One objective answer of a submitted exercise, sent as JSON. */
public class LianxiPutModel {
    private int question_item_id;
    private String number;
    private String answer;
    private String voice_key;
    private int voice_size;

    public LianxiPutModel(int question_item_id, String number, String answer, String voice_key, int voice_size) {
        this.question_item_id = question_item_id;
        this.number = number;
        this.answer = answer;
        this.voice_key = voice_key;
        this.voice_size = voice_size;
    }

    public String getAnswer() { return answer; }
}
