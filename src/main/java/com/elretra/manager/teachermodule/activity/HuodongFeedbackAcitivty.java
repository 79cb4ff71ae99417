/*
 * Shows a web page opened through a k12tob-scheme intent in a ProgressWebView and copies the page
 * title into the top bar. initView must run before initData, which wires the back button and then
 * calls loadPage. The address comes only from the intent's query. Back presses close the activity
 * through the superclass rather than walking the web history.
 */
package com.elretra.manager.teachermodule.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

/**
 * 活动 or 答题 详情页；
 */

public class HuodongFeedbackAcitivty extends BaseActivity {

    private IconTextView backButton;
    private IconTextView rightButton;
    private TextView titleText;
    ProgressWebView webView;
    private String url;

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

        loadPage();
    }

    /**
     * getData() is called only after getDataString() has proved non-empty, so it is not null at
     * that point. A query that does not start with Utils.getHostUrl() leaves url unset, and the
     * view stays blank.
     */
    void loadPage() {
        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(dataString)) {
            // k12tob外链, to a page of the school's own server only
            String query = getIntent().getData().getQuery();
            if (scheme.equals("k12tob") && query != null && query.startsWith(Utils.getHostUrl())) {
                url = query;
            }
        }
        if (!TextUtils.isEmpty(url)) {
            // No extra headers are sent, unlike HudongDetailActivity.
            webView.loadUrl(url);
        }
        webView.setOnWebViewTitleListener(new ProgressWebView.WebViewTitleListener() {
            @Override
            public void onReceivedTitle(String title) {
                titleText.setText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
