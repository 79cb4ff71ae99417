/*
 * Builds one clickable TextView tab per ViewPager page inside a horizontal scroll view, and keeps
 * the chosen tab highlighted and scrolled toward the middle. setViewPager must run first: it
 * registers a page listener, builds the tabs through notifyDataSetChanged and selects the starting
 * page. Page selections from swiping and from tab clicks both end in setCurrentItem, which stores
 * selectedIndex. dispatchDraw reads that same index to place the optional underline. A caller's
 * own listener receives every pager callback, and for selections it gets it after the indicator
 * has updated.
 */
package com.elretra.manager.teachermodule.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏: 每页一个标签(标题取适配器的页标题), 点标签翻页, 当前标签高亮并可画下划线
 */
public class TabPageIndicator extends HorizontalScrollView {

    private static final int SELECTED_COLOR = Color.parseColor("#4a90e2");
    private static final int NORMAL_COLOR = Color.parseColor("#4a4a4a");

    /**
     * Sole child of the scroll view; tabs are added in adapter order, so a child index equals its
     * page index.
     */
    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint();
    private ViewPager viewPager;
    /**
     * Read at callback time, so it may be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener listener;
    /**
     * Shared by setCurrentItem, notifyDataSetChanged and dispatchDraw; it starts at 0.
     */
    private int selectedIndex;
    private boolean needBottomLine;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches tabLayout to at least the view's width, so the equal-weight tabs
        // share the full width when they fit.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        linePaint.setColor(SELECTED_COLOR);
    }

    public void setNeedBottomLine(boolean needBottomLine) {
        this.needBottomLine = needBottomLine;
        // Redraw so the underline appears or disappears at once.
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        // Tabs must exist before selection, since setCurrentItem colours and scrolls the existing
        // children.
        notifyDataSetChanged();
        pager.setCurrentItem(initialPosition);
        // The highlight is set directly as well, because the pager reports no selection when it is
        // already on this page.
        setCurrentItem(initialPosition);
    }

    /**
     * 按适配器的页数和标题重建标签
     */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        // viewPager is read here, so setViewPager must have run; a pager without an adapter gives
        // zero tabs.
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // 12dp of horizontal padding; for example, density 2.0 gives 24px on each side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only moves the pager; the highlight follows through the onPageSelected
                    // listener.
                    viewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 splits the row equally among the tabs.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the old selection but clamps it to the new tab range. With 5 tabs on index 4
        // shrinking to 3, the result is min(4, 2) = 2. With no tabs it becomes 0, and no child is
        // found to scroll to.
        setCurrentItem(Math.min(selectedIndex, Math.max(count - 1, 0)));
    }

    private void setCurrentItem(int position) {
        selectedIndex = position;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // Centres the tab: with a 400px view and a 100px tab at left 600, the target is 600 - (400
        // - 100) / 2 = 450. An out-of-range position finds no child, so scrolling is skipped.
        View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first so the underline lies on top of the tabs.
        super.dispatchDraw(canvas);
        View tab = tabLayout.getChildAt(selectedIndex);
        if (needBottomLine && tab != null) {
            // A 2dp strip along the bottom edge, spanning from the selected tab's left edge to its
            // right edge.
            float lineHeight = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - lineHeight, tab.getRight(), getHeight(), linePaint);
        }
    }
}
