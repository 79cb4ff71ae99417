/*
 * Collects one file's key, type, title, size and m3u8 value, each through its own setter; the two
 * int fields read as 0 until set.
 */
package com.elretra.manager.teachermodule.response;

public class ResourseModel {
    private String file_key;
    private String file_type;
    private String title;
    private int file_size;
    private int m3u8;

    public void setFile_key(String file_key) { this.file_key = file_key; }
    public void setFile_type(String file_type) { this.file_type = file_type; }
    public void setTitle(String title) { this.title = title; }
    public void setFile_size(int file_size) { this.file_size = file_size; }
    public void setM3u8(int m3u8) { this.m3u8 = m3u8; }
}
