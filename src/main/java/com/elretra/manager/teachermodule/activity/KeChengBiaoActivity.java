/*
 * Shows a course schedule page in a WebView. The page is loaded from the "url" extra, made
 * absolute when needed. The filter button runs schedule_filter() in the page. A scheme URL
 * containing "cancel_filter" acts as a back press. Back first walks the WebView history and closes
 * the screen only when none is left.
 */
package com.elretra.manager.teachermodule.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.ResourceIds.StringRes;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

public class KeChengBiaoActivity extends BaseActivity {

    ProgressWebView webView;

    /**
     * Remains null when the extra is missing or empty, and then no page is loaded.
     */
    private String url;
    private MarqueeTextView titleView;
    private IconTextView backButton, exitButton, rightButton;

    @Override
    public int getLayoutId() {
        return LayoutRes2.activity_webview_for;
    }

    @Override
    public void initView() {
        webView = (ProgressWebView) findView(IdRes2.webview);
        backButton = (IconTextView) findView(IdRes2.webview_back);
        exitButton = (IconTextView) findView(IdRes2.webview_exit);
        titleView = (MarqueeTextView) findView(IdRes2.webview_title);
        rightButton = (IconTextView) findView(IdRes2.webview_right);
    }

    @Override
    public void initData() {
        init();
    }

    /**
     * readUrlExtra must run before loadPage, because loadPage reads the url field it sets.
     */
    void init() {

        exitButton.setClickable(true);

        exitButton.setVisibility(View.VISIBLE);
        readUrlExtra();

        initButtons();
        loadPage();
    }

    private void initButtons() {

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setClickable(true);
        rightButton.setText(getString(StringRes.icon_filter));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the page's schedule_filter() function; closing the filter comes back as a
                // "cancel_filter" scheme URL.
                webView.loadUrl("javascript:schedule_filter()");
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void readUrlExtra() {
        String rawUrl = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(rawUrl)) {
            // Any value starting with "http", https included, counts as absolute; otherwise the
            // base URL is prefixed, so "schedule/list" becomes base + "schedule/list".
            if (rawUrl.startsWith("http"))
                url = rawUrl;
            else
                url = Utils.getBaseUrl() + rawUrl;
        }
        Logger.logMessage("KeChengBiaoActivity url = " + url);
    }

    private void loadPage() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            // The WebView's page title replaces the toolbar title each time one is received.
            webView.setOnWebViewTitleListener(new ProgressWebView.WebViewTitleListener() {

                @Override
                public void onReceivedTitle(String title) {
                    titleView.setText(title);
                }
            });

            webView.setOnWebViewGetSchemeListener(new ProgressWebView.WebViewSchemeListener() {
                @Override
                public void onSchemeReceived(String surl) {
                    Logger.logMessage(" KeChengBiaoActivity scheme url = " + surl);
                    // Closing the filter inside the page is turned into a back press, which steps
                    // back in the history or closes the screen.
                    if (!TextUtils.isEmpty(surl) && surl.contains("cancel_filter")) {
                        onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pops WebView history on the back key; only when there is none does the default handling,
        // and so the screen close, happen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity's own teardown.
        webView.destroy();
        super.onDestroy();
    }
}
