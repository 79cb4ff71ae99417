/*
 * Wraps an AlertDialog.Builder: each setter forwards to it and returns this for chaining. The
 * dialog is created by create or build, or lazily by the first getDialog or show, and later calls
 * reuse it. Setters called after that change only the builder and not the dialog already created,
 * unless create runs again and replaces the dialog that is kept.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A chainable AlertDialog builder that keeps the dialog it built, so callers can adjust it
 * (getDialog) before show().
 */
public class DialogBuilder2 {

    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public DialogBuilder2(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    /**
     * Same as the constructor; with(Context) below does the same.
     */
    public static DialogBuilder2 create(Context context) {
        return new DialogBuilder2(context);
    }

    public static DialogBuilder2 with(Context context) {
        return new DialogBuilder2(context);
    }

    public DialogBuilder2 setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public DialogBuilder2 setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public DialogBuilder2 setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public DialogBuilder2 setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    /**
     * A negative button that only closes the dialog.
     */
    public DialogBuilder2 setNegativeButton(String text) {
        return setNegativeButton(text, null);
    }

    public DialogBuilder2 setNegativeText(String text) {
        return setNegativeButton(text, null);
    }

    public DialogBuilder2 create() {
        // Each call builds a new dialog and forgets the previous one without dismissing it, so
        // dismiss afterwards reaches only the newest dialog.
        dialog = builder.create();
        return this;
    }

    public DialogBuilder2 build() {
        return create();
    }

    public AlertDialog getDialog() {
        // Creates the dialog lazily, so show() works without an explicit create().
        if (dialog == null) {
            create();
        }
        return dialog;
    }

    public void show() {
        getDialog().show();
    }

    public void dismiss() {
        // Does nothing if no dialog has been created yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
