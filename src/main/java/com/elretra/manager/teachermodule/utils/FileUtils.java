/*
 * Checks whether local paths exist and deletes them; a directory's contents are removed
 * depth-first before the directory itself.
 */
package com.elretra.manager.teachermodule.utils;

import java.io.File;

/**
 * 本地文件工具
 */
public class FileUtils {

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 删除文件, 目录连同其内容一起删除
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file, which skips the loop. The results of deleting
        // children are ignored, and only the result for this file is returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
