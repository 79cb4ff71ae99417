/*
 * Holds one question as text fields (analysis, answer, body, sNumber, rate), an int type and
 * position, and two lists of AnswerBean entries that pair an answer text with a student.
 * AnswerCache keeps lists of these models. Both list fields are stored by reference, so a caller
 * that keeps its own list sees later changes to it through the getters.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class QuestionTypeModel {
    private String analysis;
    private String answer;
    private String body;
    private String sNumber;
    private String rate;
    private int type;
    private int position;
    private List<AnswerBean> answerList;
    private List<AnswerBean> subjectAnswerList;

    public String getAnalysis() { return analysis; }
    public void setAnalysis(String analysis) { this.analysis = analysis; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public String getsNumber() { return sNumber; }
    public void setsNumber(String sNumber) { this.sNumber = sNumber; }
    public String getRate() { return rate; }
    public void setRate(String rate) { this.rate = rate; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public void setPosition(int position) { this.position = position; }
    public List<AnswerBean> getAnswerList() { return answerList; }
    public void setAnswerList(List<AnswerBean> answerList) { this.answerList = answerList; }
    public List<AnswerBean> getSubjectAnswerList() { return subjectAnswerList; }
    public void setSubjectAnswerList(List<AnswerBean> subjectAnswerList) { this.subjectAnswerList = subjectAnswerList; }

    /**
     * Built only through its constructor and has no setters, so text and student stay as given;
     * nothing checks them for null.
     */
    public static class AnswerBean {
        private String text;
        private String student;

        public AnswerBean(String text, String student) {
            this.text = text;
            this.student = student;
        }

        public String getText() { return text; }
        public String getStudent() { return student; }
    }
}
