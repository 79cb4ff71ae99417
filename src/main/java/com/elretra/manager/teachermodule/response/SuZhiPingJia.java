/*
 * Three strings, id, type and tab_name, set once in the constructor; with no setters they cannot
 * be changed through this class.
 */
package com.elretra.manager.teachermodule.response;

public class SuZhiPingJia {
    private String id;
    private String type;
    private String tab_name;

    public SuZhiPingJia(String id, String type, String tab_name) {
        this.id = id;
        this.type = type;
        this.tab_name = tab_name;
    }

    public String getId() { return id; }
    public String getType() { return type; }
    public String getTab_name() { return tab_name; }
}
