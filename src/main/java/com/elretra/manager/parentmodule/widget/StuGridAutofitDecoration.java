/*
 * RecyclerView grid decoration that pads each item by the theme's list-divider width and paints
 * that divider under every visible child. getItemOffsets derives the column from the layout
 * position and gives the first column left, top and right padding, while the other columns get top
 * and right only. onDraw paints the divider strips before the items themselves are drawn.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StuGridAutofitDecoration extends RecyclerView.ItemDecoration {
    /**
     * The theme's listDivider supplies the drawable whose intrinsic size sets both the padding and
     * the strip size.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;
    private int spanCount;
    private int spacing;

    public StuGridAutofitDecoration(Context context, int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;

        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        // spanCount must be above zero. With spanCount 3, position 4 gives column 1, a middle
        // column. With spanCount 1, every item takes the first-column branch because it is tested
        // first. NO_POSITION (-1) gives -1 and falls to the last branch.
        int column = position % spanCount;
        if (column == 0) {
            //第一列
            outRect.left = dpToPx(view.getContext(), divider.getIntrinsicWidth());
            outRect.top = dpToPx(view.getContext(), divider.getIntrinsicWidth());
            outRect.right = dpToPx(view.getContext(), divider.getIntrinsicWidth());
            outRect.bottom = dpToPx(view.getContext(), 0);
        } else if (column == spanCount - 1) {
            //最后一列
            outRect.left = dpToPx(view.getContext(), 0);
            outRect.top = dpToPx(view.getContext(), divider.getIntrinsicWidth());
            outRect.right = dpToPx(view.getContext(), divider.getIntrinsicWidth());
            outRect.bottom = dpToPx(view.getContext(), 0);
        } else {
            //除去最后一列与第一列的其他列
            outRect.left = dpToPx(view.getContext(), 0);
            outRect.top = dpToPx(view.getContext(), divider.getIntrinsicWidth());
            outRect.right = dpToPx(view.getContext(), divider.getIntrinsicWidth());
            outRect.bottom = dpToPx(view.getContext(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawDividers(c, parent);
    }

    private int dpToPx(Context context, int dp) {
        // The cast truncates toward zero, so 1 dp at density 1.5 gives 1 px.
        return (int)(dp * context.getResources().getDisplayMetrics().density);
    }

    public void drawDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int left = child.getLeft() - params.leftMargin;
            // Each strip runs from the outer edge of the child's left margin to one divider width
            // past its right margin. It sits directly below the bottom margin and is as tall as
            // the divider's intrinsic height.
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
