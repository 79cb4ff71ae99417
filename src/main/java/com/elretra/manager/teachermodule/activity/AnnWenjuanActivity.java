/*
 * Shows a survey page in a WebView and closes with RESULT_OK once the page navigates to a
 * completion address. The URL comes from the intent's url extra, and pull-to-refresh reloads the
 * page. Every link navigation goes through a WebViewClient that either finishes the screen or
 * loads the target in the same view.
 */
package com.elretra.manager.teachermodule.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

public class AnnWenjuanActivity extends BaseActivity {
    private String url;
    private MaterialRefreshLayout refreshLayout;
    private ProgressWebView webView;
    private MarqueeTextView titleText;
    private IconTextView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_diaochawenjuan;
    }

    @Override
    public void initView() {
        refreshLayout = findView(R.id.mWrongQuestionRefresh);
        webView = findView(R.id.lianxi_webview);
        backButton = findView(R.id.normal_topbar_back);
        titleText = findView(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getExtras() must be non-null, so the caller has to pass the url extra.
        this.url = getIntent().getExtras().getString("url");
        titleText.setText("问卷调查");
        setupRefresh();
        setupWebView();
    }

    private void setupRefresh() {
        // Only pull-down refresh is used; load-more is turned off.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener
                (new MaterialRefreshListener() {
                     @Override
                     public void onRefresh(MaterialRefreshLayout layout) {
                         webView.reload();
                         // The spinner is stopped after a fixed 500 ms, not when the reload
                         // finishes.
                         refreshLayout.postDelayed(new Runnable() {
                             @Override
                             public void run() {
                                 refreshLayout.finishRefreshing();
                             }
                         }, 500);
                     }
                 });
    }

    private void setupWebView() {


        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient()

                                 {
                                     @Override
                                     public boolean shouldOverrideUrlLoading
                                             (WebView view,
                                              String url) {
                                         // A navigation under the app's base URL whose address
                                         // contains diaochawenjuan counts as a submitted survey:
                                         // the caller gets RESULT_OK and the screen closes.
                                         if (url.startsWith(Utils.getBaseUrl())
                                                 && url.contains("diaochawenjuan")) {
                                             showToast("提交成功");

                                             setResult(RESULT_OK);
                                             finish();
                                         } else {
                                             view.loadUrl(url);
                                         }
                                         // Returning true tells the WebView not to load the URL
                                         // itself; the else branch has already loaded it.
                                         return true;
                                     }

                                 }

        );
    }
}
