/*
 * Shows an exam analysis page in a WebView, one page per grade. It fetches the grade list from the
 * school API, turns each grade into a tab, and loads the page for the first grade. Choosing a tab
 * or pulling to refresh reloads the page for the selected grade. Any link followed inside the page
 * opens in KaoShiDetailActivity instead. The back button and the exit button both close the
 * screen. The "URL" extra, the selected gradeId and gradeList are shared between the network
 * callback, the tab listener and the refresh listener.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.response.KaoshiDaohangModel;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

public class KaoShiActivity extends BaseActivity {

    TabLayout tabLayout;
    ProgressWebView webView;
    MaterialRefreshLayout refreshLayout;

    private String requestUrl;
    /**
     * Path and query, without the base URL, read from the "URL" extra; loadWebPage appends the
     * grade to it.
     */
    private String examUrl = "";
    /**
     * Id of the grade whose page is shown; it starts as "0" until the grade list arrives.
     */
    private String gradeId = "0";
    /**
     * Filled once by the grade request; tab positions index into this list, so tab order matches
     * list order.
     */
    private List<KaoshiDaohangModel.ListBean> gradeList = new ArrayList<>();
    private MarqueeTextView titleView;
    private IconTextView backButton, exitButton, rightButton;

    @Override
    public int getLayoutId() {
        return LayoutRes2.activity_kaoshi;
    }

    @Override
    public void initView() {
        webView = (ProgressWebView) findView(IdRes2.webview);
        refreshLayout = (MaterialRefreshLayout) findView(IdRes2.refresh);
        tabLayout = (TabLayout) findView(IdRes2.tabLayout);
        backButton = (IconTextView) findView(IdRes2.webview_back);
        exitButton = (IconTextView) findView(IdRes2.webview_exit);
        titleView = (MarqueeTextView) findView(IdRes2.webview_title);
        rightButton = (IconTextView) findView(IdRes2.webview_right);
        backButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void initData() {
        init();
    }

    /**
     * Relies on initView having already assigned the views, because initToolbar writes to them.
     */
    void init() {

        initToolbar();
        loadGrades();
        examUrl = getIntent().getStringExtra("URL");
    }

    /**
     * Loads grades asynchronously under a loading indicator, with an extra "k12av" request header;
     * the tabs and the refresh listener are set up only in the callback.
     */
    private void loadGrades() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "exam_new/public/navigation_grade").with(this)
                .addHeader("k12av", "1.1").build()
                .execute(new BaseHttpCallback<BaseModel<KaoshiDaohangModel>>() {

                    @Override
                    public void onSuccess(BaseModel<KaoshiDaohangModel> ret) {
                        handleGradeList(ret);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(titleView, result.getMsg());
                    }

                    // Only a non-null list is appended. When the result holds at least one grade,
                    // the first grade becomes the current one and its page is loaded, so the tab
                    // shown at first and the page match.
                    public void handleGradeList(BaseModel<KaoshiDaohangModel> ret) {
                        if (ret.getData().getList() != null) {
                            gradeList.addAll(ret.getData().getList());
                        }
                        if (gradeList != null && !gradeList.isEmpty()) {
                            gradeId = String.valueOf(gradeList.get(0).getGrade_id());
                            loadWebPage();
                        }
                    }

                    @Override
                    public void onAfter() {
                        // The tabs and the refresh handling are built here, after the request,
                        // because they read gradeList.
                        hideLoading();
                        initTabs();
                        initRefresh();
                    }
                });
    }


    /**
     * Adds one tab per grade in list order. The listener is attached only after all tabs are
     * added, so adding them never fires it; the first page load comes from handleGradeList.
     */
    private void initTabs() {
        for (int i = 0; i < gradeList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(gradeList.get(i).getGrade_name()));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the tab position back to its grade; for example, position 2 picks
                // gradeList.get(2).getGrade_id().
                gradeId = String.valueOf(gradeList.get(tab.getPosition()).getGrade_id());
                // Does not load the page directly: it starts a refresh, whose listener calls
                // loadWebPage with the new gradeId.
                refreshLayout.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initRefresh() {

        // Only pull-to-refresh is used; load-more is switched off, and its callback just ends the
        // gesture.
        refreshLayout.setLoadMore(false);
        // The listener methods are MaterialRefreshListener's and cannot be renamed here.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadWebPage();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                refreshLayout.finishRefreshLoadMore();
            }
        });
    }

    private void initToolbar() {
        exitButton.setClickable(true);
        titleView.setText("考试分析");
        titleView.setVisibility(View.VISIBLE);
        // Hides the right toolbar button and disables it, since this screen has no filter action.
        rightButton.setVisibility(View.INVISIBLE);
        rightButton.setClickable(false);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds base URL + examUrl + "&grade_id=" + gradeId, so examUrl is expected to already carry
     * a query. For example, "exam?a=1" with grade 3 gives base + "exam?a=1&grade_id=3". A scheme
     * URL containing "cancel_filter" closes the screen.
     */
    private void loadWebPage() {
        requestUrl = Utils.getBaseUrl() + examUrl + "&grade_id=" + gradeId;
        if (!TextUtils.isEmpty(requestUrl)) {
            webView.setWebViewClient(new KaoShiWebViewClient());
            webView.loadUrl(requestUrl);
            webView.setOnWebViewGetSchemeListener(url -> {
                Logger.logMessage("scheme url = " + url);
                if (!TextUtils.isEmpty(url) && url.contains("cancel_filter")) {
                    onBackPressed();
                }
            });
        }
        // Ends any running refresh spinner, whether it was started by a pull or by a tab change.
        refreshLayout.finishRefresh();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so it is released while the activity is
        // still alive.
        webView.destroy();
        super.onDestroy();
    }

    /**
     * Keeps navigation out of this WebView: every link opens the detail screen, and load errors
     * roll the view back.
     */
    public class KaoShiWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every URL the page navigates to is passed as the "url" extra to
            // KaoShiDetailActivity, which adds the base URL when it is missing.
            Intent intent = createIntent(KaoShiDetailActivity.class);
            intent.putExtra("url", url);
            launchActivity(intent);
            // Returning true stops this WebView from loading the URL itself, so the grade page
            // stays in place.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap loadedIcon) {
            super.onPageStarted(view, url, loadedIcon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Toast.makeText(view.getContext().getApplicationContext(), "",
                    Toast.LENGTH_SHORT).show();
            // stopLoading and clearView are each wrapped on their own, so a failure in one does
            // not skip the other or the goBack step.
            try {
                view.stopLoading();
            } catch (Exception e) {
            }

            try {
                view.clearView();
            } catch (Exception e) {
            }

            // Returns to the previous page when there is history, so the failed page is not left
            // on screen.
            if (view.canGoBack()) {
                view.goBack();
            }
        }
    }
}
