package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The list that holds swipe rows (SwipeItemRecyclerView); the rows handle their own drags.
 */
public class TouchableRecyclerView extends RecyclerView {

    public TouchableRecyclerView(Context context) {
        super(context);
    }

    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        // Adds nothing to RecyclerView; both constructors only pass through.
        super(context, attrs);
    }
}
