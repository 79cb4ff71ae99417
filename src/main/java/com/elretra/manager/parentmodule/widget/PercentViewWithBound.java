/*
 * Draws a horizontal bar split into colored segments whose widths follow string weights.
 * setSegments stores the weights and colors and requests layout. onMeasure turns the weights into
 * left x offsets. onDraw reuses one RoundRectDrawable and one Rect to paint each segment, rounding
 * only the outer ends. With no data, or with exactly one segment, it paints a single bar rounded
 * at all corners.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 条形比例View
 * 生成可变圆角数量,
 */
public class PercentViewWithBound extends View {

	private String[] weights = null;//百分比

	private String[] colors = null;

	private float[] offsets = null;//偏移量

	public int  cornerRadius;//圆角弧度

	private int contentHeight = 0;//控件高度

	private int contentWidth = 0;//控件宽度


	public PercentViewWithBound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		bounds = new Rect();
		initDrawable();
	}

	// 这个构造函数是在直接new的时候使用
	public PercentViewWithBound(Context context) {
		this(context, null);
	}

	public PercentViewWithBound(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Null or empty data, or null or empty colors, become one gray full-width segment. A length
	 * mismatch can therefore only come from two non-empty arrays, and it throws
	 * NullPointerException.
	 */
	public void setSegments(String[] data, String[] colors) {
		if (data == null || data.length == 0) {
			data = new String[] { "100" };
			colors = new String[] { "#DFDFDF" };
		}

		if (colors == null || colors.length == 0) {
			data = new String[] { "100" };
			colors = new String[] { "#DFDFDF" };
		}
		if (data.length != colors.length)
			throw new NullPointerException("数组不对应");

		this.weights = data;
		this.colors = colors;

		// The offsets stay zero until computeOffsets runs during the measure pass that
		// requestLayout triggers.
		this.offsets = new float[this.weights.length];
		requestLayout();
		invalidate();
	}

	private void initDrawable() {
		drawable = new RoundRectDrawable(cornerRadius, false, 0);
		// The drawable is built before this assignment, but every onDraw passes cornerRadius to it
		// again through setCornerRadii.
		cornerRadius = dpToPx(getContext(), 3f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int w = getMeasuredWidth(), h = getMeasuredHeight();
		setMeasuredDimension(w, h);

		contentHeight = h - getPaddingTop() - getPaddingBottom();
		contentWidth = w - getPaddingLeft() - getPaddingRight();
		// When padding leaves no room, the offsets are not recomputed and keep their previous
		// values.
		if (contentHeight <= 0 || contentWidth <= 0)
			return;
		computeOffsets();

	}

	/**
	 * Every weight must parse as a float. Example: weights "1","3", left padding 10 and content
	 * width 200 give sum 4, k 50, and offsets 10 and 60.
	 */
	private void computeOffsets() {
		if (this.weights == null || this.colors == null) {
			return;
		}

		float sum = 0;
		for (int j = 0; j < weights.length; j++) {
			sum += Float.valueOf(weights[j]);
		}

		float offset = getPaddingLeft();
		float k = contentWidth / sum;
		this.offsets[0] = offset;
		for (int i = 1; i < offsets.length; i++) {
			offset += Float.valueOf(weights[i - 1]) * k;
			this.offsets[i] = offset;
		}
	}

	private RoundRectDrawable drawable ;

	private Rect bounds;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// This branch is reached only before setSegments is first called, because setSegments
		// always stores non-null arrays.
		if (weights == null || colors == null) {
			updateBounds();
			drawable.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
			drawable.setBounds(bounds);
			drawable.setFillColor(Color.parseColor("#DFDFDF"));
			drawable.draw(canvas);
			return;
		}

		if (weights.length == 1 && colors.length == 1) {
			updateBounds();
			drawable.setCornerRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
			drawable.setBounds(bounds);
			drawable.setFillColor(Color.parseColor(this.colors[0]));
			drawable.draw(canvas);
			return;
		}

			for (int i = 0; i < offsets.length; i++) {
				// The last segment stretches to contentWidth, since there is no following offset
				// to end at.
				if (i == offsets.length - 1) {
					bounds.left = (int) offsets[i];
					bounds.top = getPaddingTop();
					bounds.bottom = contentHeight;
					bounds.right = contentWidth;
				} else {
					bounds.left = (int) offsets[i];
					bounds.top = getPaddingTop();
					bounds.bottom = contentHeight;
					bounds.right = (int) offsets[i + 1];
				}
				// The first segment gets the radius in the first and third arguments, the last in
				// the second and fourth, and middle segments get none.
				if (i == 0) {
					drawable.setCornerRadii(cornerRadius, 0, cornerRadius, 0);
				} else if (i == offsets.length - 1) {
					drawable.setCornerRadii(0, cornerRadius, 0, cornerRadius);
				} else
					drawable.setCornerRadii(0, 0, 0, 0);
				drawable.setBounds(bounds);
				drawable.setFillColor(Color.parseColor(this.colors[i]));
				drawable.draw(canvas);
			}

	}

	private void updateBounds() {
		bounds.left = getPaddingLeft();
		bounds.top = getPaddingTop();
		bounds.bottom = getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
		bounds.right = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3dp at density 1.5
	 * gives 4.5 + 0.5, which becomes 5.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
	}
}
