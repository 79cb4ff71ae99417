/*
 * Shows a web page in a ProgressWebView under a top bar whose title follows the page. initView
 * must run before initData, because initData wires the back button found there. parseIntent takes
 * the address from a "url" extra, treated as a path under Utils.getHostUrl(), or else from the
 * query of a k12tob-scheme intent, which is accepted only if it starts with that host. loadPage
 * then loads that address.
 */
package com.elretra.manager.teachermodule.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动 or 答题 详情页；
 */

@Route(path = "/teacher/HudongDetailActivity")
public class HudongDetailActivity extends BaseActivity {

    private IconTextView backButton;
    private IconTextView rightButton;
    private TextView titleText;
    ProgressWebView webView;
    private String url;

    /**
     * Passed to loadUrl as extra request headers on each load.
     */
    private Map<String, String> headers = new HashMap<>();

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_huodong_detail;
    }

    @Override
    public void initView() {
        webView = (ProgressWebView) findView(ResourceIds.IdRes2.huodong_detail_webview);
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = findView(ResourceIds.IdRes2.normal_topbar_right2);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        parseIntent();
    }

    /**
     * The extra wins when present: for "url" = "/x/y" the address becomes the host plus "/x/y",
     * and the intent data is ignored. Without the extra, a query that does not start with the host
     * leaves url null, so loadPage loads nothing.
     */
    void parseIntent() {

        String scheme = getIntent().getScheme();
        String page = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(page)) {
            if (scheme != null && scheme.equals("k12tob") && getIntent().getData().getQuery() != null
                    && getIntent().getData().getQuery().startsWith(Utils.getHostUrl())) {
                // k12tob外链, to a page of the school's own server only
                url = getIntent().getData().getQuery();
            }
        } else {
            url = Utils.getHostUrl() + page;
        }

        Logger.logMessage("detail url = " + url);
        loadPage();
    }

    void loadPage() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url, headers);
        }
        // Registered whether or not a page was loaded, so any title the view reports replaces the
        // top bar text.
        webView.setOnWebViewTitleListener(new ProgressWebView.WebViewTitleListener() {
            @Override
            public void onReceivedTitle(String title) {
                titleText.setText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView first, and closes the activity only
        // once that history is empty.
        if (webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
