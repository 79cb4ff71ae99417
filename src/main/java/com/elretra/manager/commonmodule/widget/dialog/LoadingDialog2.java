/*
 * Shows one process-wide progress dialog with an optional message line. The static show method
 * reuses a single shared instance, swaps in the new context and message, and builds a fresh
 * AlertDialog each time, first dismissing one that is still showing. A callback set on the holder
 * hears onCreated before the dialog is shown, onShown after the content is filled, and onDismissed
 * from the dismiss listener. The cancelable flag stays on the shared instance across calls and
 * decides whether the back key and outside touches close the dialog.
 */
package com.elretra.manager.commonmodule.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.AppResources;

public class LoadingDialog2 extends DialogCallbackHolder {

    private static LoadingDialog2 instance;
    private Context context;
    private String message;
    private boolean cancelable = false;
    private AlertDialog dialog;
    private RelativeLayout infoLayout;
    private TextView infoText;

    private LoadingDialog2() {
    }


    /**
     * Synchronized on the class so that two callers cannot interleave their writes to the shared
     * instance's context and message before showDialog reads them.
     */
    public static LoadingDialog2 show(Context context, final String message) {
        synchronized (LoadingDialog2.class) {
            if (instance == null) {
                instance = new LoadingDialog2();
            }
            instance.context = context;
            instance.message = message;
            instance.showDialog();
            return instance;
        }
    }

    private void showDialog() {
        // Only one progress dialog is kept on screen; the field is then replaced by the new
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AppResources.Style.processDialog);
        builder.setCancelable(cancelable);
        dialog = builder.create();
        if (callback != null) {
            callback.onCreated(dialog);
        }
        if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
        Window window = dialog.getWindow();
        // The window's content is replaced with the progress layout, so the box and text views are
        // looked up in the window after the first show.
        window.setContentView(AppResources.Layout.comm_progress_dialog);
        infoLayout = (RelativeLayout) window.findViewById(AppResources.Id.box_info);
        infoText = (TextView) window.findViewById(AppResources.Id.txt_info);
        // message must not be null; an empty message hides the info box.
        if (!message.isEmpty()) {
            infoLayout.setVisibility(View.VISIBLE);
            infoText.setText(message);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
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
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() { //监听按键

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consumes the back key while cancelable is false. The field is read when the key
                // arrives, so a later setCancelable takes effect on the current dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置是否可取消
     *
     * @param cancelAble
     * @return 当前Loading对象
     */
    public LoadingDialog2 setCancelable(boolean cancelAble) {
        // The flag also applies to every later show, because the instance is shared.
        this.cancelable = cancelAble;
        if (dialog != null) {
            dialog.setCancelable(cancelAble);
        }
        return this;
    }

    /**
     * Stores touchDismissable as the cancelable flag that the back-key listener and the next show
     * read. On the current dialog it sets cancelable to the negated value and outside-touch
     * dismissal to the value itself. dialog is used without a null check on the last call, so this
     * must come after show.
     */
    public LoadingDialog2 setTouchDismissable(boolean touchDismissable) {
        this.cancelable = touchDismissable;
        if (dialog != null) {
            dialog.setCancelable(!touchDismissable);
        }
        dialog.setCanceledOnTouchOutside(touchDismissable);
        return this;
    }

    /**
     * False before the first show.
     */
    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
