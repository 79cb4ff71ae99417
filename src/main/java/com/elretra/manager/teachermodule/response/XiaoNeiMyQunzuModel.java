package com.elretra.manager.teachermodule.response;

/**
 * Fields are set only in the constructor, so the hash stays stable while the object sits in a set.
 */
public class XiaoNeiMyQunzuModel {
    private int id;
    private int type;

    public XiaoNeiMyQunzuModel(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() { return id; }
    public int getType() { return type; }

    /** A chosen group is found again (contains, remove) by its id and type. */
    @Override
    public boolean equals(Object o) {
        return o instanceof XiaoNeiMyQunzuModel && ((XiaoNeiMyQunzuModel) o).id == id && ((XiaoNeiMyQunzuModel) o).type == type;
    }

    @Override
    public int hashCode() { return id * 31 + type; }
}
