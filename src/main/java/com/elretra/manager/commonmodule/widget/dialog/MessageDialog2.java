/*
 * Shows a shared two-button AlertDialog with the app icon, a title and a message. Every static
 * entry point goes through create, which fills the single shared instance with the context, texts
 * and listeners. showDialog then builds a fresh AlertDialog from those fields. Calling create
 * alone prepares the dialog without showing it, leaving show(boolean) to set the cancel flag and
 * display it. A LoadingDialog callback set on the holder is told when the dialog is created, shown
 * and dismissed.
 */
package com.elretra.manager.commonmodule.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.elretra.manager.commonmodule.utils.AppUpdater;

public class MessageDialog2 extends DialogCallbackHolder {

    private static MessageDialog2 instance;
    private Context context;
    private String title;
    private String message;
    private boolean cancelable = false;
    /**
     * These defaults only hold until the first create, which overwrites both texts on every call,
     * even with null.
     */
    private String positiveText = "确定";
    private String negativeText = "取消";
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private AlertDialog dialog;

    private MessageDialog2() {
    }

    public static MessageDialog2 show(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener listener) {
        // Uses the cancel label as the negative text with no negative listener, so that button
        // only closes the dialog.
        return showWithButtons(context, title, message, positiveText, listener, "取消", null);
    }

    /**
     * The same dialog as showWithButtons, under the names its callers use.
     */
    public static MessageDialog2 show(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                      String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showWithButtons(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static MessageDialog2 showDialog(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                            String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showWithButtons(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static MessageDialog2 showMessage(Context context, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
                                             String negativeText, DialogInterface.OnClickListener negativeListener) {
        return showWithButtons(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public static MessageDialog2 showWithButtons(Context context, String title, String message, String positiveText,
                                                 DialogInterface.OnClickListener positiveListener, String negativeText,
                                                 DialogInterface.OnClickListener negativeListener) {
        // Holding the class lock across create and showDialog keeps another caller from changing
        // the shared fields between filling them and building the dialog.
        synchronized (MessageDialog2.class) {
            create(context, title, message, positiveText, positiveListener, negativeText, negativeListener);
            instance.showDialog();
            return instance;
        }
    }

    /**
     * Sets up the shared instance without showing it; show(boolean) shows it.
     */
    public static MessageDialog2 create(Context context, String title, String message, String positiveText,
                                        DialogInterface.OnClickListener positiveListener, String negativeText,
                                        DialogInterface.OnClickListener negativeListener) {
        // A single instance is reused, so a later create overwrites the fields of an earlier call;
        // a dialog already built keeps its own texts and listeners.
        synchronized (MessageDialog2.class) {
            if (instance == null) {
                instance = new MessageDialog2();
            }
            instance.context = context;
            instance.title = title;
            instance.message = message;
            instance.positiveText = positiveText;
            instance.negativeText = negativeText;
            instance.positiveListener = positiveListener;
            instance.negativeListener = negativeListener;
            return instance;
        }
    }

    /**
     * The flag is set before building, so the builder and the outside-touch setting both see it.
     * The static entry points never reset it, so the value carries over to later dialogs.
     */
    public MessageDialog2 show(boolean cancelable) {
        setCancelable(cancelable);
        showDialog();
        return this;
    }

    /**
     * Unlike the loading dialog, a dialog already on screen is not dismissed here; the dialog
     * field only points at the newest one.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        dialog = builder.create();
        if (callback != null) {
            callback.onCreated(dialog);
        }
        if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // The icon is looked up with the application context rather than the caller's context.
        dialog.setIcon(AppUpdater.getAppIcon(context.getApplicationContext()));
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismissed();
                }
            }
        });
        dialog.show();
        if (callback != null) {
            callback.onShown(dialog);
        }
    }

    /**
     * Changes the dialog currently referenced and also every dialog built later from the shared
     * instance.
     */
    public MessageDialog2 setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }
}
