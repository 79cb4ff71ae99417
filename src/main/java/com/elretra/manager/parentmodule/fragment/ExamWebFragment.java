/*
 * Shows a page given by a URL argument in a ProgressWebView that has pull-to-refresh. afterView
 * reads the URL and installs a client that opens tapped links in WebViewNormalActivity. It then
 * loads the page if the URL is non-empty and wires up the refresh layout. Pulling down reloads the
 * page and closes the spinner after a fixed half second, and the WebView is destroyed with the
 * fragment's view.
 */
package com.elretra.manager.parentmodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.parentmodule.activity.WebViewNormalActivity;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

public class ExamWebFragment extends BaseFragment {
    private ProgressWebView webView;
    private MaterialRefreshLayout refreshLayout;
    private String url;

    public static ExamWebFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        ExamWebFragment fragment = new ExamWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.fragment_exam_web;
    }

    @Override
    public void bindView(View v) {
        refreshLayout = (MaterialRefreshLayout) $(v, ParentResources.Id.mExamRefresh);
        webView = (ProgressWebView) $(v, ParentResources.Id.mExamWebView);
    }

    @Override
    public void afterView() {
        url = getArguments().getString("url");

        // 链接在新页面中打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A non-empty target goes to a new WebViewNormalActivity through the "url" extra,
                // and returning true keeps this page in place; an empty URL returns false and
                // leaves it to the WebView.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(getActivity(), WebViewNormalActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

        loadPage();

        setupRefresh();
    }

    private void setupRefresh() {
        // Only pull-down refresh is used, so loading more at the bottom is switched off.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                webView.reload();
                // The spinner closes 500 ms after the reload starts, whether or not the page has
                // finished loading.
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
        // A null or empty argument leaves the WebView blank instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // The null check is needed because the field is only assigned in bindView.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }
}
