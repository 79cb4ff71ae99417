/*
 * Shows a survey page from the "url" extra in a WebView inside a pull-to-refresh layout. Every
 * navigation goes through the custom client. A URL that starts with the redirect prefix and
 * contains the survey marker counts as completion: the screen shows a toast, returns RESULT_OK to
 * its caller and closes. Every other URL loads in the same WebView.
 */
package com.elretra.manager.parentmodule.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

public class AnnWenjuanActivity extends BaseActivity{
    private MaterialRefreshLayout refreshLayout;
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private ProgressWebView webView;

    private String url;

    @Override
    public int getLayoutId() {
         return ParentResources.layout.item_wrong_lianxi_revise;
    }

    @Override
    public void initView() {
        refreshLayout = (MaterialRefreshLayout) findView(ParentResources.id.mWrongQuestionRefresh);
        webView = (ProgressWebView) findView(ParentResources.id.lianxi_webview);
        backButton = (IconTextView) findView(ParentResources.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Throws if the activity was started without extras.
        url = getIntent().getExtras().getString("url");

        titleView.setText("问卷调查");

        initRefresh();
        loadPage();

    }

    private void initRefresh() {
        // Only pull-down refresh is used; load-more is turned off.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                // The indicator is hidden after a fixed 500 ms, whether or not the reload has
                // finished.
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }

    private void loadPage() {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The survey redirects here once it has been submitted
                if (url.startsWith(Utils.getRedirectUrlPrefix()) && url.contains("diaochawenjuan")) {
                    showToast("提交成功");
                    // Lets the screen that started this one learn that the survey was submitted.
                    setResult(RESULT_OK);
                    finish();
                }else {
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates by itself;
                // ordinary pages load through view.loadUrl, and the completion URL is never
                // loaded.
                return true;
            }
        });
    }

}
