/*
 * A mutable record of texts (answer, explain, mark, pid_title, timu), three string lists named
 * correct, error and notKnown, and an expand flag. Each field has a getter and a setter that store
 * values as given.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class KeTangDetModel {
    private String answer;
    private String explain;
    private String mark;
    private String pid_title;
    private String timu;
    /**
     * The three lists start null and are replaced whole by their setters, so callers that count
     * entries must handle null first.
     */
    private List<String> correct;
    private List<String> error;
    private List<String> notKnown;
    /**
     * A stored flag that nothing in this class reads; callers set and check it themselves.
     */
    private boolean expand;

    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public String getExplain() { return explain; }
    public void setExplain(String explain) { this.explain = explain; }
    public String getMark() { return mark; }
    public void setMark(String mark) { this.mark = mark; }
    public String getPid_title() { return pid_title; }
    public void setPid_title(String pid_title) { this.pid_title = pid_title; }
    public String getTimu() { return timu; }
    public void setTimu(String timu) { this.timu = timu; }
    public List<String> getCorrect() { return correct; }
    public void setCorrect(List<String> correct) { this.correct = correct; }
    public List<String> getError() { return error; }
    public void setError(List<String> error) { this.error = error; }
    public List<String> getNotKnown() { return notKnown; }
    public void setNotKnown(List<String> notKnown) { this.notKnown = notKnown; }
    public boolean isExpand() { return expand; }
    public void setExpand(boolean expand) { this.expand = expand; }
}
