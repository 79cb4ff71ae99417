/*
 * Fluent wrapper around AlertDialog.Builder in which each setter returns this for chaining.
 * build() or show() creates the dialog from the builder, and show() then applies the app icon and
 * a fixed title, displays it, and recolors the positive and negative buttons. Setters must be
 * called before build(), because show() reuses an already built dialog instead of rebuilding it.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elretra.manager.commonmodule.utils.AppUpdater;
import com.elretra.manager.parentmodule.ParentResources.Color;

public class DialogHelper {
    private AlertDialog dialog;
    private AlertDialog.Builder builder;
    private Context context;

    public AlertDialog getDialog() {
        return dialog;
    }

    public static DialogHelper create(Context context) {
        return new DialogHelper(context);
    }

    public DialogHelper(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(this.context);
    }

    public DialogHelper setCancelable(boolean isCancelable) {
        builder.setCancelable(isCancelable);
        return this;
    }

    public DialogHelper setMessage(String message) {
        builder.setMessage(message);
        return this;
    }


    /**
     * Set the positive button.
     */
    public DialogHelper setPositiveButton(String caption, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(caption, listener);
        return this;
    }

    /**
     * Set the negative button.
     */
    public DialogHelper setNegativeButton(String caption, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(caption, listener);
        return this;
    }

    /**
     * With a null listener the button still closes the dialog, because AlertDialog buttons dismiss
     * by default.
     */
    public DialogHelper setNegativeButton(String caption) {
        return setNegativeButton(caption, null);
    }

    public DialogHelper setDismissButton(String caption) {
        builder.setNegativeButton(caption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getDialog() is read when the button is clicked, after build() or show() has
                // created the dialog.
                getDialog().dismiss();
            }
        });
        return this;
    }

    /**
     * Create the dialog.
     */
    public DialogHelper build() {
        dialog = builder.create();
        return this;
    }

    /**
     * Creates the dialog lazily when build() was not called.
     */
    public void show() {
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.setIcon(AppUpdater.getAppIcon(context.getApplicationContext()));
        dialog.setTitle("温馨提示");
        dialog.show();
        // AlertDialog creates its buttons only during show(), so recoloring must come after it.
        // Both a positive and a negative button are expected to have been set.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(Color.exercise_timeout));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(Color.exercise_timeout));
    }
}
