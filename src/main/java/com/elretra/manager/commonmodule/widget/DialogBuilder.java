/*
 * Chained calls store the context, texts and listeners in fields, and show builds and shows an
 * AlertDialog from them in one step. A context must be set through create, init or with before
 * show is called. The confirm button is always added, with the default text unless it is replaced.
 * On click it runs the plain OnClickListener first and then the ConfirmListener. An instance keeps
 * its settings, so showing again from the same builder repeats them.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * Builds a confirm dialog: a title, a message, a confirm button that calls the ConfirmListener
 * and an optional cancel button that only closes the dialog. An empty title or button text leaves
 * that part out.
 */
public class DialogBuilder {

    public interface ConfirmListener {
        void onConfirm();
    }

    private Context context;
    private String title;
    private String message;
    /**
     * Default confirm label; setButtons and setPositiveButton replace it.
     */
    private String positiveText = "确定";
    private String negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private ConfirmListener confirmListener;

    /**
     * Each call returns a new, empty builder, so builders share no state.
     */
    public static DialogBuilder getInstance() {
        return new DialogBuilder();
    }

    public static DialogBuilder create() {
        return new DialogBuilder();
    }

    /**
     * An instance method with the same name as the static create(). It fills the context, title
     * and message and returns this same builder for chaining.
     */
    public DialogBuilder create(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        return this;
    }

    public DialogBuilder init(Context context, String title, String message) {
        return create(context, title, message);
    }

    public DialogBuilder with(Context context, String title, String message) {
        return create(context, title, message);
    }

    /**
     * A null or empty negativeText leaves the cancel button out, while positiveText is used
     * exactly as given.
     */
    public DialogBuilder setButtons(String positiveText, String negativeText) {
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        return this;
    }

    public DialogBuilder setButtonText(String positiveText, String negativeText) {
        return setButtons(positiveText, negativeText);
    }

    public DialogBuilder setButtonTexts(String positiveText, String negativeText) {
        return setButtons(positiveText, negativeText);
    }

    /**
     * The listener, if any, runs before the ConfirmListener.
     */
    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        // This and setButtons write the same field, so whichever is called last sets the confirm
        // text.
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public DialogBuilder setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public DialogBuilder setListener(ConfirmListener listener) {
        return setConfirmListener(listener);
    }

    public DialogBuilder setOnConfirmListener(ConfirmListener listener) {
        return setConfirmListener(listener);
    }

    /**
     * Title, message and button texts are read now. The two listeners are read from the fields
     * only when the button is clicked, so setting them after show still changes what a click does.
     */
    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, which);
                }
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        if (!TextUtils.isEmpty(negativeText)) {
            // A null listener makes the cancel button only dismiss the dialog.
            builder.setNegativeButton(negativeText, null);
        }
        // Returns the shown dialog so the caller can dismiss it or adjust it later.
        return builder.show();
    }
}
