/*
 * Event whose position and Bundle references are fixed at construction and read directly through
 * public final fields.
 */
package com.elretra.manager.commonmodule.bundle;

import android.os.Bundle;

public class MessageEvent {
    public final int position;
    public final Bundle extras;

    public MessageEvent(int position, Bundle extras) {
        this.position = position;
        this.extras = extras;
    }
}
