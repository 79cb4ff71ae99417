/*
 * Turns the movement or resizing of one sibling view in a CoordinatorLayout into a progress
 * fraction from 0 to 1 for the child that carries this behavior. On the first
 * onDependentViewChanged call, captureAnchor records the dependency's position and size as the
 * anchor. On each later change, and on each child layout once an anchor exists, computeProgress
 * measures how far the chosen dimension has moved from that anchor toward dependTarget.
 * dispatchProgress hands the result to a child that implements ProgressListener, and subclasses
 * override it to apply the value.
 */
package com.elretra.manager.commonmodule.widget.behavior;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.elretra.manager.commonmodule.AppResources;

public class PercentageViewBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int DEPEND_TYPE_HEIGHT = 0;
    public static final int DEPEND_TYPE_WIDTH = 1;
    public static final int DEPEND_TYPE_X = 2;
    public static final int DEPEND_TYPE_Y = 3;

    private int anchorX, anchorY;
    private int anchorWidth, anchorHeight;

    private int dependsOnId;
    private int dependType;
    private int dependTarget;
    private boolean hasAnchor;

    /**
     * dependType defaults to width, and dependTarget defaults to Integer.MAX_VALUE, which
     * computeProgress reads as "no target" and which keeps progress at 0.
     */
    PercentageViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.Styleable.ViewBehavior);
        dependsOnId = array.getResourceId(AppResources.Styleable.ViewBehavior_behavior_dependsOn, 0);
        dependType = array.getInt(AppResources.Styleable.ViewBehavior_behavior_dependType, DEPEND_TYPE_WIDTH);
        dependTarget = array.getDimensionPixelOffset(AppResources.Styleable.ViewBehavior_behavior_dependTarget, Integer.MAX_VALUE);
        array.recycle();
    }

    /**
     * Runs only while hasAnchor is false, so the anchor is the dependency's state at its first
     * reported change and stays fixed afterwards; parent and child are passed so overrides can
     * record the child's own start state.
     */
    void captureAnchor(CoordinatorLayout parent, V child, final View dependency) {
        this.anchorX = (int) dependency.getX();
        this.anchorY = (int) dependency.getY();
        this.anchorWidth = dependency.getWidth();
        this.anchorHeight = dependency.getHeight();
        this.hasAnchor = true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        // dependsOnId is 0 when the dependsOn attribute is missing.
        return dependency.getId() == this.dependsOnId;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, V child, View dependency) {
        if (!this.hasAnchor) {
            captureAnchor(parent, child, dependency);
        }
        computeProgress(child, dependency);
        // Returning false tells CoordinatorLayout this callback did not change the child's size or
        // position; the effect is applied only through the progress dispatch.
        return false;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, child, layoutDirection);
        if (hasAnchor) {
            // Reapplies progress after each layout, using the first dependency; an anchor only
            // exists once a dependency has been reported, so that list has an entry.
            computeProgress(child, parent.getDependencies(child).get(0));
        }
        return handled;
    }

    void computeProgress(final V child, final View dependency) {
        float used, total, base;
        switch (dependType) {
            case DEPEND_TYPE_WIDTH:
                base = anchorWidth;
                used = dependency.getWidth();
                total = dependTarget;
                break;
            case DEPEND_TYPE_HEIGHT:
                base = anchorHeight;
                used = dependency.getHeight();
                total = dependTarget;
                break;
            case DEPEND_TYPE_X:
                base = anchorX;
                used = dependency.getX();
                total = dependTarget;
                break;
            case DEPEND_TYPE_Y:
                base = anchorY;
                used = dependency.getY();
                total = dependTarget;
                break;
            // An unknown dependType takes the MAX_VALUE sentinel, so progress stays 0.
            default:
                base = 0;
                used = 0;
                total = Integer.MAX_VALUE;
                break;
        }

        float progress = 0f;
        if (total != Integer.MAX_VALUE) {
            // Example: anchorWidth 100, dependTarget 300 and current width 200 give
            // |200-100|/|300-100| = 0.5. Because of the absolute values, moving away from the
            // target also raises progress, and only the upper bound needs clamping.
            progress = Math.abs(used - base) / Math.abs(total - base);
        }
        if (progress > 1f) {
            progress = 1f;
        }
        dispatchProgress(child, progress);
    }

    /**
     * Subclasses call super first so a listening child still receives the value.
     */
    void dispatchProgress(final V child, final float progress) {
        if (child instanceof ProgressListener) {
            ((ProgressListener) child).onProgressChanged(this, progress);
        }
    }
}
