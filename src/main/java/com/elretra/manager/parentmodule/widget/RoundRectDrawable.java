package com.elretra.manager.parentmodule.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that fills and strokes a rectangle with a separate radius for each corner.
 */
public class RoundRectDrawable extends Drawable {
    /**
     * Paint is reused for the fill pass and the stroke pass; draw sets its colour and style each
     * time.
     */
    private final Paint paint;
    private final boolean strokeInside;
    /**
     * Corner radii in pixels; each corner is drawn as a quarter circle of this radius.
     */
    private int bottomRight;
    private int bottomLeft;
    private int topRight;
    private int topLeft;
    // 用来存放top/left/right/bottom的值
    private int left;
    private int top;
    private int right;
    private int bottom;
    /**
     * Always 0 in the code shown, so the inset and the stroke pass both do nothing.
     */
    private int strokeWidth = 0;
    private int strokeColor;
    private int fillColor;
    private Path path;
    private boolean fillDisabled;

    /**
     * Construct the RoundRectDrawable
     *
     * @param radius the radius of all four corners
     * @param strokeInside if true, the path is inset by half the stroke width
     * @param fillColor the fill color
     */
    public RoundRectDrawable(int radius, boolean strokeInside, int fillColor) {
        // 四个角都相等
        this.bottomRight = radius;
        this.bottomLeft = radius;
        this.topRight = radius;
        this.topLeft = radius;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokeInside = strokeInside;
        this.fillColor = fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /**
     * Takes effect only at the next setBounds, which rebuilds the path.
     */
    public void setCornerRadii(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // left/top:左上角坐标，right/bottom：右下角坐标
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // Pulling the path in by half the stroke width keeps the stroke inside the bounds, e.g. a
        // 4px stroke moves each edge by 2px.
        if (strokeInside) {
            int inset = strokeWidth / 2;
            left += inset;
            top += inset;
            right -= inset;
            bottom -= inset;
        }

        // The path is built only here; draw before any setBounds call would have no path.
        this.path = new Path();

        // drawRoundRect()需要的是一条路径，根据上边设置的参数，每个角变为弧形
        this.path.moveTo(left + topLeft, top);// 移动到左上角
        this.path.lineTo(right - topRight, top);// 画从 左上 到 右上 直线
        // The bounding square for a corner arc is twice the radius on each side, starting at -90
        // degrees (straight up) and sweeping 90 degrees clockwise.
        this.path.arcTo(new RectF(right - topRight*2, top, right, topRight*2 + top), -90f, 90f);// 画右上角弧
        this.path.lineTo(right, bottom - bottomRight);// 画从 右上 到 右下 直线
        this.path.arcTo(new RectF(right - bottomRight*2, bottom - bottomRight*2, right, bottom), 0f, 90f);// 画右下角角弧
        this.path.lineTo(bottomLeft + left, bottom);// 画从 右下 到 左下 直线
        this.path.arcTo(new RectF(left, bottom - bottomLeft*2, bottomLeft*2 + left, bottom), 90f, 90f);// 画左下角弧
        this.path.lineTo(left, topLeft + top);// 画从 左下 到 左上 直线
        this.path.arcTo(new RectF(left, top, left + topLeft*2, top + topLeft*2), 180f, 90f);// 画左上角弧

        this.path.close();// 闭合，回到初始点
    }

    @Override
    public void draw(Canvas canvas) {
        // A fill colour of 0 (fully transparent) skips the fill pass.
        if(!fillDisabled && fillColor != 0) {
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path, paint);// 画圆角矩形路径
        }

        if(strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, paint);// 画圆角矩形边框
        }

    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // do nothing
    }
}
