/*
 * Hosts an X5WebView that opens the url and title passed in the intent. Before loading, it sets
 * session cookies so the page sees the current school code, token, version and user type.
 * setupWebView, called from initData, loads the page, installs a WebViewClient that closes the
 * activity on a back URL, and exposes an object named Android through which page scripts choose
 * one of four video playback modes. Back navigation, whether from the key, the system back action
 * or the header button, first steps back through the web history and leaves the activity only when
 * there is none.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.utils.X5WebView;
import com.elretra.manager.parentmodule.R;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewActivity extends BaseActivity {

    X5WebView webView;
    private IconTextView backButton, exitButton;
    private TextView titleView;
    /**
     * Both are read from the intent extras. An empty url leaves the view blank, and an empty title
     * keeps the layout's own title text.
     */
    private String url, title;

    @Override
    public void initView() {
        webView = (X5WebView) findView(R.id.webView);
        backButton = findView(R.id.webview_back);
        exitButton = findView(R.id.webview_exit);
        titleView = findView(R.id.webview_title);
    }

    /**
     * Uses views found in initView, so those must be bound before this runs.
     */
    void setupWebView() {
        // Cookies are set before loadUrl below, so the first request already carries them.
        syncCookies(this);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getExtras().getString("title", "");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        webView.setWebViewClient(new UrlBackWebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        //enable transparent background
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        webView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // page scripts switch the video playback mode through this object
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void onX5ButtonClicked() {
                enableX5FullScreen();
            }

            @JavascriptInterface
            public void onCustomButtonClicked() {
                restoreWebkitMode();
            }

            @JavascriptInterface
            public void onLiteWndButtonClicked() {
                enableLiteWindow();
            }

            @JavascriptInterface
            public void onPageVideoClicked() {
                enablePageFullScreen();
            }
        }, "Android");

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button makes the same history check as onBackPressed. Without
                // history it goes through onBackPressed, which then falls through to the default
                // back handling.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button closes the page whatever the web history.
                finish();
            }
        });
    }

    /**
     * Closes the activity when a navigation goes to a URL that starts with the web base URL and
     * contains "back" anywhere as a substring; for example, the base followed by
     * "/page?action=back" matches. It still returns the superclass result, so the client does not
     * itself block or take over the load.
     */
    private class UrlBackWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (url.startsWith(Utils.getWebBaseUrl()) && url.contains("back")) {
                finish();
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }

    /**
     * Clears every stored cookie, then sets four cookies for PrefKeys.baseUrl and syncs them. The
     * four are k12code and k12token from HttpRequests, plus the fixed k12version=v2 and
     * user_type=2. Clearing has to come before setting, since the removal calls would otherwise
     * wipe the new values as well. createInstance is called first so the final
     * CookieSyncManager.getInstance().sync() has an instance to use.
     */
    public static void syncCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除
        cookieManager.removeAllCookie();//移除所有cookie，确保获取到最新的cookie
        String codeCookie = "k12code=" + HttpRequests.getSchoolCode(context);
        String tokenCookie = "k12token=" + HttpRequests.getSchoolToken(context);
        String versionCookie = "k12version=v2";
        String userTypeCookie = "user_type=2";
        cookieManager.setCookie(PrefKeys.baseUrl, codeCookie);
        cookieManager.setCookie(PrefKeys.baseUrl, tokenCookie);
        cookieManager.setCookie(PrefKeys.baseUrl, versionCookie);
        cookieManager.setCookie(PrefKeys.baseUrl, userTypeCookie);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //写横屏代码
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //写竖屏代码
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each of the four video-mode methods does nothing when getX5WebViewExtension() returns null.
     * Otherwise it shows a toast and sends setVideoParams with its own set of flags. This one
     * gives X5 full screen with the small window off, starting full screen.
     */
    private void enableX5FullScreen() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启X5全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * Same call, but with standardFullScreen true; it is the only mode that switches that flag on.
     */
    private void restoreWebkitMode() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "恢复webkit初始状态", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * The only mode with supportLiteWnd true; playback still starts full screen.
     */
    private void enableLiteWindow() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "开启小窗模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", true);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 2);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    /**
     * The only mode with DefaultVideoScreen 1, so playback starts inside the page.
     */
    private void enablePageFullScreen() {
        if (webView.getX5WebViewExtension() != null) {
            Toast.makeText(this, "页面内全屏播放模式", Toast.LENGTH_LONG).show();
            Bundle data = new Bundle();

            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗

            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key while web history exists, returning true so the activity does not
        // handle it; any other case gets the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.p_activity_web_view_layout;
    }

    @Override
    public void initData() {
        setupWebView();
    }
}
