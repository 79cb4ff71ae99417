/*
 * Builds a dialog in code that sits at the bottom of the screen: a vertical column of option
 * buttons, then an optional cancel button. A Builder collects titles, outside-touch behaviour and
 * a listener, and show constructs the sheet and displays it at once. Option taps set cancelled to
 * false before dismissing, so the shared dismiss listener can tell whether the sheet closed by a
 * choice or by cancel, back or an outside touch.
 */
package com.elretra.manager.teachermodule.widget;

import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部弹出的选项列表(仿 iOS): 若干选项按钮和一个取消按钮
 */
public class ActionSheet {

    /**
     * 选项点击与关闭的回调。各页面按不同的方法名接收同一事件, 触发时全部调用。
     */
    public interface ActionSheetListener {
        /**
         * Every method has an empty default, so a listener implements only the names it uses; the
         * three click methods fire together on one tap, and the two dismiss methods fire together
         * on each close.
         */
        default void onOtherButtonClick(ActionSheet actionSheet, int index) {
        }

        default void onItemClick(ActionSheet actionSheet, int index) {
        }

        default void onPrioritySelected(ActionSheet actionSheet, int index) {
        }

        default void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        default void onSheetDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        default boolean isHideKeyboardOnTouch() {
            return true;
        }

        default void setHideKeyboardOnTouch(boolean hide) {
        }
    }

    public static class Builder {
        private final Context context;
        private String cancelTitle;
        /**
         * Defaults to no option buttons; setOtherButtonTitles replaces this array rather than
         * adding to it.
         */
        private String[] otherTitles = new String[0];
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        /**
         * Package-private: code outside this package gets a Builder through createBuilder.
         */
        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            this.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.otherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new dialog; the returned sheet is what callers use to
         * dismiss it.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(this);
            sheet.dialog.show();
            return sheet;
        }
    }

    private final Dialog dialog;
    /**
     * Starts true, so every close that is not an option tap is reported as a cancel.
     */
    private boolean cancelled = true;

    private ActionSheet(final Builder builder) {
        Context context = builder.context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(builder.cancelableOnTouchOutside);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 8 dp turned into pixels with the screen density; it pads the column and also sets the
        // cancel button's top gap.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < builder.otherTitles.length; i++) {
            final int index = i;
            layout.addView(createButton(context, builder.otherTitles[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before dismiss, because dismissing triggers the dismiss listener, which
                    // reads this flag.
                    cancelled = false;
                    dialog.dismiss();
                    if (builder.listener != null) {
                        builder.listener.onOtherButtonClick(ActionSheet.this, index);
                        builder.listener.onItemClick(ActionSheet.this, index);
                        builder.listener.onPrioritySelected(ActionSheet.this, index);
                    }
                }
            }));
        }
        // Without a cancel title no cancel button is added, and the sheet closes only through an
        // option, back or an outside touch.
        if (builder.cancelTitle != null) {
            TextView cancel = createButton(context, builder.cancelTitle, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = padding;
            // The cast above holds because createButton always sets LinearLayout.LayoutParams on
            // its button.
            layout.addView(cancel);
        }
        dialog.setContentView(layout);
        // Runs on every close: option taps, the cancel button, back and outside touches.
        dialog.setOnDismissListener(d -> {
            if (builder.listener != null) {
                builder.listener.onDismiss(ActionSheet.this, cancelled);
                builder.listener.onSheetDismiss(ActionSheet.this, cancelled);
            }
        });
        // Bottom gravity anchors the sheet, the transparent background lets the padding show
        // through, and MATCH_PARENT makes it full width.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView createButton(Context context, String title, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        // The size is in sp; the height below is 48 dp turned into pixels.
        button.setTextSize(17);
        button.setTextColor(Color.parseColor("#007AFF"));
        button.setBackgroundColor(Color.WHITE);
        button.setOnClickListener(listener);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * context.getResources().getDisplayMetrics().density)));
        return button;
    }

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
