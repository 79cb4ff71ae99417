/*
 * Passes the file path and size unit straight to FileSizeUtils and returns its value unchanged.
 */
package com.elretra.manager.parentmodule.utils;

import com.elretra.manager.commonmodule.utils.FileSizeUtils;

/**
 * 文件大小, 见 FileSizeUtils
 */
public class FileUtils {

    /**
     * @param sizeType 1为B、2为KB、3为MB、4为GB
     */
    public static double getFileSize(String filePath, int sizeType) {
        return FileSizeUtils.getFileSize(filePath, sizeType);
    }
}
