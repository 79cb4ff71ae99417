/*
 * Tracks one file: url, path and originalPath, fileHZ, size text, title, playtime, from, m3u8,
 * lianImgType, a TeacherUtils.TYPE and three boolean flags. Most fields have setters and are
 * filled step by step. title and m3u8 can only be read, and originalPath and lianImgType can only
 * be written.
 */
package com.elretra.manager.teachermodule.response;

import com.elretra.manager.teachermodule.utils.TeacherUtils;

public class QiNiuFileModel {
    private String url;
    private String path;
    private String fileHZ;
    /**
     * fileSize is a string, so size arithmetic needs parsing first.
     */
    private String fileSize;
    private String title;
    private String originalPath;
    private int from;
    private int playtime;
    private int m3u8;
    private int lianImgType;
    private TeacherUtils.TYPE type;
    /**
     * hasConnected, successed and isuploaded all start false and are set independently. Nothing
     * here keeps them in a fixed order, so successed can be true while isuploaded stays false.
     */
    private boolean hasConnected;
    private boolean successed;
    private boolean isuploaded;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getFileHZ() { return fileHZ; }
    public void setFileHZ(String fileHZ) { this.fileHZ = fileHZ; }
    public String getFileSize() { return fileSize; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public String getTitle() { return title; }
    public void setOriginalPath(String originalPath) { this.originalPath = originalPath; }
    public int getFrom() { return from; }
    public void setFrom(int from) { this.from = from; }
    public int getPlaytime() { return playtime; }
    public void setPlaytime(int playtime) { this.playtime = playtime; }
    public int getM3u8() { return m3u8; }
    public void setLianImgType(int lianImgType) { this.lianImgType = lianImgType; }
    public TeacherUtils.TYPE getType() { return type; }
    public void setType(TeacherUtils.TYPE type) { this.type = type; }
    public boolean isHasConnected() { return hasConnected; }
    public void setHasConnected(boolean hasConnected) { this.hasConnected = hasConnected; }
    public boolean isSuccessed() { return successed; }
    public void setSuccessed(boolean successed) { this.successed = successed; }
    public boolean isuploaded() { return isuploaded; }
    public void setIsuploaded(boolean isuploaded) { this.isuploaded = isuploaded; }
}
