// Stand-in for the maker's scanner module (com.k12cloud.blecore), without OpenCV: the page corners are taken to be the image's corners, and cropping keeps the bounding box of the four points (no perspective correction).
package com.k12cloud.blecore.opencv;

import android.graphics.Bitmap;

public class OpenCVHelper {

    /** Four x values then four y values: top-left, top-right, bottom-left, bottom-right. */
    public float[] getCornerPoints(Bitmap bitmap) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        return new float[]{0, w, 0, w, 0, 0, h, h};
    }

    public Bitmap crop(Bitmap bitmap, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        int left = clamp(Math.min(Math.min(x1, x2), Math.min(x3, x4)), bitmap.getWidth() - 1);
        int top = clamp(Math.min(Math.min(y1, y2), Math.min(y3, y4)), bitmap.getHeight() - 1);
        int right = clamp(Math.max(Math.max(x1, x2), Math.max(x3, x4)), bitmap.getWidth());
        int bottom = clamp(Math.max(Math.max(y1, y2), Math.max(y3, y4)), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    private static int clamp(float value, int max) {
        return Math.max(0, Math.min(max, Math.round(value)));
    }
}
