/*
 * Describes one selectable count option whose flags change through setters while it is shown. The
 * no-argument constructor leaves every int at 0, every string null and input false, so a caller
 * using it must set whatever it later reads.
 */
package com.elretra.manager.parentmodule.response;

/** A question-count option of the wrong-question revision (limit: how many, when editable). */
public class ReviseNumModel {
    private int id;
    private int type;
    /**
     * isSelect and isEdit are int flags rather than booleans; only isSelect can change after
     * construction.
     */
    private int isSelect;
    private int isEdit;
    private String strType;
    private String defaultInput;
    /**
     * limit and defaultInput are text, so any numeric use needs parsing and must allow for null or
     * non-digit input.
     */
    private String limit;
    /**
     * input is separate from isEdit and is toggled with setInput.
     */
    private boolean input;

    public ReviseNumModel() {
    }

    public ReviseNumModel(int id, int type, int isSelect, int isEdit, String strType, String defaultInput, String limit, boolean input) {
        this.id = id;
        this.type = type;
        this.isSelect = isSelect;
        this.isEdit = isEdit;
        this.strType = strType;
        this.defaultInput = defaultInput;
        this.limit = limit;
        this.input = input;
    }

    public int getType() { return type; }
    public int getIsSelect() { return isSelect; }
    public void setIsSelect(int isSelect) { this.isSelect = isSelect; }
    public int getIsEdit() { return isEdit; }
    public String getStrType() { return strType; }
    public String getDefaultInput() { return defaultInput; }
    public void setDefaultInput(String defaultInput) { this.defaultInput = defaultInput; }
    public String getLimit() { return limit; }
    public void setLimit(String limit) { this.limit = limit; }
    public boolean isInput() { return input; }
    public void setInput(boolean input) { this.input = input; }
}
