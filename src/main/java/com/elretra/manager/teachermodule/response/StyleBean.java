/*
 * Public title and pic_urls array, accessed directly without getters or setters.
 */
package com.elretra.manager.teachermodule.response;

public class StyleBean {

    public String title;
    public String[] pic_urls;
}
