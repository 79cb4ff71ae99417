/*
 * Page indicators are ViewPager page-change listeners and add no methods.
 */
package com.elretra.manager.parentmodule.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
}
