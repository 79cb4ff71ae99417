/*
 * Shows short or long Snackbars with white message text, and does nothing when the message is
 * empty or the view is null.
 */
package com.elretra.manager.commonmodule.utils;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.AppResources;

public class SnackbarUtils {

    public static void showShortSnackbar(View view, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (view == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        // The message TextView is looked up by AppResources.Id.snackbar_text; if no view carries
        // that id, findViewById returns null and setTextColor throws.
        TextView textView = snackbarView.findViewById(AppResources.Id.snackbar_text);
        textView.setTextColor(Color.parseColor("#ffffff"));
        snackbar.show();
    }


    public static void showLongSnackbar(View view, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (view == null) {
            return;
        }
        // Same steps as showShortSnackbar, except it uses LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(AppResources.Id.snackbar_text);
        textView.setTextColor(Color.parseColor("#ffffff"));
        snackbar.show();
    }
}
