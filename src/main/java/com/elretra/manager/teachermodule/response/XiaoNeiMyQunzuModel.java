package com.elretra.manager.teachermodule.response;

public class XiaoNeiMyQunzuModel {
    private int id;
    private int type;

    public XiaoNeiMyQunzuModel(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() { return id; }
    public int getType() { return type; }
}
