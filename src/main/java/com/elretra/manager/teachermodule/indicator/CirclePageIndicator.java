/*
 * Draws one dot for each page of a linked ViewPager, centred across the view and at half its
 * height, with the selected page's dot in a second colour. Nothing is drawn until setViewPager is
 * called. That call records the current page and listens for page selection, redrawing on every
 * change; the page count is read from the pager's adapter on each draw.
 */
package com.elretra.manager.teachermodule.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点页码: 每页一个圆点, 当前页实心
 */
public class CirclePageIndicator extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    /**
     * Changed only by setViewPager and by onPageSelected.
     */
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalPaint.setColor(Color.parseColor("#d8d8d8"));
        selectedPaint.setColor(Color.parseColor("#4a90e2"));
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the view stays blank.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Radius is 3 dp and dot centres are 12 dp apart. At density 2 that is 6 px and 24 px, so
        // 3 dots in a 200 px view centre at 76, 100 and 124.
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float startX = getWidth() / 2f - (count - 1) * gap / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * gap, getHeight() / 2f, radius, i == current ? selectedPaint : normalPaint);
        }
    }
}
