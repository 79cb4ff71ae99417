/*
 * Draws a four-corner quadrilateral over an image and lets the user drag its corners. Points are
 * kept in image coordinates keyed 0 to 3, and every draw and touch shifts by padding, so the image
 * area starts padding pixels in from each edge of the view. getOrderedPoints turns a raw list into
 * that keyed map, isValidShape counts its entries, and setPoints installs it. Drags then change
 * the stored PointF objects in place, so the map returned by getPoints reflects them.
 */
package com.elretra.manager.teachermodule.opencv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elretra.manager.teachermodule.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描裁剪框: 图片四角的可拖动点(0 左上, 1 右上, 2 左下, 3 右下)和连线; 坐标相对图片, 视图四周留 padding
 */
public class DragItemView extends FrameLayout {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private Map<Integer, PointF> points = new HashMap<>();
    /**
     * Key of the corner being dragged, or -1 when none is.
     */
    private int dragging = -1;

    public DragItemView(Context context) {
        this(context, null);
    }

    public DragItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default, so drawing has to be switched on here.
        setWillNotDraw(false);
        padding = getResources().getDimension(R.dimen.opencv_scan_padding);
        linePaint.setColor(Color.parseColor("#4a90e2"));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        pointPaint.setColor(Color.parseColor("#4a90e2"));
    }

    public Map<Integer, PointF> getPoints() {
        return points;
    }

    public void setPoints(Map<Integer, PointF> points) {
        this.points = points;
        invalidate();
    }

    /**
     * 按相对于四点中心的位置排成 左上、右上、左下、右下
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> list) {
        // Averages the points to find the center; an empty list skips both loops and returns an
        // empty map.
        PointF center = new PointF();
        for (PointF point : list) {
            center.x += point.x / list.size();
            center.y += point.y / list.size();
        }
        Map<Integer, PointF> ordered = new HashMap<>();
        for (PointF point : list) {
            // For example, corners (0,0), (10,0), (0,10) and (10,10) give center (5,5); (10,0)
            // maps to 0 + 1 = 1 and (0,10) maps to 2 + 0 = 2. Two points in the same quadrant
            // share a key, so the later one replaces the earlier and the map ends with fewer than
            // four entries.
            int index = (point.y < center.y ? 0 : 2) + (point.x < center.x ? 0 : 1);
            ordered.put(index, point);
        }
        return ordered;
    }

    public boolean isValidShape(Map<Integer, PointF> map) {
        // Counts entries only, so any map with four entries passes.
        return map.size() == 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.size() != 4) {
            return;
        }
        // The edge pairs trace 0 to 1 to 3 to 2 and back to 0, which is the perimeter rather than
        // the diagonals.
        int[][] edges = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
        for (int[] edge : edges) {
            PointF a = points.get(edge[0]);
            PointF b = points.get(edge[1]);
            canvas.drawLine(a.x + padding, a.y + padding, b.x + padding, b.y + padding, linePaint);
        }
        for (PointF point : points.values()) {
            canvas.drawCircle(point.x + padding, point.y + padding, padding / 2, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Moves touch coordinates into image space to match the stored points.
        float x = event.getX() - padding;
        float y = event.getY() - padding;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = -1;
                for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
                    // The hit radius is twice padding, while dots are drawn with a radius of half
                    // padding. When several points are in range, the last one in map iteration
                    // wins. For example, with padding 20, a touch at image (30,30) picks a point
                    // at (40,30), since the distance 10 is less than 40.
                    if (Math.hypot(entry.getValue().x - x, entry.getValue().y - y) < padding * 2) {
                        dragging = entry.getKey();
                    }
                }
                // Returning false when nothing is hit lets the touch go elsewhere, and no further
                // events of that gesture reach this view.
                return dragging != -1;
            case MotionEvent.ACTION_MOVE:
                if (dragging != -1) {
                    // Clamps to the image area inside the padding: 0 to width - 2 * padding
                    // horizontally, and the same rule vertically.
                    float maxX = getWidth() - 2 * padding;
                    float maxY = getHeight() - 2 * padding;
                    points.get(dragging).set(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and any other action end the drag.
                dragging = -1;
                return true;
        }
    }
}
