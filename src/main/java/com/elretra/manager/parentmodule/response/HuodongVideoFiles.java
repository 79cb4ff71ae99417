package com.elretra.manager.parentmodule.response;

/** A video attached to activity feedback (key: file address, "file://" while local). */
public class HuodongVideoFiles {
    private String name;
    private String key;
    private String type;
    /**
     * Size is text; parse it before doing any arithmetic.
     */
    private String size;
    private String uuid;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
