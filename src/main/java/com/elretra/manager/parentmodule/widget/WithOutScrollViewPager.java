package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touch paging is governed by pagingDisabled; setCurrentItem still moves pages
 * from code.
 */
public class WithOutScrollViewPager extends ViewPager {
	// when true, touch paging is disabled
	private boolean pagingDisabled = true;

	public WithOutScrollViewPager(Context context) {
		super(context);
	}

	public WithOutScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScroll(boolean pagingDisabled) {
		this.pagingDisabled = pagingDisabled;

	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While pagingDisabled is true, touches are neither consumed nor intercepted, so children and
		// parents receive them.
		if (pagingDisabled) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (pagingDisabled) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

}
