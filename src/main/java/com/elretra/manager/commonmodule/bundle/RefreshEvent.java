/*
 * Event carrying one integer; the int constructor copies it into both value and type.
 */
package com.elretra.manager.commonmodule.bundle;

public class RefreshEvent {
    public int value = 0;
    public int type = 0;
    /**
     * Leaves both value and type at 0.
     */
    public RefreshEvent(){

    }
    public RefreshEvent(int value){
        this.value = value;
        this.type = value;
    }
}
