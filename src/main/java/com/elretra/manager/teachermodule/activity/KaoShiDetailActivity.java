/*
 * Shows one exam detail page in a WebView, reachable through a router path or from KaoShiActivity
 * with a "url" extra. The extra is made absolute, then loaded, and the page title is copied into
 * the toolbar. The filter button calls a JavaScript function in the page. A scheme URL with
 * "cancel_filter" acts as a back press. The back key and the back button walk the WebView history
 * first and close the screen only when no history is left.
 */
package com.elretra.manager.teachermodule.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.ResourceIds.StringRes;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

@Route(path = "/teacher/KaoShiDetailActivity")
public class KaoShiDetailActivity extends BaseActivity {

    ProgressWebView webView;
    /**
     * rawUrl is the "url" extra as received; url is that value made absolute, and it is the one
     * loaded.
     */
    private String url, rawUrl;
    private MarqueeTextView titleView;
    private IconTextView backButton, exitButton, rightButton;

    @Override
    public int getLayoutId() {
        return LayoutRes2.activity_kaoshi_detail;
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
     * initButtons runs before readUrlExtra, so the listeners exist before readUrlExtra triggers
     * the page load.
     */
    void init() {
        initButtons();
        readUrlExtra();
    }

    private void readUrlExtra() {
        // The "url" extra must be present, because contains is called on it directly.
        rawUrl = getIntent().getStringExtra("url");
        // A URL that already contains the base URL is used as it is; otherwise it is treated as
        // relative, so "exam/detail?id=5" becomes base + "exam/detail?id=5".
        if (rawUrl.contains(Utils.getBaseUrl()))
            url = rawUrl;
        else
            url = Utils.getBaseUrl() + rawUrl;

        loadPage();
    }

    private void initButtons() {
        exitButton.setClickable(true);
        exitButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setClickable(true);
        rightButton.setText(getString(StringRes.icon_filter));

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the page's own exam_filter_url() function; the page reports back through a
                // scheme URL, which loadPage handles.
                webView.loadUrl("javascript:exam_filter_url()");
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

    private void loadPage() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.setOnWebViewTitleListener(titlee -> titleView.setText(titlee));
            webView.setOnWebViewGetSchemeListener(surl -> {
                if (!TextUtils.isEmpty(surl) && surl.contains("cancel_filter")) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key before onBackPressed, so pages in the history are popped
        // one at a time.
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
        webView.destroy();
        super.onDestroy();
    }
}
