/*
 * A mutable row for one question in the answer list, filled entirely through setters. There is no
 * constructor with arguments, so ints start at 0 and strings at null.
 */
package com.elretra.manager.parentmodule.response;

/** A student's answer to one lesson question, as listed (judge 1 right, 2 none, 3 partly, 4 read, 5 unmarked). */
public class StuAnswerItemModel {
    /**
     * postion is spelled as it stands, and getPostion and setPostion match that spelling.
     */
    private int postion;
    private int number;
    /**
     * The default 0 is none of the listed judge codes, so code that branches on judge must handle
     * a row where it was never set.
     */
    private int judge;
    private int questionType;
    private String questionName;
    private String answer;
    /**
     * A single string, unlike the list of pictures in StuAnswerModel.
     */
    private String pictures;
    /**
     * score and fullscore are strings, so parse them before comparing: as text "10" sorts before
     * "9", but as numbers 10 is greater.
     */
    private String score;
    private String fullscore;

    public int getPostion() { return postion; }
    public void setPostion(int postion) { this.postion = postion; }
    public int getNumber() { return number; }
    public void setNumber(int number) { this.number = number; }
    public int getJudge() { return judge; }
    public void setJudge(int judge) { this.judge = judge; }
    public int getQuestionType() { return questionType; }
    public void setQuestionType(int questionType) { this.questionType = questionType; }
    public String getQuestionName() { return questionName; }
    public void setQuestionName(String questionName) { this.questionName = questionName; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getPictures() { return pictures; }
    public void setPictures(String pictures) { this.pictures = pictures; }
    public String getScore() { return score; }
    public void setScore(String score) { this.score = score; }
    public String getFullscore() { return fullscore; }
    public void setFullscore(String fullscore) { this.fullscore = fullscore; }
}
