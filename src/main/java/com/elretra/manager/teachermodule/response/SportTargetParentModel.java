/*
 * Parent row holding a title, an int id, an expanded flag that starts false, and its child
 * SportPublishTargetInnerModel entries.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class SportTargetParentModel {
    private int id;
    private String title;
    private boolean expanded;
    /**
     * Stored by reference through setChilds, so editing the caller's list also changes the
     * children seen here.
     */
    private List<SportPublishTargetInnerModel> childs;

    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public List<SportPublishTargetInnerModel> getChilds() { return childs; }
    public void setChilds(List<SportPublishTargetInnerModel> childs) { this.childs = childs; }
}
