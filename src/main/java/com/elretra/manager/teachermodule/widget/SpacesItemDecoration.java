/*
 * Adds space around list items: left, right and bottom always, and top only for the first item
 * unless includeTop is set.
 */
package com.elretra.manager.teachermodule.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间距: 左右下留 space, 第一项(或 includeTop 时每一项)上方也留 space
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final boolean includeTop;

    public SpacesItemDecoration(int space) {
        this(space, false);
    }

    public SpacesItemDecoration(int space, boolean includeTop) {
        this.space = space;
        this.includeTop = includeTop;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;
        // With space 8 and includeTop false, neighbours are 8 apart (the upper item's bottom
        // only); with includeTop they are 16 apart.
        if (includeTop || parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
