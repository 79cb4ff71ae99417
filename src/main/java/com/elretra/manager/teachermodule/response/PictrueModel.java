/*
 * Holds one picture entry for a multi-item list, with the item type chosen per instance. check is
 * never set here and stays false.
 */
package com.elretra.manager.teachermodule.response;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PictrueModel implements MultiItemEntity {
    private String id;
    private String url;
    private int itemType;
    private int type;
    private boolean check;

    /**
     * type starts at 1, and the other two constructors chain here. So (id, url, itemType) keeps
     * type 1, while (url, itemType, 2) overwrites it to 2.
     */
    public PictrueModel(String url, int itemType) {
        this.url = url;
        this.itemType = itemType;
        this.type = 1;
    }

    public PictrueModel(String id, String url, int itemType) {
        this(url, itemType);
        this.id = id;
    }

    public PictrueModel(String url, int itemType, int type) {
        this(url, itemType);
        this.type = type;
    }

    public String getId() { return id; }
    public String getUrl() { return url; }
    public int getItemType() { return itemType; }
    public int getType() { return type; }
    public boolean getCheck() { return check; }
}
