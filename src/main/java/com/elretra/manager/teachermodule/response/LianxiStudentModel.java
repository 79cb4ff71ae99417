/*
 * Bundles a label, an int color and a list of LianxiPiyueModel.ListBean, all set once in a
 * constructor and read back through getters.
 */
package com.elretra.manager.teachermodule.response;

import java.util.List;

public class LianxiStudentModel {
    private String typeNmae;
    private int color;
    private List<LianxiPiyueModel.ListBean> list;

    public LianxiStudentModel(String typeNmae, int color, List<LianxiPiyueModel.ListBean> list) {
        this.typeNmae = typeNmae;
        this.color = color;
        this.list = list;
    }

    /**
     * Accepts a list of any ListBean subtype. The unchecked cast keeps the same list object rather
     * than copying it, so later changes to that list show through getList.
     */
    @SuppressWarnings("unchecked")
    public LianxiStudentModel(List<? extends LianxiPiyueModel.ListBean> list, String typeNmae, int color) {
        this(typeNmae, color, (List<LianxiPiyueModel.ListBean>) list);
    }

    public String getTypeNmae() { return typeNmae; }
    public int getColor() { return color; }
    public List<LianxiPiyueModel.ListBean> getList() { return list; }
}
