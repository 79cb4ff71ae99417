/*
 * Shows a confirm dialog whose layout is inflated in the constructor, so setMessage and
 * setOnConfirmListener can be called any time before or after show(). The cancel button only
 * dismisses the dialog, and the confirm button dismisses it and then calls the listener.
 */
package com.elretra.manager.commonmodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.R;

/**
 * A message with cancel and confirm buttons; confirm closes the dialog and calls the listener.
 */
public class MessageDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private TextView messageView;
    private OnConfirmListener onConfirmListener;

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_message_confirm);
        // The message view is looked up once here and reused by every setMessage call.
        messageView = (TextView) findViewById(R.id.dialog_message);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. With no listener set, confirm
                // acts just like cancel.
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }
}
