/*
 * Reserves space above each section's first row for its header, then draws the headers over the
 * rows. Header views come from the adapter, are cached per header id, and are measured to the
 * list's width before their height is used. In each frame the top visible row's header is drawn at
 * the top, clamped to 0. It is lifted once the next section's header comes close.
 */
package com.elretra.manager.teachermodule.adapter.expand;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a section header above the first row of each section and keeps the current section's
 * header pinned to the top of the list; the next header pushes it up.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderAdapter adapter;
    /**
     * Holds one holder per header id, created and bound on first use with the position that asked
     * for it; rows sharing an id reuse that binding.
     */
    private final Map<Long, RecyclerView.ViewHolder> headers = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInSection(position)) {
            // getHeader measures the header first, so its height is known even before it has ever
            // been drawn.
            outRect.top = getHeader(parent, position).itemView.getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Id of the last header drawn, so a section's header is drawn once even when its first row
        // is also the top visible row.
        long drawnId = -1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            if (headerId == drawnId || !(i == 0 || isFirstInSection(position))) {
                continue;
            }
            View header = getHeader(parent, position).itemView;
            int height = header.getHeight();
            // A section start's header sits in the gap reserved just above its row. For the top
            // row the value is clamped to 0, which pins the header.
            int top = Math.max(0, (int) child.getY() - height);
            if (i == 0) {
                // The pinned header is pushed up by the first row of the next section.
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && adapter.getHeaderId(nextPosition) != headerId) {
                        // The next section's own header fills y - height to y, so the pinned one
                        // must end there. With height 40 and the next row at y 60, top becomes
                        // -20.
                        top = Math.min(top, (int) next.getY() - 2 * height);
                        break;
                    }
                }
            }
            // Saving and restoring keeps the translation from shifting later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
            drawnId = headerId;
        }
    }

    private boolean isFirstInSection(int position) {
        return position == 0 || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            headers.put(headerId, holder);
        }
        // Measured against the list's width, again whenever that width changes.
        View header = holder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        if (header.getWidth() != width) {
            ViewGroup.LayoutParams params = header.getLayoutParams();
            int heightSpec = params != null && params.height > 0
                    ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), heightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        }
        return holder;
    }
}
