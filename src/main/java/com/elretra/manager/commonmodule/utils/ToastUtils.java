/*
 * Keeps one Toast, created by the first getInstance call, and reuses it for every message, so new
 * text replaces the shown toast instead of queuing another one.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * @desc 默认短时toast
 */
public class ToastUtils {

    private static volatile ToastUtils instance;
    public static Toast toast;

    public static ToastUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastUtils.class) {
                if (instance == null) {
                    instance = new ToastUtils(context);
                }
            }
        }
        return instance;
    }

    private ToastUtils(Context ctx) {
        // The context from the first call is the one the Toast keeps; contexts passed to later
        // calls are ignored.
        toast = new Toast(ctx);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Borrowing the view of a makeText toast gives setText the message TextView it needs.
        toast.setView(Toast.makeText(ctx, "", Toast.LENGTH_SHORT).getView());
    }

    public static void showToast(String s) {
        // Before getInstance has run, or for empty text, nothing is shown.
        if (toast != null && !TextUtils.isEmpty(s)) {
            toast.setText(s);
            toast.show();
        }
    }

    public static void show(View view, String s) {
        // view is ignored.
        showToast(s);
    }

    public static void cancel() {
        if (toast != null)
            toast.cancel();
    }

}
