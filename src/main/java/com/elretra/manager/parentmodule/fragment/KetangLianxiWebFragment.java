/*
 * Shows a web page from the URL passed in the arguments, in a WebView with JavaScript enabled.
 * Links open inside the same WebView, and the page replaces the state view once loading reaches
 * 100 percent. canGoBack and goBack expose the page history to the host.
 */
package com.elretra.manager.parentmodule.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.ParentResources;

import java.util.ArrayList;
import java.util.List;

public class KetangLianxiWebFragment extends BaseFragment {
    MultiStateView multiStateView;
    WebView webView;

    private String url;
    private List<String> urlHistory = new ArrayList<>();

    public static KetangLianxiWebFragment newInstance(String url) {
        KetangLianxiWebFragment fragment = new KetangLianxiWebFragment();
        Bundle args = new Bundle();
        args.putString("web_url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.fragment_growth_web;
    }

    @Override
    public void bindView(View view) {
        multiStateView = (MultiStateView) $(view, ParentResources.Id.multiStateView);
        webView = (WebView) $(view, ParentResources.Id.webView);
    }

    @Override
    public void afterView() {
        Bundle args = getArguments();
        // Only newInstance sets "web_url", so a fragment created otherwise has no arguments here.
        url = args.getString("web_url");
        initWebView();
    }

    private void initWebView() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The state view changes only at full progress, so an unfinished load leaves the
                // initial state showing.
                if (newProgress == 100) {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The link is loaded here and true is returned, so the WebView handles navigation
                // instead of handing the URL to another app.
                view.loadUrl(url);
                // 如果不需要其他对点击链接事件的处理返回true，否则返回false
                return true;
            }

        });
    }

    /**
     * Reports whether the WebView has back history, so a caller can go back in the page before
     * leaving.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Meant to be paired with canGoBack, so a back press moves through page history before
     * leaving.
     */
    public void goBack() {
        webView.goBack();
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed with the view, so goBack and canGoBack must not be called
        // afterwards.
        webView.destroy();
        super.onDestroyView();
    }
}
