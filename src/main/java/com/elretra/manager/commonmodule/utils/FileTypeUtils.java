/*
 * Maps a file to a MIME type by the text after its last dot, with a fixed type for APKs and a
 * wildcard when Android has no mapping.
 */
package com.elretra.manager.commonmodule.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 按文件扩展名取 MIME 类型
 */
public class FileTypeUtils {

    public static String getMimeType(File file) {
        String name = file.getName();
        // The lower-cased suffix after the last dot: 'Photo.JPG' gives 'jpg', 'a.tar.gz' gives
        // 'gz', and a name without a dot gives an empty extension.
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if ("apk".equals(extension)) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type != null ? type : "*/*";
    }
}
