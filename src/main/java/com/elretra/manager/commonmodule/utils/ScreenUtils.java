/*
 * Screen size in pixels and dp-to-pixel conversion, both read from the given context's
 * DisplayMetrics.
 */
package com.elretra.manager.commonmodule.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /**
     * @return {宽, 高} 像素
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates: at density 1.5, 3 dp is 4.5 and becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
