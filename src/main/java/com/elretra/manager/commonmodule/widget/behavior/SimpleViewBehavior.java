/*
 * Animates a child view from its starting state toward attribute-given targets as the dependency's
 * progress goes from 0 to 1. captureAnchor adds the child's position, size, alpha, rotations and
 * solid background color to the base class's anchor at the first dependency change. Each
 * dispatchProgress then interpolates every property that has a target and applies it through
 * translation, scale, alpha, rotation and background color, leaving the layout params untouched. A
 * target attribute left unset keeps its MAX_VALUE sentinel, and that property is not changed.
 */
package com.elretra.manager.commonmodule.widget.behavior;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.elretra.manager.commonmodule.AppResources;

public class SimpleViewBehavior extends PercentageViewBehavior<View> {

    private int startX;
    private int targetX;
    private int startY;
    private int targetY;
    private int targetHeight;
    private int startHeight;
    private int targetWidth;
    private int startWidth;
    private int startBackgroundColor;
    private int targetBackgroundColor;
    private float startAlpha;
    private float targetAlpha;
    private float startRotationX;
    private float targetRotationX;
    private float startRotationY;
    private float targetRotationY;

    /**
     * All targets are read in pixels; Integer.MAX_VALUE or Float.MAX_VALUE marks a target as
     * unset.
     */
    public SimpleViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.ViewBehavior);
        this.targetX = array.getDimensionPixelOffset(AppResources.Styleable.ViewBehavior_behavior_targetX, Integer.MAX_VALUE);
        this.targetY = array.getDimensionPixelOffset(AppResources.Styleable.ViewBehavior_behavior_targetY, Integer.MAX_VALUE);
        this.targetWidth = array.getDimensionPixelOffset(AppResources.Styleable.ViewBehavior_behavior_targetWidth, Integer.MAX_VALUE);
        this.targetHeight = array.getDimensionPixelOffset(AppResources.Styleable.ViewBehavior_behavior_targetHeight, Integer.MAX_VALUE);
        this.targetBackgroundColor = array.getColor(AppResources.Styleable.ViewBehavior_behavior_targetBackgroundColor, Integer.MAX_VALUE);
        this.targetAlpha = array.getFloat(AppResources.Styleable.ViewBehavior_behavior_targetAlpha, Float.MAX_VALUE);
        this.targetRotationX = array.getFloat(AppResources.Styleable.ViewBehavior_behavior_targetRotateX, Float.MAX_VALUE);
        this.targetRotationY = array.getFloat(AppResources.Styleable.ViewBehavior_behavior_targetRotateY, Float.MAX_VALUE);
        array.recycle();
    }

    @Override
    void captureAnchor(CoordinatorLayout parent, View child, final View dependency) {
        super.captureAnchor(parent, child, dependency);
        this.startX = (int) child.getX();
        this.startY = (int) child.getY();
        this.startWidth = child.getWidth();
        this.startHeight = child.getHeight();
        this.startAlpha = child.getAlpha();
        this.startRotationX = child.getRotationX();
        this.startRotationY = child.getRotationY();
        Drawable background = child.getBackground();
        // Only a ColorDrawable background supplies a start color; otherwise startBackgroundColor
        // stays 0, and dispatchProgress skips the color blend.
        if (background instanceof ColorDrawable) {
            this.startBackgroundColor = ((ColorDrawable) background).getColor();
        }
        // When the parent fits system windows and a targetY is set, targetY is moved down by the
        // platform status_bar_height dimension, or by 0 if that is not found. captureAnchor runs
        // only once per behavior, so the offset is added a single time.
        if (Build.VERSION.SDK_INT > 16 && parent.getFitsSystemWindows() && targetY != Integer.MAX_VALUE) {
            Resources res = parent.getContext().getResources();
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
            targetY += statusBarHeight;
        }
    }

    @Override
    void dispatchProgress(final View child, final float progress) {
        super.dispatchProgress(child, progress);
        // Example: startX 0, targetX 200 and progress 0.25 give a translation of 50.
        float translationX = targetX == Integer.MAX_VALUE ? 0 : (targetX - startX) * progress;
        float translationY = targetY == Integer.MAX_VALUE ? 0 : (targetY - startY) * progress;
        if (targetWidth != Integer.MAX_VALUE || targetHeight != Integer.MAX_VALUE) {
            float toWidth = targetWidth == Integer.MAX_VALUE ? startWidth : startWidth + (targetWidth - startWidth) * progress;
            float toHeight = targetHeight == Integer.MAX_VALUE ? startHeight : startHeight + (targetHeight - startHeight) * progress;
            // Scale is relative to the start size. For example, startWidth 100, targetWidth 50 and
            // progress 0.5 give toWidth 75 and scaleX 0.75. Scaling happens around the view's
            // pivot, which is its center by default, so half the shrink (12.5) is subtracted from
            // the translation to keep the left and top edges moving toward the target position.
            float scaleX = toWidth / startWidth;
            float scaleY = toHeight / startHeight;
            child.setScaleX(scaleX);
            child.setScaleY(scaleY);
            translationX -= (startWidth - toWidth) / 2;
            translationY -= (startHeight - toHeight) / 2;
        }
        child.setTranslationX(translationX);
        child.setTranslationY(translationY);
        if (targetAlpha != Float.MAX_VALUE) {
            child.setAlpha(startAlpha + (targetAlpha - startAlpha) * progress);
        }
        // ArgbEvaluator blends each ARGB channel by progress; this runs only when a start color
        // was captured and is non-zero.
        if (targetBackgroundColor != Integer.MAX_VALUE && startBackgroundColor != 0) {
            child.setBackgroundColor((Integer) new ArgbEvaluator().evaluate(progress, startBackgroundColor, targetBackgroundColor));
        }
        if (targetRotationX != Float.MAX_VALUE) {
            child.setRotationX(startRotationX + (targetRotationX - startRotationX) * progress);
        }
        if (targetRotationY != Float.MAX_VALUE) {
            child.setRotationY(startRotationY + (targetRotationY - startRotationY) * progress);
        }
        child.requestLayout();
    }
}
