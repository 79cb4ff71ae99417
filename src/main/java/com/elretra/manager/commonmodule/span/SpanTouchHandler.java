/*
 * Movement method that highlights and clicks ClickableSpans in a TextView. A touch-down finds the
 * span under the finger, selects its text and lays a BackgroundColorSpan in the pressed colour
 * over it. The matching touch-up runs that span's onClick and removes the highlight, while other
 * non-move actions only remove it. The spans found on touch-down are kept in a field for the
 * touch-up, so both events must reach the same instance in that order. Every event then goes to
 * Touch.onTouchEvent for scrolling, and its result is returned.
 */
package com.elretra.manager.commonmodule.span;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elretra.manager.commonmodule.AppResources;
import com.elretra.manager.commonmodule.BaseApplication;

/**
 * Description: Touch handler for click / span character background color
 */
public class SpanTouchHandler extends BaseMovementMethod {
    public final String tag = SpanTouchHandler.class.getSimpleName();

    // custom span touch color-default
    private static final int transparentRes = AppResources.color.transparent;
    private static final int highlightRes = AppResources.color._cccccc;
    private int normalColor;
    private int pressedColor;

    // is span touch handler enabled
    private boolean enabled = true;

    // clickable span array
    private ClickableSpan[] clickableSpans;
    // background span shown while a clickable span is pressed
    private BackgroundColorSpan highlightSpan;

    /**
     * Reads both colours from the application resources, so BaseApplication.getInstance() must
     * already be available.
     */
    public SpanTouchHandler(){
        normalColor = BaseApplication.getInstance().getResources().getColor(transparentRes);
        pressedColor = BaseApplication.getInstance().getResources().getColor(highlightRes);
    }

    /**
     * The pressed colour comes first and the normal colour second.
     */
    public SpanTouchHandler(int pressedColor, int normalColor){
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    /**
     * is span touch handler enabled
     */
    public boolean getEnabled(){ return enabled; }

    /**
     * set span touch handler enabled
     *
     * @param enabled The touch listener is enabled
     */
    private void setEnabled(boolean enabled){ this.enabled = enabled; }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {

            // Turns the touch point into a text offset: padding is removed and scroll added to get
            // layout coordinates. For example, x 120 with left padding 20 and scrollX 0 gives 100.
            // Then the line at y and the character nearest x on that line are looked up.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();

            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // The zero-length range returns the spans covering the offset; when several overlap,
            // only the first is highlighted and later clicked.
            clickableSpans = buffer.getSpans(off, off, ClickableSpan.class);
            if (clickableSpans.length > 0) {
                // enabled is false while a span is pressed and true otherwise; getEnabled reports
                // it.
                setEnabled(false);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(clickableSpans[0]),
                        buffer.getSpanEnd(clickableSpans[0]));
                // A new highlight is made for each press and kept so the up or cancel path removes
                // exactly this span.
                highlightSpan = new BackgroundColorSpan(pressedColor);
                buffer.setSpan(highlightSpan, buffer.getSpanStart(clickableSpans[0]), buffer.getSpanEnd(clickableSpans[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                setEnabled(true);
                // No span under the finger, so the widget background is set to the normal colour
                // instead.
                widget.setBackgroundColor(normalColor);
            }

        } else if (action == MotionEvent.ACTION_UP) {
            // Uses the spans found at the last touch-down, so lifting the finger away from the
            // span still clicks it.
            if (clickableSpans.length > 0) {
                clickableSpans[0].onClick(widget);
                if (highlightSpan != null) buffer.removeSpan(highlightSpan);
            }
            Selection.removeSelection(buffer);
            // Resets the widget background to the transparent resource whether or not a span was
            // hit.
            widget.setBackgroundResource(AppResources.color.transparent);
        } else if (action == MotionEvent.ACTION_MOVE) {
            // nothing to do while moving
        } else {
            // Cancel and other actions drop the highlight without clicking and leave the selection
            // as it is.
            if (highlightSpan != null) buffer.removeSpan(highlightSpan);
            widget.setBackgroundResource(AppResources.color.transparent);
        }

        // let Touch handle the scrolling
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
