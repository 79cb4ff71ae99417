/*
 * Dialog whose white vertical root holds caller content above a single button that stays hidden
 * until setButton is called. setView inserts at index 0, so each later view appears above the
 * earlier ones and the button always stays last. setLayout sizes and centres the window.
 */
package com.elretra.manager.parentmodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Guide dialog: a content view with one button below it.
 */
public class TipDialog extends Dialog {
    private final LinearLayout rootLayout;
    private final Button button;

    public TipDialog(Context context) {
        super(context);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xffffffff);
        button = new Button(context);
        // Kept hidden so a dialog with content only shows no empty button.
        button.setVisibility(View.GONE);
        rootLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(rootLayout);
    }

    public void setView(View view) {
        rootLayout.addView(view, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The button reports which to the listener when pressed.
     */
    public void setButton(String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, and the dialog is not dismissed
                // here; the listener must dismiss it if that is wanted.
                listener.onClick(TipDialog.this, which);
            }
        });
    }

    /**
     * Window width, side margin in dp, and whether a touch outside closes the dialog.
     */
    public void setLayout(int width, int marginDp, boolean cancelOnTouchOutside) {
        // marginDp converted to pixels; for example, 20 dp at density 2.0 gives 40 px of padding
        // on each side of the decor view.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, getContext().getResources().getDisplayMetrics());
        getWindow().getDecorView().setPadding(margin, 0, margin, 0);
        // width is in pixels or a LayoutParams constant such as MATCH_PARENT; the height always
        // wraps the content.
        getWindow().setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
