/*
 * Resolves and creates the base, voice and cache directories under one storage root. init must be
 * called before getBaseDir, getVoiceDir or getCacheDir return anything but null. It builds each
 * path from rootDirName and the optional parent and child names, then creates any directory that
 * is missing. getStorageRoot prefers external storage and falls back to the app's internal files
 * directory.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {


    /**
     * Ends with a slash, so the builders append the rest of the path directly.
     */
    public static String rootDirName = "K12PlatformApp/";
    private static StorageDirs instance;
    private static File storageRoot;
    private File voiceDir = null;
    private File baseDir = null;
    private File cacheDir = null;

    private StorageDirs() {
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static StorageDirs getInstance() {
        if (instance == null) {
            instance = new StorageDirs();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param parentDir 上级目录名
     * @param childDir  子目录名
     * @param context   上下文
     */
    public void init(String parentDir, String childDir, Context context) {
        context.getPackageName();
        voiceDir = buildVoiceDir(parentDir, childDir, context);
        // mkdirs also creates missing parent directories, so the first call builds the whole tree.
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }

        baseDir = buildBaseDir(parentDir, childDir, context);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }

        cacheDir = buildCacheDir(parentDir, childDir, context);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * 获取基本路径
     *
     * @return 目录
     */
    public File getBaseDir() {
        return baseDir;
    }

    /**
     * 录音路径
     *
     * @return 目录
     */
    public File getVoiceDir() {
        return voiceDir;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public static File getStorageRoot(Context context) {
        if (storageRoot == null) {
            File root = Environment.getExternalStorageDirectory();
            // the external directory is returned without being cached
            if (root.exists()) {
                return root;
            }
            // Once this fallback is stored, later calls skip the external check for good.
            storageRoot = context.getFilesDir();
        }
        return storageRoot;
    }

    private static File buildBaseDir(String parentDir, String childDir, Context context) {
        String rootPath = null;
        if (parentDir == null) {
            // With no parentDir the path has a double slash, for example "ElreTra//cache/".
            // File treats that the same as a single slash.
            rootPath = rootDirName + "/";
        } else {
            // With parentDir "a" and childDir "b" the path is rootDirName + "a/b/"; a null
            // childDir becomes the text "null".
            rootPath = rootDirName + parentDir + "/" + childDir + "/";
        }

        return new File(getStorageRoot(context), rootPath);
    }

    private static File buildVoiceDir(String parentDir, String childDir, Context context) {
        String rootPath = null;
        if (parentDir == null) {
            rootPath = rootDirName + "/voice/";
        } else {
            // Adds "voice/" below the same directory that buildBaseDir gives for these names.
            rootPath = rootDirName + parentDir + "/" + childDir + "/voice/";
        }

        return new File(getStorageRoot(context), rootPath);
    }

    private static File buildCacheDir(String parentDir, String childDir, Context context) {
        String rootPath = null;


        if (parentDir == null) {
            rootPath = rootDirName + "/cache/";
        } else {
            // With a parentDir the cache path equals the base path, so both getters return the
            // same directory; only the case without a parentDir adds "cache/".
            rootPath = rootDirName + parentDir + "/" + childDir + "/";
        }

        return new File(getStorageRoot(context), rootPath);
    }

}
