/*
 * One selectable entry whose id and name are fixed at construction; only selected can change
 * afterwards.
 */
package com.elretra.manager.parentmodule.response;

/** One course filter entry of the exercise list. */
public class ExStatussModel {
    private int id;
    private String name;
    private boolean selected;

    public ExStatussModel(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isSelected() { return selected; }
    /**
     * Changes only this entry; keeping a single entry selected means the caller must clear the
     * others.
     */
    public void setSelected(boolean selected) { this.selected = selected; }
}
