/*
 * Shows the "url" extra in a WebView with JavaScript on, under the "title" extra. Back steps
 * through the page history before it leaves the screen.
 */
package com.elretra.manager.parentmodule.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.parentmodule.R;

/**
 * Plain web container: shows the page of the "url" extra under the "title" extra.
 */
@Route(path = "/login/WebViewNormalActivity")
public class WebViewNormalActivity extends BaseActivity {
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view_normal;
    }

    @Override
    public void initViews() {
        webView = (WebView) findView(R.id.web_normal_web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void initData() {
        ((TextView) findView(R.id.web_normal_title)).setText(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only on the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
