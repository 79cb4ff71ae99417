/*
 * Draws a translucent rectangle under the text whose width follows a progress value from 0 to 1,
 * driven by a linear ValueAnimator that lasts as many seconds as the audio. Call setAudioLength
 * before setStartAnim(true) so the duration matches. getTextGravity chooses both the text
 * alignment and the side the fill grows from, and AudioProgressViewRight overrides it to mirror
 * the bar.
 */
package com.elretra.manager.commonmodule.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * A voice message bar: shows the length in seconds and, while playing, fills from the left over
 * that many seconds.
 */
public class AudioProgressView extends TextView {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int audioLength;
    /**
     * Fraction of the width that is filled; it is reset to 0 whenever the animation is started or
     * stopped.
     */
    private float progress;
    private ValueAnimator animator;

    public AudioProgressView(Context context) {
        this(context, null);
    }

    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(0x332d8cf0);
        // Called from the constructor, so a subclass override of getTextGravity already applies
        // here, before the subclass constructor body runs.
        setGravity(Gravity.CENTER_VERTICAL | getTextGravity());
    }

    /**
     * Package-private hook; any value other than LEFT makes onDraw fill from the right.
     */
    int getTextGravity() {
        return Gravity.LEFT;
    }

    public void setAudioLength(int seconds) {
        audioLength = seconds;
        // Example: 7 is shown as 7 followed by a double quote mark.
        setText(seconds + "\"");
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * Starts the fill from empty, or stops it and clears it.
     */
    public void setStartAnim(boolean start) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0;
        if (start) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            // Example: 5 seconds gives a 5000 ms animation. A length of 0 or less is raised to one
            // second so the animator still has a positive duration.
            animator.setDuration(Math.max(audioLength, 1) * 1000L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        }
        // Redraws right away, so a stopped bar loses its fill without waiting for another
        // invalidate.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            // Example: a 200 px wide view at progress 0.25 fills 50 px, from 0 to 50 on the left
            // or from 150 to 200 on the right.
            float width = getWidth() * progress;
            if (getTextGravity() == Gravity.LEFT) {
                canvas.drawRect(0, 0, width, getHeight(), fillPaint);
            } else {
                canvas.drawRect(getWidth() - width, 0, getWidth(), getHeight(), fillPaint);
            }
        }
        // Called after the fill is drawn, so the text is painted on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so its update listener no longer calls invalidate on a detached view.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
