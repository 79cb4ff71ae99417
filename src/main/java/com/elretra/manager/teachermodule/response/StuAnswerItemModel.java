/*
 * Flat, fully settable record for one student answer: answer text, a pictures string, number,
 * score and full score as text, plus int judge, position and question type. AnswerCache stores
 * lists of these as given.
 */
package com.elretra.manager.teachermodule.response;

public class StuAnswerItemModel {
    private String answer;
    private String pictures;
    private String number;
    /**
     * Score and full score are both text, so comparing one with the other needs a parse first.
     */
    private String score;
    private String fullscore;
    private String questionName;
    private int judge;
    /**
     * Spelled postion in the field and in getPostion/setPostion, and any caller of these accessors
     * uses that spelling.
     */
    private int postion;
    private int questionType;

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getPictures() { return pictures; }
    public void setPictures(String pictures) { this.pictures = pictures; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getFullscore() { return fullscore; }
    public void setFullscore(String fullscore) { this.fullscore = fullscore; }
    public void setQuestionName(String questionName) { this.questionName = questionName; }
    public int getJudge() { return judge; }
    public void setJudge(int judge) { this.judge = judge; }
    public int getPostion() { return postion; }
    public void setPostion(int postion) { this.postion = postion; }
    public int getQuestionType() { return questionType; }
    public void setQuestionType(int questionType) { this.questionType = questionType; }
}
