/*
 * Gson data holder for a file-upload result, carrying only the address returned for the uploaded
 * file.
 */
package com.elretra.manager.commonmodule.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 文件上传结果
 */
public class UploadFileModel implements Serializable {
    @Expose
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
