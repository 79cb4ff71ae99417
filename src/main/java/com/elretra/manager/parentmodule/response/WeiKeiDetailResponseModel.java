package com.elretra.manager.parentmodule.response;

/** Where a micro-lesson is played from: source 0 cloud (file_url), 1 local (local_key). */
public class WeiKeiDetailResponseModel {
    private int source;
    private String file_url;
    /**
     * source decides which of file_url and local_key applies; the other may be null.
     */
    private String local_key;

    public int getSource() { return source; }
    public String getFile_url() { return file_url; }
    public String getLocal_key() { return local_key; }
}
