/*
 * Pins a header view over the top of an expandable list, naming the group of the first visible
 * row. A listener creates the view once and binds it to a group. The list measures the header
 * alongside its rows, rebinds it and lays it out at the top after every layout and scroll, and
 * draws it after the rows so it covers them. The list is its own scroll listener, so if other code
 * sets another one the header follows layout passes only.
 */
package com.elretra.manager.teachermodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题吸顶的 ExpandableListView: 顶部固定显示当前第一个可见分组的标题, 由页面创建并绑定
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        boolean isSoftInputEnabled();

        void setSoftInputEnabled(boolean enabled);

        View createGroupHeaderView();

        void bindGroupHeader(View headerView, int groupPosition);
    }

    /**
     * Set together with headerView: the header exists only while a listener does, so updateHeader
     * can call bindGroupHeader without a null check.
     */
    private OnHeaderUpdateListener headerUpdateListener;
    private View headerView;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        this.headerUpdateListener = listener;
        headerView = listener == null ? null : listener.createGroupHeaderView();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            // A missing or non-positive layout height (wrap_content and match_parent alike) falls
            // back to UNSPECIFIED, so the header takes its natural height; a positive height is
            // measured exactly.
            int height = params == null || params.height <= 0 ? MeasureSpec.UNSPECIFIED : params.height;
            measureChild(headerView, widthMeasureSpec,
                    height == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && getExpandableListAdapter() != null && getExpandableListAdapter().getGroupCount() > 0) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    private void updateHeader() {
        if (headerView == null || getExpandableListAdapter() == null || getExpandableListAdapter().getGroupCount() == 0) {
            return;
        }
        // Maps the first visible flat row to its group; a row that belongs to no group yields a
        // negative group, and the header then shows group 0.
        int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
        if (group < 0) {
            group = 0;
        }
        headerUpdateListener.bindGroupHeader(headerView, group);
        // Laid out at the top-left with the size from onMeasure; dispatchDraw draws it in this
        // frame.
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
        invalidate();
    }
}
