/*
 * Chooses the drawee scale type for an image: a null or empty URL gets CENTER_CROP, and any other
 * URL gets FIT_CENTER.
 */
package com.elretra.manager.teachermodule.utils;

import android.text.TextUtils;

import com.elretra.manager.teachermodule.widget.canvasview.PinchZoomCanvasView;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * 图片显示工具
 */
public class ImageUtils {

    /**
     * 答题图片整张显示; 没有图片时默认图居中裁剪铺满
     */
    public static ScalingUtils.ScaleType getScaleType(PinchZoomCanvasView view, String url) {
        return TextUtils.isEmpty(url) ? ScalingUtils.ScaleType.CENTER_CROP : ScalingUtils.ScaleType.FIT_CENTER;
    }
}
