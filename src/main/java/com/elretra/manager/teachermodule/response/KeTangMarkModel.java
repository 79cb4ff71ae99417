/*
 * Holds a single summary string, read-only through its getter and null until populated.
 */
package com.elretra.manager.teachermodule.response;

public class KeTangMarkModel {
    private String summary;

    public String getSummary() { return summary; }
}
