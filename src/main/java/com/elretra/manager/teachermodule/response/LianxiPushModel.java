/*
 * Holds one selectable entry: an id that can only be set, a content text that can be read and set,
 * and a checked flag that can be both read and toggled.
 */
package com.elretra.manager.teachermodule.response;

public class LianxiPushModel {
    private int id;
    private String content;
    private boolean checked;

    public void setId(int id) { this.id = id; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
