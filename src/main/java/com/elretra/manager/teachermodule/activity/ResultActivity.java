/*
 * Lets the user choose between a scanned image and a grayscale copy of it, then saves the chosen
 * one as a JPEG and returns its path. onCreate builds the views and posts a message; the handler
 * loads the bitmap named by the scannedResult extra and derives the grayscale copy. The two mode
 * listeners switch useOriginal and the preview. The confirm listener reads useOriginal, writes the
 * file through saveBitmap and finishes with RESULT_OK and the path under cropedImagePath.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.k12cloud.blecore.opencv.OpenCVHelper;
import com.elretra.manager.teachermodule.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 扫描图片处理
 */
public class ResultActivity extends Activity implements View.OnClickListener {

    /**
     * Ends with a separator, so a file name can be appended directly; the folder sits at the
     * external storage root.
     */
    public final static String IMAGE_SAVE_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "K12WeiKeImage" + File.separator;

    private Bitmap originalBitmap;
    private Bitmap bwBitmap;

    private ImageView originalImageView;
    private ImageView scannedImageView;
    private ImageView bwImageView;

    /**
     * Defaults to true, so confirming without picking a mode returns the original scan.
     */
    private boolean useOriginal = true;

    private LinearLayout originalLayout;
    private LinearLayout bwLayout;

    private TextView confirmButton;
    private TextView cancelButton;
    private LinearLayout originalContainer;
    private LinearLayout bwContainer;

    private OpenCVHelper opencvHelper;
    private String scannedPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        opencvHelper = new OpenCVHelper();
        initViews();
    }

    public int getLayoutId() {
        return R.layout.t_opencv_scan_result_layout;
    }

    private void initViews() {
        scannedImageView = (ImageView) findViewById(R.id.scannedImage);
        originalImageView = (ImageView) findViewById(R.id.iv_original);
        bwImageView = (ImageView) findViewById(R.id.iv_BWMode);

        originalLayout = (LinearLayout) findViewById(R.id.original);
        originalLayout.setOnClickListener(new OriginalClickListener());
        bwLayout = (LinearLayout) findViewById(R.id.BWMode);
        bwLayout.setOnClickListener(new BwClickListener());

        originalContainer = (LinearLayout) findViewById(R.id.iv_original_ll);
        bwContainer = (LinearLayout) findViewById(R.id.iv_BWMode_ll);

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setClickable(true);
        confirmButton.setOnClickListener(new ConfirmClickListener());
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // A Handler made with the no-argument constructor runs on this thread's looper. The
        // message is therefore handled only after onCreate returns, and image decoding happens in
        // a later pass.
        handler.sendEmptyMessage(0);
    }


    private void loadScannedImage() {
        scannedPath = getIntent().getStringExtra("scannedResult");
        // decodeFile returns null for an unreadable file. toGrayscale then throws, the catch keeps
        // that null as bwBitmap, and the toast appears.
        originalBitmap = BitmapFactory.decodeFile(scannedPath);
        scannedImageView.setImageBitmap(originalBitmap);

        try {
            bwBitmap = toGrayscale(originalBitmap);
        } catch (Exception e) {
            bwBitmap = originalBitmap;
            Toast.makeText(this, "\u83b7\u53d6\u9ed1\u767d\u56fe\u5931\u8d25", Toast.LENGTH_LONG).show();

        }

        bwImageView.setImageBitmap(bwBitmap);
        originalImageView.setImageBitmap(originalBitmap);
    }

    /**
     * Writes the bitmap under a millisecond-based name. It returns the absolute path, or null when
     * opening or writing the file fails.
     */
    public String saveBitmap(Bitmap bmp) {
        File appDir = new File(IMAGE_SAVE_DIR);
        if (!appDir.exists()) {
            // mkdir creates only the last directory level, so it needs the external storage root
            // to exist.
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 60 of 100 trades detail for a smaller file.
            bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Computes each pixel's weighted luminance and writes it into all three channels at full
     * opacity. The result is a new RGB_565 bitmap, so the source stays unchanged and alpha is
     * dropped.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap
                .createBitmap(width, height, Bitmap.Config.RGB_565);

        int[] pixels = new int[width * height];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);

        int red;
        int green;
        int blue;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int pixel = pixels[index];
                red = (pixel & 0x00FF0000) >> 16;
                green = (pixel & 0x0000FF00) >> 8;
                blue = pixel & 0x000000FF;
                // Example: red 200, green 100, blue 50 gives 60 + 59 + 5.5 = 124.5, which
                // truncates to 124 (0x7C).
                int mergeColor = (int) (0.3 * red + 0.59 * green + 0.11 * blue);
                // The gray byte is already in the low 8 bits; this adds it to the green and red
                // positions plus opaque alpha, so 124 becomes 0xFF7C7C7C.
                mergeColor |= (0xFF << 24) | (mergeColor << 16) | (mergeColor << 8);
                pixels[index] = mergeColor;
            }
        }

        bmpGrayscale.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpGrayscale;
    }

    private class OriginalClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            useOriginal = true;

            scannedImageView.setImageBitmap(originalBitmap);
            originalContainer.setBackgroundResource(R.drawable.result_iv_bg);
            bwContainer.setBackground(null); //原图选中

        }
    }

    private class BwClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {

            useOriginal = false;


            scannedImageView.setImageBitmap(bwBitmap);
            bwContainer.setBackgroundResource(R.drawable.result_iv_bg);
            originalContainer.setBackground(null);
        }
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadScannedImage();
        }
    };

    @Override
    public void onClick(View v) {

    }

    /**
     * 确定
     */
    private class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent resultIntent = new Intent();
            Bitmap bitmap = bwBitmap;
            // bwBitmap is the default, and useOriginal overrides it with the original scan.
            if (useOriginal) {
                bitmap = originalBitmap;
            }

            // A null bitmap, as after a failed decode, is returned as a null path without touching
            // storage.
            resultIntent.putExtra("cropedImagePath", bitmap == null ? null : saveBitmap(bitmap));

            setResult(RESULT_OK, resultIntent);
            if (originalBitmap != null) {
                // The bitmap is freed after it has been saved, since the activity finishes next;
                // if bwBitmap fell back to the same object, that object is freed too.
                originalBitmap.recycle();
            }
            System.gc();
            finish();
        }
    }
}
