/*
 * Lays out at most nine adapter-made views as equal squares, three to a row, separated by a 4 dp
 * gap. setAdapter rebuilds the children, offering each old child back as the convertView for the
 * same index, and wires each click to the listener with its grid index. onMeasure and onLayout
 * both size cells through cellSize, so measured and laid-out cells agree, and the height follows
 * from the number of rows.
 */
package com.elretra.manager.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine images in a grid of three columns with square cells; the views come from a
 * GridAdapter.
 */
public class NineGridView extends ViewGroup {

    private static final int COLUMNS = 3;
    private static final int MAX_COUNT = 9;

    public interface GridAdapter<T> {
        int getCount();

        View getView(int position, View convertView);
    }

    public interface OnImageClickListener {
        void onImageClick(int index, View imageView);
    }

    private final List<ImageView> imageViews = new ArrayList<>();
    private OnImageClickListener onImageClickListener;
    private int gap;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 4 dp gap is converted to pixels and truncated. At density 3 it is 12 px.
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.onImageClickListener = listener;
    }

    /**
     * The image views currently shown, in grid order.
     */
    public List<ImageView> getImageViews() {
        return imageViews;
    }

    public void setAdapter(GridAdapter<?> adapter) {
        // Items past the ninth are never requested from the adapter.
        int count = Math.min(adapter.getCount(), MAX_COUNT);
        // Old children are copied out before removeAllViews so they can be handed back to the
        // adapter as convertView for the same position.
        List<View> old = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        imageViews.clear();
        for (int i = 0; i < count; i++) {
            View view = adapter.getView(i, i < old.size() ? old.get(i) : null);
            // The loop index is copied into a final so that each listener reports its own cell.
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageClickListener != null) {
                        onImageClickListener.onImageClick(index, v);
                    }
                }
            });
            addView(view);
            // Only ImageView children are collected, so indices in imageViews match grid positions
            // only when every cell is an ImageView.
            if (view instanceof ImageView) {
                imageViews.add((ImageView) view);
            }
        }
    }

    private int cellSize(int width) {
        // Worked example: a width of 1080 with no padding and a 12 px gap gives (1080 - 24) / 3 =
        // 352 px per cell.
        return (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec's size whatever its mode, and the height spec is
        // ignored, because the height is derived from the rows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellSize(width);
        int count = getChildCount();
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Rows are rounded up. Five children give (5 + 2) / 3 = 2 rows, so the height is 2 * 352 +
        // 12 = 716 px before padding.
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            // The child at i = 4 lands in column 1, row 1, so its left and top are both 352 + 12 =
            // 364 plus padding.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
