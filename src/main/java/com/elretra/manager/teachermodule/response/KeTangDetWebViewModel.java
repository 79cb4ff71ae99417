/*
 * Read-only holder of four strings; no constructor or setter assigns them, so each is null unless
 * filled from outside.
 */
package com.elretra.manager.teachermodule.response;

public class KeTangDetWebViewModel {
    private String answer;
    private String parse;
    private String pid_title;
    private String title;

    public String getAnswer() { return answer; }
    public String getParse() { return parse; }
    public String getPid_title() { return pid_title; }
    public String getTitle() { return title; }
}
