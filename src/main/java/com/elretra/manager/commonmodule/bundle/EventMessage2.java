/*
 * Pairs an integer code with a Bundle so they can be delivered as one event. getCode and getType
 * both return the code, and the three Bundle getters return the same extras.
 */
package com.elretra.manager.commonmodule.bundle;

import android.os.Bundle;

public class EventMessage2<T> {
    private int code;
    private Bundle extras;

    public int getCode() {
        return code;
    }

    /**
     * With this constructor extras stays null, so every Bundle getter returns null.
     */
    public EventMessage2(int code) {
        this.code = code;
    }

    public EventMessage2(int code, Bundle extras) {
        this.code = code;
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getType() {
        return code;
    }

    public Bundle getBundle() {
        return extras;
    }

    public Bundle getData() {
        return extras;
    }
}
