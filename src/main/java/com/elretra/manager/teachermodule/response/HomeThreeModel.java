/*
 * Wraps one url string that nothing here assigns, so it stays null unless filled reflectively.
 */
package com.elretra.manager.teachermodule.response;

public class HomeThreeModel {
    private String url;

    public String getUrl() { return url; }
}
