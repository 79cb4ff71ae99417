/*
 * Holds a menu entry's id and label, fixed when it is built. Only the selected flag can change, so
 * a selection change updates the entry in place.
 */
package com.elretra.manager.parentmodule.response;

/** One entry of the activity list's side menu (category or course). */
public class ActiveMenuModel {
    private int id;
    private String name;
    private boolean isSelected;

    public ActiveMenuModel(int id, String name, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.isSelected = isSelected;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return isSelected; }
    public void setIsSelected(boolean isSelected) { this.isSelected = isSelected; }
}
