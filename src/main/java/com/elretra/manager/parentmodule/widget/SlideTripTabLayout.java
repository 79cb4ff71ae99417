/*
 * Horizontal scroll strip that builds one equal-weight text tab per pager page and draws the
 * underline indicator itself. It registers as the pager's page-change listener: scroll callbacks
 * update the position and fractional offset so onDraw can slide the line between neighbouring
 * tabs, and a selection recolors the tabs and scrolls the chosen one toward the centre. Tab clicks
 * and setCurrentItem drive the pager the other way, so setViewPager must come first for there to
 * be tabs or a pager to move.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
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
 * Scrollable tab strip for a ViewPager: one tab per page title, with a red line under the
 * current tab that follows the pager while it slides.
 */
public class SlideTripTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int COLOR_SELECTED = 0xffff3b30;
    private static final int COLOR_NORMAL = 0xff444444;

    private final LinearLayout tabsLayout;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager viewPager;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition toward the next tab, as reported by
     * onPageScrolled.
     */
    private float pageOffset;

    public SlideTripTabLayout(Context context) {
        this(context, null);
    }

    public SlideTripTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTripTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the tab row to at least the strip's width so the weighted tabs can share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Ensures onDraw runs so the indicator gets painted.
        setWillNotDraw(false);
        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = dp(2);
        tabPadding = dp(12);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        setViewPager(viewPager, viewPager.getCurrentItem());
    }

    /**
     * Builds the tabs from the pager's titles and selects position.
     */
    public void setViewPager(ViewPager viewPager, int position) {
        this.viewPager = viewPager;
        // Removing the listener first keeps repeated calls from registering it twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        tabsLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are built, and setCurrentItem then finds no tab to mark or
        // underline.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            // Null titles become empty text, so the tab still takes its share of the width.
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            // Zero width with weight 1 gives every tab the same width.
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentItem(position);
    }

    public void setCurrentItem(int position) {
        // When the pager really moves, it calls back onPageSelected, which runs updateTabs again.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        currentPosition = position;
        pageOffset = 0;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabsLayout.getChildAt(i);
            tab.setSelected(i == currentPosition);
            tab.setTextColor(i == currentPosition ? COLOR_SELECTED : COLOR_NORMAL);
        }
        View current = tabsLayout.getChildAt(currentPosition);
        if (current != null) {
            // Centres the tab: a 200 px tab at left 600 in a 1000 px strip scrolls to 600 - 400 =
            // 200.
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = tabsLayout.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsLayout.getChildAt(currentPosition + 1);
        // Interpolates both edges toward the next tab: offset 0.5 between tabs at 0-100 and
        // 100-250 draws from 50 to 175.
        if (next != null && pageOffset > 0) {
            left += (next.getLeft() - left) * pageOffset;
            right += (next.getRight() - right) * pageOffset;
        }
        // Drawn along the bottom edge of the strip, indicatorHeight pixels tall.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only redraws the line here; tab colors change in onPageSelected.
        currentPosition = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        pageOffset = 0;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
