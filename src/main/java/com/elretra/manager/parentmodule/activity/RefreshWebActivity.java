/*
 * Shows a web page from the "url" intent extra in a progress web view inside a pull-to-refresh
 * layout, and registers the screen under an ARouter path. The page title reported by the web view
 * becomes the top-bar title. Pulling down reloads the page and hides the refresh indicator after a
 * fixed 500 ms, without waiting for the load to finish. Back steps through the web view's history
 * before leaving, and the web view is destroyed along with the activity.
 */
package com.elretra.manager.parentmodule.activity;

import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

@Route(path = "/parent/RefreshWebActivity")
public class RefreshWebActivity extends BaseActivity {

    private MaterialRefreshLayout refreshLayout;
    private ProgressWebView webView;
    private String url;
    private MarqueeTextView titleText;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.p_activity_refresh_web;
    }

    @Override
    public void initData() {
        // With an empty or absent url, loadUrl loads nothing and registers no title listener, so
        // the page and the title stay blank.
        url = getIntent().getStringExtra("url");
        Logger.logMessage("weewfwfew"+url);
        loadUrl();
        setupRefresh();
    }

    @Override
    public void initViews() {
        refreshLayout = (MaterialRefreshLayout) findView(ParentResources.Id.mRefresh);
        webView = (ProgressWebView) findView(ParentResources.Id.webView);
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
    }

    private void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);

            webView.setOnWebViewTitleListener(new ProgressWebView.TitleListener() {
                @Override
                public void onTitle(String title) {
                    titleText.setText(title);
                }
            });
        }
    }

    private void setupRefresh() {
        // Only pull-to-refresh is used; load-more is turned off.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the web history first and is consumed when there is a page to
        // return to. Otherwise the base class handles it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Applies the same history-first rule whenever onBackPressed is called directly.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the web view's resources before the base class teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
