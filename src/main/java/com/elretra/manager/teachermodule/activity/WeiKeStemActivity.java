/*
 * Shows a question stem in a WebView page loaded from the app's assets, lets the user zoom it with
 * a seek bar, and on "next" renders the whole page to a JPEG and opens a recording screen with
 * that image. The question details read from the intent in initData pass through unchanged to the
 * next screen, and the title is also handed to the page by a JavaScript call once loading
 * finishes. The activity registers on EventBus in initData and unregisters in onDestroy. In
 * between, an event with code 200000 closes it.
 */
package com.elretra.manager.teachermodule.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WeiKeStemActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "WeiKeStemActivity";

    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView nextButton;
    RelativeLayout topBar;
    WebView stemWebView;
    SeekBar zoomSeekBar;
    RelativeLayout bottomLayout;

    private String exerciseId;
    private String questionNumber;
    private String classId;
    private String title;
    private String courseId;
    private String knowledge;
    private String knowledgePoint;
    private String grade;
    private String subject;
    private String uuid;
    private String gradeId;
    private int fromType;

    private static Map<String, Drawable> drawableCache = new HashMap<>();

    /**
     * Starting value of the seek bar; onProgressChanged turns a progress of 16 into a zoom of 16 /
     * 16 = 1, the page's natural size.
     */
    private int zoomLevel = 16;
    private double zoomScale = 1;

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.activity_weike_stem;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.id.normal_topbar_title);
        nextButton = (IconTextView) findView(ResourceIds.id.normal_topbar_right2);
        topBar = (RelativeLayout) findView(ResourceIds.id.all_topbar);
        stemWebView = (WebView) findView(ResourceIds.id.mStemWebView);
        zoomSeekBar = (SeekBar) findView(ResourceIds.id.mSeekBar);
        bottomLayout = (RelativeLayout) findView(ResourceIds.id.bottomView);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        readIntentExtras();

        // Lets draw() render the whole document rather than only the visible part, which
        // captureWebView depends on to capture pages taller than the screen.
        enableWebViewDrawing();

        requestStoragePermission();

        EventBus.getDefault().register(this);
        setupTopBar();
        setupWebView();
    }

    private void requestStoragePermission() {
        // Runtime permission requests only exist above API 22; on older versions the install-time
        // grant applies. Request code 200 is matched again in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > 22) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(writePermission == PackageManager.PERMISSION_GRANTED) {
                // do nothing
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        200);
            }
        }
    }

    private void enableWebViewDrawing() {
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw();
        }
    }

    private void setupWebView() {
        // The listener is attached before the progress is set, so setting the progress can trigger
        // onProgressChanged and apply the matching zoom.
        zoomSeekBar.setOnSeekBarChangeListener(this);
        zoomSeekBar.setProgress(zoomLevel);

        WebSettings webSettings = stemWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);

        stemWebView.setDrawingCacheEnabled(true);

        stemWebView.loadUrl("file:///android_asset/WeiKeHtml.html");

        stemWebView.setWebViewClient(new StemWebViewClient());
    }

    private class StemWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page navigates to is loaded inside this WebView; returning true tells
            // the WebView the app has handled the navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The title is passed as an escaped, quoted JavaScript literal, so quotes or other
            // characters in it cannot break the script.
            stemWebView.loadUrl("javascript:fillContent(" + toJsStringLiteral(title) + ")");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    private static String toJsStringLiteral(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length() + 2);
        sb.append('\'');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    void readIntentExtras() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        questionNumber = getIntent().getStringExtra("number");
        classId = getIntent().getStringExtra("class_id");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("course_id");
        knowledge = getIntent().getStringExtra("knowledge");
        knowledgePoint = getIntent().getStringExtra("knowledge_point");
        grade = getIntent().getStringExtra("grade");
        subject = getIntent().getStringExtra("subject");
        // The from_type value is read as an int and is 0 when absent, and 0 later selects the
        // screen without the pen.
        fromType = getIntent().getExtras().getInt("from_type");
        uuid = getIntent().getExtras().getString("uuid");
        gradeId = getIntent().getExtras().getString("grade_id");
        Log.i("test2","mTitle="+title);

    }

    private void setupTopBar() {
        titleView.setText("添加题干");

        backButton.setText(ResourceIds.string.cancel);
        backButton.setTextSize(16f);

        nextButton.setVisibility(View.VISIBLE);
        nextButton.setText("下一步");
        nextButton.setTextSize(16f);
    }

    // Draws the whole WebView content into a bitmap.
    private Bitmap captureWebView() {
        float finalZoomScale = stemWebView.getScale();
        // Content height is multiplied by the current scale and rounded to give pixel height; for
        // example, 1000 at scale 1.5 gives 1500.
        int webViewH = (int) (stemWebView.getContentHeight()*finalZoomScale+0.5);
        Bitmap bitmap = Bitmap.createBitmap(stemWebView.getWidth(), webViewH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stemWebView.draw(canvas);

        return bitmap;
    }

    private void saveScreenshotAndRecord() {
        // Save webView Picture
        Bitmap picture = captureWebView();

        String imagePath = "";
        boolean saved = false;

        if(picture == null) {
            return;
        }

        try {
            // The name only has second precision, so two captures in the same second write to the
            // same file.
            String fileName = "/webview_capture" +
                    new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";

            imagePath = StorageDirs.getInstance().getBaseDir() + fileName;

            FileOutputStream fos = new FileOutputStream(imagePath);
            picture.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.close();
            saved = true;

        } catch (Exception e) {
            Toast.makeText(this, "图片保存失败，请重试！", Toast.LENGTH_LONG).show();
            Log.d(TAG, e.getMessage());

        } finally {
            // Recycling in finally frees the bitmap memory whether or not the write succeeded.
            if(picture != null){
                picture.recycle();
                picture = null;
            }

            Intent intent = null;
            // A fromType of 2 opens BLECoreVideoRecordActivity, and any other value opens
            // BLERecordWithoutPenActivity.
            if(fromType == 2) {
                intent = new Intent(WeiKeStemActivity.this, BLECoreVideoRecordActivity.class);
            } else {
                intent = new Intent(WeiKeStemActivity.this, BLERecordWithoutPenActivity.class);
            }

            intent.putExtra("bleCoreVedioRecordBg", imagePath);
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("number", questionNumber);
            intent.putExtra("class_id", classId);
            intent.putExtra("title", title);
            intent.putExtra("course_id", courseId);
            intent.putExtra("knowledge", knowledge);
            intent.putExtra("knowledge_point", knowledgePoint);
            intent.putExtra("grade", grade);
            intent.putExtra("subject", subject);
            intent.putExtra("uuid", uuid);
            intent.putExtra("grade_id", gradeId);

            // The intent is built on every path but only started after a successful save, so a
            // failure leaves the user here with the toast.
            if (saved) {
                this.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.id.normal_topbar_back) {
            finish();
        }else if(v.getId() == ResourceIds.id.normal_topbar_right2){
            saveScreenshotAndRecord();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Log.d(TAG, "" + progress);
        // zoomScale is progress / 16, so 8 gives 0.5, 16 gives 1.0 and 32 gives 2.0; a progress of
        // 0 is raised to 0.2 instead.
        zoomLevel = progress + 1;
        zoomScale = (double) progress / 16;
        if (zoomScale == 0) {
            zoomScale = 0.2;
        }
        // Zoom is applied through the CSS zoom of the page body rather than through the WebView's
        // own scaling.
        stemWebView.loadUrl("javascript:document.body.style.zoom=" + zoomScale);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 200){
            // The result is only logged; saving still runs later without the permission, and a
            // failed save shows the toast.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, " "+granted);
        }

    }

    /**
     * MAIN delivery runs the handler on the UI thread, so finish() is called there; codes other
     * than 200000 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage bus) {
        switch (bus.getCode()) {
            case 200000:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        stemWebView.destroy();
        super.onDestroy();
        // Unregistering pairs with the register call in initData, so a later event does not reach
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
