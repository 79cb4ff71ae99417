/*
 * Holds an integer and a Bundle that travel together as one event object. Each getter returns one
 * of these two fields.
 */
package com.elretra.manager.commonmodule.bundle;

import android.os.Bundle;

public class EventMessage {
    private int position;
    private Bundle extras;

    public int getPosition() {
        return position;
    }

    public EventMessage(int position, Bundle extras) {
        this.position = position;
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * getCode, getTag and getPosition all return the same position value.
     */
    public int getCode() {
        return position;
    }

    public int getTag() {
        return position;
    }

    public Bundle getBundle() {
        return extras;
    }

    public Bundle getData() {
        return extras;
    }
}
