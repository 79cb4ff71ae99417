/*
 * Read-only file_url, local_key and an int source, which reads 0 when unset.
 */
package com.elretra.manager.teachermodule.response;

public class WeiKeiDetailResponseModel {
    private String file_url;
    private String local_key;
    private int source;

    public String getFile_url() { return file_url; }
    public String getLocal_key() { return local_key; }
    public int getSource() { return source; }
}
