/*
 * A mutable holder filled field by field through setters, with no constructor arguments. Its ints
 * start at 0 and its strings at null until set.
 */
package com.elretra.manager.parentmodule.response;

/** A lesson question as shown in the answer detail: body, analysis and right answer. */
public class QuestionTypeModel {
    private int position;
    private int sNumber;
    private int type;
    /**
     * body, analysis and answer may still be null when read if no setter ran.
     */
    private String body;
    private String analysis;
    private String answer;

    public void setPosition(int position) { this.position = position; }
    public int getsNumber() { return sNumber; }
    public void setsNumber(int sNumber) { this.sNumber = sNumber; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getAnalysis() { return analysis; }
    public void setAnalysis(String analysis) { this.analysis = analysis; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
}
