/*
 * Hosts a ProgressWebView whose page is a relative path joined to PrefKeys.baseUrl. newInstance
 * stores the path under "url", bindView assigns the web view, and afterView loads the path from
 * the arguments. loadUrl later swaps pages the same way.
 */
package com.elretra.manager.teachermodule.fragment;

import android.os.Bundle;
import android.view.View;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.utils.ProgressWebView;

public class NestedScrollWebviewFragment extends BaseFragment {

    private ProgressWebView webView;
    private String url;

    public static NestedScrollWebviewFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        NestedScrollWebviewFragment fragment = new NestedScrollWebviewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_nestedscrollview_webview;
    }

    @Override
    public void bindView(View view) {
        webView = (ProgressWebView) $(getRootView(), ResourceIds.IdRes2.nestedscroll_webview);
    }

    @Override
    public void afterView() {
        // getArguments is null unless the fragment came from newInstance, so a directly
        // constructed instance fails here.
        url = getArguments().getString("url");
        webView.loadUrl(PrefKeys.baseUrl + url);
    }

    public void loadUrl(String url) {
        webView.loadUrl(PrefKeys.baseUrl + url);
    }
}
