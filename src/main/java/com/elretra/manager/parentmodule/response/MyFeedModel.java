package com.elretra.manager.parentmodule.response;

import java.util.List;

/** A student's feedback on an activity; enclosure is a JSON list of HuodongVideoFiles. */
public class MyFeedModel {
    private String student_name;
    private String content;
    private List<String> album;
    /**
     * This is raw JSON text, not a parsed list, so decode it before use and expect null when
     * absent.
     */
    private String enclosure;
    private String resource_hash;

    public String getStudent_name() { return student_name; }
    public String getContent() { return content; }
    public List<String> getAlbum() { return album; }
    public String getEnclosure() { return enclosure; }
    public String getResource_hash() { return resource_hash; }
}
