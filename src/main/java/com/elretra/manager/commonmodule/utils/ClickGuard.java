/*
 * Throttles repeated clicks with static state shared by every caller: a click is rejected when it
 * has the same view id as the last accepted one and falls within the interval.
 */
package com.elretra.manager.commonmodule.utils;

import android.util.Log;

public class ClickGuard {

    private static long lastClickTime = 0;
    private static long clickInterval = 300;
    private static int lastViewId = -1;

    /**
     * 判断是否快速点击
     *
     * @return true 表示是快速点击，不响应点击事件，false 表示允许响应点击事件
     */
    public static boolean isFastDoubleClick() {
        // Uses id -1 and the default 300 ms, so all calls without an id share one throttle.
        return isFastDoubleClick(-1, clickInterval);
    }

    /**
     * 判断是否快速点击
     *
     * @param clickViewID 响应点击事件的 View id
     * @param intervalMs  间隔时间，单位为毫秒
     * @return true 表示是快速点击，不响应点击事件，false 表示允许响应点击事件
     */
    public static boolean isFastDoubleClick(int clickViewID, long intervalMs) {
        long time = System.currentTimeMillis();
        long timeDifference = time - lastClickTime;
        // Example with a 300 ms interval: an accepted click at 1000, then the same id at 1200, is
        // rejected; a different id is always accepted. Rejected clicks don't update the time, so
        // the window runs from the last accepted click.
        if (lastViewId == clickViewID && lastClickTime > 0 && timeDifference < intervalMs) {
            Log.v("isFastDoubleClick", "短时间内按钮多次触发");
            return true;
        }
        lastClickTime = time;
        lastViewId = clickViewID;
        return false;
    }

}
