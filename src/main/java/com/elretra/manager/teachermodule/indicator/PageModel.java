/*
 * Serializable holder for one tab's name and modele_id; the two constructors with values take them
 * in either order and store the same fields.
 */
package com.elretra.manager.teachermodule.indicator;

import java.io.Serializable;

/**
 * 标签页: 名称和模块id
 */
public class PageModel implements Serializable {
    private String name;
    /**
     * Kept with the spelling modele_id in its field, accessors and constructor parameters.
     */
    private int modele_id;

    public PageModel() {
    }

    public PageModel(String name, int modele_id) {
        this.name = name;
        this.modele_id = modele_id;
    }

    /**
     * Same as the (name, modele_id) constructor with the arguments swapped, to which it delegates.
     */
    public PageModel(int modele_id, String name) {
        this(name, modele_id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getModele_id() {
        return modele_id;
    }

    public void setModele_id(int modele_id) {
        this.modele_id = modele_id;
    }
}
