/*
 * An image view that zooms with a two-finger pinch by scaling the whole view around the pinch
 * point, keeping the zoom between 1 and 4 times. It also loads an image from a URI string and sets
 * the image's scale type.
 */
package com.elretra.manager.teachermodule.widget.canvasview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可双指缩放(1 到 4 倍)的答题图片
 */
public class PinchZoomCanvasView extends SimpleDraweeView {
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public PinchZoomCanvasView(Context context) {
        this(context, null);
    }

    public PinchZoomCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zoom compounds per step and is clamped: 3.5 times a factor of 1.2 would be 4.2,
                // stored as 4.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setImageUri(String url) {
        setImageURI(Uri.parse(url));
    }

    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        getHierarchy().setActualImageScaleType(scaleType);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Claiming every event keeps the whole gesture coming here; events go to the scale
        // detector only.
        return true;
    }
}
