/*
 * Plays a lesson page full screen in a WebView, building the player URL from the intent key. A
 * full wake lock is held while the activity is resumed. The page reports readiness through
 * NativeApiBridge.isLoaded, which starts playback by calling vm.$children[0].start() in the page.
 * The paused and pendingStart flags decide whether that start runs at once or waits for onResume.
 * Because onPause reloads the page, a reloaded page that reports loaded while paused has its start
 * deferred until the activity resumes.
 */
package com.elretra.manager.parentmodule.activity;

import android.graphics.Bitmap;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.parentmodule.R;

public class WeikeAcitivity extends BaseActivity implements View.OnClickListener {
    ImageView closeButton;
    android.webkit.WebView webView;
    private WebSettings webSettings;
    private String weikeKey;
    private String url;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set in onPause and cleared in onResume; the bridge checks it so playback is not started
     * while the activity is not in front.
     */
    private boolean paused = false;
    /**
     * Records a loaded report that arrived while paused, so onResume can run the start call once
     * and then clear it.
     */
    private boolean pendingStart = false;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weike_close) {
            finish();
            return;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_weike;
    }

    @Override
    public void initViews() {
        closeButton = (ImageView) findView(R.id.weike_close);
        webView = (WebView) findView(R.id.weike_webview);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        showLoading();
        // Requires the intent to carry extras with weike_key; getExtras() returns null when there
        // are none, and this line would then throw.
        weikeKey = this.getIntent().getExtras().getString("weike_key");
        // The key fills %1$s unchanged, e.g. key abc gives baseUrl +
        // app/wmplayer/app_wmplayer?id=abc.
        url = String.format(PrefKeys.baseUrl + "app/wmplayer/app_wmplayer?" + "id=%1$s", weikeKey);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Created once here; onResume acquires it and onPause releases it, so each acquire is
        // matched and the screen is kept on only while in front.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "LOCK");

        // Must run after url is built above, since initWebView loads it.
        initWebView();
    }


    private void initWebView() {
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setWebChromeClient(new WebChromeClient());
        webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        // Lets start(), which is called from native code rather than a tap, begin media playback.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Exposes the bridge to page scripts under the global name NativeApi.
        webView.addJavascriptInterface(new NativeApiBridge(), "NativeApi");
        webView.setWebViewClient(new WebViewClient() {
            AlertDialog.Builder loadErrorDialog = new AlertDialog.Builder(WeikeAcitivity.this).setTitle("加载失败");

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps every navigated link inside this WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                hideLoading();
                // Each failure shows a new dialog from the one builder, after hideLoading so the
                // spinner does not cover it.
                loadErrorDialog.show();
            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        paused = false;
        // webView is null after onDestroy, hence the check before running the deferred start.
        if (pendingStart && webView != null) {
            pendingStart = false;
            webView.loadUrl("javascript:vm.$children[0].start()");
        }
    }

    @Override
    protected void onPause() {
        // Set before the reload so an isLoaded call from the reloaded page is deferred instead of
        // starting playback in the background.
        paused = true;
        if (webView != null) {
            webView.reload();
        }
        super.onPause();
        wakeLock.release();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }


    class NativeApiBridge {
        /**
         * 页面是否加载完毕，加载完毕则开始播放视频
         */
        @JavascriptInterface
        public void isLoaded(final boolean loaded) {
            Logger.logObject("type = " + loaded);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // loaded while paused defers the start, loaded while in front starts at once,
                    // and false does nothing.
                    if (loaded && paused) {
                        pendingStart = true;
                    } else if (loaded) {
                        webView.loadUrl("javascript:vm.$children[0].start()");
                    }
                }
            });
        }

    }
}
