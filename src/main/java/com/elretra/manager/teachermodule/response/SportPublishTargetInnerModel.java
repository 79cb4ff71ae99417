/*
 * Selectable entry with an id, a name, an int xingzhen_type and a checked flag;
 * SportTargetParentModel groups lists of these.
 */
package com.elretra.manager.teachermodule.response;

import java.io.Serializable;

public class SportPublishTargetInnerModel implements Serializable {
    private String id;
    private String name;
    private int xingzhen_type;
    private boolean checked;

    public SportPublishTargetInnerModel() {
    }

    /**
     * Takes name before id, unlike the field order, and leaves xingzhen_type at 0; because both
     * are Strings, swapping the two arguments still compiles.
     */
    public SportPublishTargetInnerModel(String name, String id, boolean checked) {
        this.name = name;
        this.id = id;
        this.checked = checked;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getXingzhen_type() { return xingzhen_type; }
    public void setXingzhen_type(int xingzhen_type) { this.xingzhen_type = xingzhen_type; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
}
