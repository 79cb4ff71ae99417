/*
 * Holds a text description and an array of picture addresses as public fields.
 */
package com.elretra.manager.teachermodule.response;

public class DataBean {
    public String describes;//描述字符串

    public String[] pic_urls;//图片数组
}
