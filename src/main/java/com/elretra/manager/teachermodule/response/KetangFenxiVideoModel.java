/*
 * Item whose id and url are fixed by the constructor, while check can be flipped later through
 * setCheck.
 */
package com.elretra.manager.teachermodule.response;

public class KetangFenxiVideoModel {
    private int id;
    private String url;
    private boolean check;

    public KetangFenxiVideoModel(int id, String url, boolean check) {
        this.id = id;
        this.url = url;
        this.check = check;
    }

    public int getId() { return id; }
    public String getUrl() { return url; }
    public boolean isCheck() { return check; }
    /**
     * The only mutator; id and url have none.
     */
    public void setCheck(boolean check) { this.check = check; }
}
