/*
 * Resolves the image directory under StorageDirs' storage root. All three methods return the same
 * absolute path, built from the root plus rootDirName followed directly by 'image', so any
 * separator before 'image' has to come from rootDirName; the directory is not created here.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;

import java.io.File;

/**
 * 拍照图片的保存目录
 */
public class FileUtils {

    public static String getImageDirPath(Context context) {
        return new File(StorageDirs.getStorageRoot(context), StorageDirs.rootDirName + "image").getAbsolutePath();
    }

    public static String getImageDir(Context context) {
        return getImageDirPath(context);
    }

    public static String getCameraDirPath(Context context) {
        return getImageDirPath(context);
    }
}
