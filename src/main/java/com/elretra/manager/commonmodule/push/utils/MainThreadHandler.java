/*
 * Lazily creates and caches one Handler bound to the main looper, for posting work to the main
 * thread.
 */
package com.elretra.manager.commonmodule.push.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThreadHandler {

    private static Handler handler;

    public static Handler getMainHandler() {
        if (handler == null) {
            synchronized (MainThreadHandler.class) {
                // A Handler built on Looper.getMainLooper() runs posted messages on the UI thread,
                // whichever thread calls this.
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }
}
