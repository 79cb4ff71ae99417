/*
 * True for a null or zero-length CharSequence; text that is only whitespace counts as not empty.
 */
package com.elretra.manager.teachermodule.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null 或空串
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
