/*
 * Header for a set of JiaXiaoPublishModel.PublishTargetModel entries, with a title and an expanded
 * flag. id has only a setter, and the child list stays null until setChilds runs.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class JiaoXiaoTargetParentModel {
    private int id;
    private String title;
    private boolean expanded;
    private List<JiaXiaoPublishModel.PublishTargetModel> childs;

    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public List<JiaXiaoPublishModel.PublishTargetModel> getChilds() { return childs; }
    public void setChilds(List<JiaXiaoPublishModel.PublishTargetModel> childs) { this.childs = childs; }
}
