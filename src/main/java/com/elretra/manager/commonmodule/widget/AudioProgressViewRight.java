package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * The voice bar of one's own messages: text on the right, filling from the right.
 */
public class AudioProgressViewRight extends AudioProgressView {

    public AudioProgressViewRight(Context context) {
        super(context);
    }

    public AudioProgressViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read in the base constructor and in onDraw, this sets both the text side and the side the
     * fill grows from.
     */
    @Override
    int getTextGravity() {
        return Gravity.RIGHT;
    }
}
