/*
 * Thin fluent wrapper over AlertDialog.Builder: with creates it, the setters forward to the
 * builder and return this for chaining, and create returns the dialog without showing it.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 通用提示框的构建器: 内容、确定(带回调)、取消
 */
public class CommonDialog {
    private final AlertDialog.Builder builder;

    private CommonDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public static CommonDialog with(Context context) {
        return new CommonDialog(context);
    }

    public CommonDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CommonDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public CommonDialog setNegativeButton(String text) {
        // The negative button gets no listener, so a tap only closes the dialog.
        builder.setNegativeButton(text, null);
        return this;
    }

    public AlertDialog create() {
        return builder.create();
    }
}
