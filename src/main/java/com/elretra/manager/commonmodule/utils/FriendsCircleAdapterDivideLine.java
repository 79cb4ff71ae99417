/*
 * RecyclerView decoration that reserves one pixel below every item and paints a light gray line
 * into that space across the parent's width, inside its padding.
 */
package com.elretra.manager.commonmodule.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表条目之间的1像素分割线
 */
public class FriendsCircleAdapterDivideLine extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();

    public FriendsCircleAdapterDivideLine() {
        paint.setColor(Color.parseColor("#e5e5e5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item, the last one included, gets 1 px of bottom space, so a line also appears
        // after the final item.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Draws from each visible child's bottom edge into the reserved pixel, inset by the
            // parent's left and right padding.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, paint);
        }
    }
}
