/*
 * Opens a web page named by an incoming deep link. The query part of the intent's data URI is
 * appended to the app's base URL and checked to stay on the base host, then loaded in a
 * ProgressWebView with the current relation's school code and token as request headers. Page
 * titles reported by the web view are copied into the top bar. Back first walks the web view's
 * history and leaves the screen only when there is none.
 */
package com.elretra.manager.teachermodule.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

public class PingjiaWebListActivity extends BaseActivity {
    ProgressWebView webView;
    private IconTextView backButton;
    private TextView titleView;
    private String url;
    private IconTextView rightButton;

    private Map<String, String> headers = new HashMap<>();

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_pingjia_list;
    }

    @Override
    public void initViews() {
        webView = (ProgressWebView) findView(ResourceIds.IdRes2.pingjia_list_webview);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (TextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
    }

    @Override
    public void initData() {
        setupWebView();
    }

    void setupWebView() {
        backButton.setOnClickListener(view -> {
            onBackPressed();
        });

        String schemeName = getIntent().getScheme();
        String schemeData = getIntent().getDataString();
        // Without both a scheme and a data string, the screen opens with nothing loaded.
        if (TextUtils.isEmpty(schemeName) || TextUtils.isEmpty(schemeData)) {
            return;
        }
        Logger.logMessage("PingjiaWebListActivity schemeData = " + schemeData);
        url = getIntent().getData().getQuery();
        Logger.logMessage("PingjiaWebListActivity url = " + url);
        String pageUrl = Utils.getBaseUrl() + url;
        if (!isOnBaseHost(pageUrl)) {
            return;
        }
        //school 级别token
        headers.put("k12code", SessionManager.getInstance().getCurrentRelation(this).getSchool_code());
        headers.put("k12token", SessionManager.getInstance().getCurrentRelation(this).getSchool_token());

        webView.loadUrl(pageUrl, headers);
        webView.setOnWebViewTitleListener(title -> titleView.setText(title));
    }

    private boolean isOnBaseHost(String pageUrl) {
        Uri base = Uri.parse(Utils.getBaseUrl());
        Uri page = Uri.parse(pageUrl);
        // The host must match ignoring case, and the scheme and port must match exactly (getPort
        // is -1 when neither URL names one); the page must carry no user info and no backslash
        // anywhere in the string.
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && TextUtils.equals(base.getScheme(), page.getScheme())
                && base.getPort() == page.getPort()
                && page.getEncodedUserInfo() == null
                && pageUrl.indexOf('\\') < 0;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            // One second after stepping back, the earlier page is reloaded.
            webView.postDelayed(() -> webView.reload(), 1000);
        } else {
            super.onBackPressed();
        }
    }

}
