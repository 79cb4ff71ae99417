/*
 * A vertical LinearLayout of four rows of three text keys built from KEYS. Each key's click goes
 * to the KeyboardListener: the delete key calls deleteLastInput, and every other key passes its
 * label to appendInput. With no listener set, taps do nothing.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 打分用的数字键盘: 0-9、小数点和删除
 */
public class MyKeyboardView extends LinearLayout {

    public interface KeyboardListener {
        void initWindow();

        void appendInput(String input);

        void deleteLastInput();
    }

    private static final String DELETE = "删除";
    /**
     * Key labels in row-major order; the bottom row holds the decimal point, zero and delete.
     */
    private static final String[][] KEYS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {".", "0", DELETE}};

    private KeyboardListener listener;

    public MyKeyboardView(Context context) {
        this(context, null);
    }

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            for (final String key : row) {
                TextView button = new TextView(context);
                button.setText(key);
                button.setGravity(Gravity.CENTER);
                button.setTextSize(20);
                button.setTextColor(Color.parseColor("#4a4a4a"));
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null) {
                            return;
                        }
                        // The delete key is recognised by its label, so changing DELETE also
                        // changes which key deletes.
                        if (DELETE.equals(key)) {
                            listener.deleteLastInput();
                        } else {
                            listener.appendInput(key);
                        }
                    }
                });
                // Zero width with weight 1 splits each row equally among its three keys; each row
                // is 48 dp high.
                rowLayout.addView(button, new LayoutParams(0, height, 1));
            }
            addView(rowLayout);
        }
    }

    public void setIOnKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }
}
