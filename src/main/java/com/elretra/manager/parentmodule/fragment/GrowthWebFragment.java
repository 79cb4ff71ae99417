/*
 * Shows one web page in a fragment. newInstance stores the address in the arguments, and afterView
 * enables JavaScript and loads it. When loading reaches 100 percent, the state view switches to
 * the content. Links stay inside this WebView, and onDestroyView destroys the WebView along with
 * the fragment's view.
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

/**
 * 成长档案的网页页签：显示传入的地址。
 */
public class GrowthWebFragment extends BaseFragment {
    MultiStateView multiStateView;
    WebView webView;

    public static GrowthWebFragment newInstance(String url) {
        GrowthWebFragment fragment = new GrowthWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The state view changes only when progress reaches 100, so it keeps its initial
                // state while the page loads.
                if (newProgress == 100) {
                    multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link and redirect is loaded in this same WebView, and returning true stops
                // the system from handling the URL itself.
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(getArguments().getString("url"));
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before the fragment's view goes, so it does not outlive the
        // view that holds it.
        webView.destroy();
        super.onDestroyView();
    }
}
