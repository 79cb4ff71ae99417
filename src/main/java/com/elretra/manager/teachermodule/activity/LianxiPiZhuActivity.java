/*
 * Loads an image, lets the finger draw red lines on a mutable copy of it, and saves that copy as a
 * JPEG in the cache directory. The Glide callback sets bitmap and canvas together; touch drawing
 * goes through canvas and the done button saves bitmap, so neither acts before the image has
 * loaded. DrawView displays the same bitmap it draws into, so strokes appear as they are made.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Annotates the answer image at "URL" with red strokes. "完成" saves the annotated copy and hands
 * its "file://" path back as "path" with result code 2.
 */
public class LianxiPiZhuActivity extends BaseActivity implements View.OnClickListener {

    private Bitmap bitmap;
    private Canvas canvas;
    private DrawView drawView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_t_plain_page;
    }

    @Override
    public void initView() {
        ((MarqueeTextView) findView(R.id.normal_topbar_title)).setText("批注");
        IconTextView doneButton = findView(R.id.normal_topbar_right2);
        doneButton.setText("完成");
        doneButton.setOnClickListener(this);
        findView(R.id.normal_topbar_back).setOnClickListener(this);
        drawView = new DrawView(this);
        ((FrameLayout) findView(R.id.t_plain_content)).addView(drawView);
    }

    @Override
    public void initData() {
        Glide.with(this).load(getIntent().getStringExtra("URL")).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                // The loaded bitmap may be immutable, so a mutable ARGB_8888 copy is made for the
                // canvas to draw on.
                bitmap = resource.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(bitmap);
                drawView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_right2 && bitmap != null) {
            // A timestamped name gives each save its own file, so an earlier copy the caller still
            // holds is not overwritten.
            File file = new File(getCacheDir(), "pizhu_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
                // On a failed write the page stays open and no result is set.
                return;
            }
            Intent data = new Intent();
            data.putExtra("path", "file://" + file.getAbsolutePath());
            setResult(2, data);
        }
        // Back, or done before the image loaded, closes without a result, which the caller treats
        // as no change.
        finish();
    }

    /** Shows the image and draws the finger's strokes into it. */
    private class DrawView extends ImageView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX;
        private float lastY;

        DrawView(Context context) {
            super(context);
            // FIT_XY stretches the bitmap over the whole view, so touch coordinates map to bitmap
            // pixels by scaling each axis separately.
            setScaleType(ScaleType.FIT_XY);
            paint.setColor(Color.RED);
            paint.setStrokeWidth(6);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before the image loads, returning false ignores the gesture; the size check avoids
            // dividing by zero.
            if (canvas == null || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            // Example: a touch at x 540 in a 1080-wide view over a 2000-wide bitmap maps to x
            // 1000.
            float x = event.getX() * bitmap.getWidth() / getWidth();
            float y = event.getY() * bitmap.getHeight() / getHeight();
            // A down event only records the start point; each move draws a segment from the
            // previous point, so one gesture becomes a connected line.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                canvas.drawLine(lastX, lastY, x, y, paint);
                invalidate();
            }
            lastX = x;
            lastY = y;
            // Returning true keeps the move events of the gesture coming to this view.
            return true;
        }
    }
}
