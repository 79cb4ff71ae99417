/*
 * Reads a whole file into memory in 4 KB chunks, decodes it as UTF-8, and returns "" on any I/O
 * failure.
 */
package com.elretra.manager.teachermodule.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取本地文本文件
 */
public class FileUtils2 {

    /**
     * 以 UTF-8 读出整个文件; 读不到时为空串
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps multi-byte characters whole when they are split
            // across two chunks.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
