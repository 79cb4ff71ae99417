/*
 * Draws a vertical column of letters, A to Z plus "#", in equal slots and turns touches anywhere
 * in the view into letter choices. dispatchTouchEvent maps the touch's y position to a slot and
 * stores it in choose. It notifies the listener only when the slot changes and shows the letter in
 * the optional TextView, and onDraw highlights the chosen slot. Lifting or cancelling the touch
 * clears the choice and hides the TextView.
 */
package com.elretra.manager.teachermodule.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条; 按住或滑过字母时回调该字母, 并在提示框中显示
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView dialogText;
    /**
     * -1 means no letter is being held.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView dialogText) {
        this.dialogText = dialogText;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each of the 27 letters gets an equal slice of the height. The text size is 60% of a
        // slice, and the baseline sits 80% of the way down it.
        float itemHeight = getHeight() / (float) LETTERS.length;
        paint.setTextSize(itemHeight * 0.6f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#4a90e2") : Color.parseColor("#666666"));
            float x = getWidth() / 2f - paint.measureText(LETTERS[i]) / 2f;
            canvas.drawText(LETTERS[i], x, itemHeight * i + itemHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // For example, a height of 540 gives 20 px per slot, and a touch at y 250 gives index 12,
        // which is "M". A y far enough outside the view gives an out-of-range index, which is
        // ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (dialogText != null) {
                dialogText.setVisibility(View.INVISIBLE);
            }
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (dialogText != null) {
                dialogText.setText(LETTERS[index]);
                dialogText.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
