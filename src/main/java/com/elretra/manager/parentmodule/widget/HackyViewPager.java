/*
 * A ViewPager whose swiping can be switched off with setLocked; while unlocked, an
 * IllegalArgumentException from the parent's interception is printed and treated as no
 * interception.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	private boolean locked;

	public HackyViewPager(Context context) {
		super(context);
		this.locked = false;
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A locked pager never intercepts, so child views keep the whole gesture.
		if (!this.locked)
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The check short-circuits, so a locked pager never calls the parent handler and reports
		// the event as unhandled.
		return !this.locked && super.onTouchEvent(ev);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

}
