package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical list of comments under a friend-circle post.
 */
public class CommentListView extends LinearLayout {

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout defaults to horizontal; comments need to stack top to bottom.
        setOrientation(VERTICAL);
    }
}
