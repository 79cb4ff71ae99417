/*
 * Measures a file or a whole directory tree in bytes and converts the total to B, KB, MB or GB
 * rounded to two decimals.
 */
package com.elretra.manager.commonmodule.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileSizeUtils {

    /**
     * @param filePath 文件路径
     * @param sizeType 获取大小的类型1为B、2为KB、3为MB、4为GB
     * @return double值的大小
     */
    public static double getFileSize(String filePath, int sizeType) {
        File file = new File(filePath);
        long blockSize = 0;
        // Any failure, including a null listing from an unreadable directory, lands here and
        // leaves the size at 0.
        try {
            if (file.isDirectory()) {
                blockSize = getDirectorySize(file);
            } else {
                blockSize = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return formatSize(blockSize, sizeType);
    }

    /**
     * @param file 获取文件
     * @return long 返回文件的大小
     */
    private static long getFileLength(File file) throws Exception {
        long size = 0;
        // The byte count comes from available() on a freshly opened stream; a missing path is
        // created as an empty file and counts as 0.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } else {
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * @return 获取文件夹的大小
     */
    private static long getDirectorySize(File file) throws Exception {
        long size = 0;
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    /**
     * Divides by 1024 to the power (sizeType - 1) and rounds with "#.00", for example 1536 bytes
     * with type 2 gives 1.5; an unknown type returns 0.
     */
    private static double formatSize(long size, int sizeType) {
        // Locale.US fixes the decimal separator as '.', so Double.valueOf can parse the formatted
        // text on any device locale.
        DecimalFormat format = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        double tp = 0;
        switch (sizeType) {
            case 1:
                tp = Double.valueOf(format.format((double) size));//B
                break;
            case 2:
                tp = Double.valueOf(format.format(size / 1024.0));//KB
                break;
            case 3:
                tp = Double.valueOf(format.format(size / 1048576.0));//MB
                break;
            case 4:
                tp = Double.valueOf(format.format(size / 1073741824.0));//GB
                break;
            default:
                break;
        }
        return tp;
    }
}
