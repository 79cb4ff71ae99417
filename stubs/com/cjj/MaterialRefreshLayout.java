// Stand-in for the MaterialRefreshLayout library (com.cjj): a plain pull-to-refresh / load-more frame.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * No header, wave or progress is drawn here, unlike the library; a pull only fires the listener.
 */
public class MaterialRefreshLayout extends FrameLayout {
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private final int touchSlop;
    private final float triggerDistance;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 70 * context.getResources().getDisplayMetrics().density;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /** Starts a refresh at once, as if the user had pulled down. */
    public void autoRefresh() {
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    private void autoRefreshLoadMore() {
        loadingMore = true;
        if (listener != null) {
            listener.onRefreshLoadMore(this);
        }
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            if (listener != null) {
                listener.onfinish();
            }
        }
    }

    public void finishRefreshing() {
        finishRefresh();
    }

    public void finishRefreshLoadMore() {
        if (loadingMore) {
            loadingMore = false;
            if (listener != null) {
                listener.onfinish();
            }
        }
    }

    private boolean canChildScroll(int direction) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && !canChildScroll(-1)) {
                return true;
            }
            if (dy < -touchSlop && loadMore && !canChildScroll(1)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > triggerDistance) {
                autoRefresh();
            } else if (dy < -triggerDistance && loadMore) {
                autoRefreshLoadMore();
            }
        }
        return true;
    }
}
