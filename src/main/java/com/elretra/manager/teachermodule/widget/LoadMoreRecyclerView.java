/*
 * A RecyclerView whose scroll listener calls OnBottomListener when a downward scroll reaches the
 * end of the content. The call is skipped while loading is disabled or while the state equals
 * STATE_LOADING.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 滑到底部时回调加载更多; 加载中(状态 100)或不可加载时不回调, 加载结束由页面设回其它状态(如 90)
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface OnBottomListener {
        void onBottom();
    }

    public static final int STATE_LOADING = 100;

    private boolean canLoadMore = true;
    /**
     * Starts at 0, and any value other than STATE_LOADING allows the next callback. A page should
     * set STATE_LOADING inside onBottom to avoid repeated calls while scroll events keep arriving
     * at the bottom.
     */
    private int loadmoreState;
    private OnBottomListener listener;

    public LoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) is false once
                // no content remains below.
                if (dy > 0 && canLoadMore && loadmoreState != STATE_LOADING && listener != null
                        && !recyclerView.canScrollVertically(1)) {
                    listener.onBottom();
                }
            }
        });
    }

    public void setCanLOADMORE(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setLoadmore_state(int state) {
        this.loadmoreState = state;
    }

    public void setOnButtomListener(OnBottomListener listener) {
        this.listener = listener;
    }
}
