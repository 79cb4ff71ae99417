/*
 * Event carrying one integer, which the constructor stores in both value and code.
 */
package com.elretra.manager.commonmodule.bundle;

public class LoginEvent {
    public int value;
    public int code;
    public LoginEvent(int value){
        this.value = value;
        this.code = value;
    }
}
