/*
 * Collects dialog text and button callbacks in fields through chained setters, then turns them
 * into a support AlertDialog. build() or create() reads the fields once, so setters called after a
 * build only take effect after building again. show() builds lazily on first use. getDialog()
 * returns null until a build has run, and dismiss() does nothing before that.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 确认对话框: 标题、内容、确定按钮(带回调)和取消按钮; 本身即是构建器, 各 set 方法返回自身
 */
public class ConfirmDialog {
    private final Context context;
    private String title;
    private String message;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    /**
     * Null until build() runs; each build replaces it with a new AlertDialog and leaves any
     * earlier one as it was.
     */
    private AlertDialog dialog;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * create, with and builder are interchangeable entry points; each returns a fresh instance
     * with nothing set.
     */
    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    public static ConfirmDialog with(Context context) {
        return new ConfirmDialog(context);
    }

    public static ConfirmDialog builder(Context context) {
        return new ConfirmDialog(context);
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setTitleText(String title) {
        return setTitle(title);
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setMessageText(String message) {
        return setMessage(message);
    }

    public ConfirmDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * The one-argument negative-button forms add a button with no listener; AlertDialog still
     * dismisses the dialog when that button is pressed.
     */
    public ConfirmDialog setNegativeButton(String text) {
        return setNegativeButton(text, null);
    }

    public ConfirmDialog setNegativeText(String text) {
        return setNegativeButton(text, null);
    }

    public ConfirmDialog setCancelButton(String text) {
        return setNegativeButton(text, null);
    }

    /**
     * 按已设置的内容生成对话框
     */
    public ConfirmDialog build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        // A button is added only when its text is non-null, so a dialog given just a title and
        // message has no buttons.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        dialog = builder.create();
        return this;
    }

    public ConfirmDialog create() {
        return build();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void show() {
        // Builds only when no dialog exists yet, so a show after a new setter call still displays
        // the previously built dialog unless build() is called first.
        if (dialog == null) {
            build();
        }
        dialog.show();
    }

    public void showDialog() {
        show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismissDialog() {
        dismiss();
    }
}
