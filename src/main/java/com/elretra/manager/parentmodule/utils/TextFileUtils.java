/*
 * Reads a whole file into memory in 4 KB chunks and decodes it as UTF-8; try-with-resources closes
 * the stream even when reading throws.
 */
package com.elretra.manager.parentmodule.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取本地文本文件(UTF-8)
 */
public class TextFileUtils {

    public static String readText(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at end of file, and only the bytes actually read are copied.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
    }
}
