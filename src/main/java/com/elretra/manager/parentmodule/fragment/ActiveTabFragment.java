/*
 * Shows a url in a pull-to-refresh WebView hosted by ActiveMainActivity. The back key walks web
 * history, and the page reloads when an EventBus EventMessage2 with code 10006 arrives. The
 * fragment registers with EventBus in afterView and unregisters in onDestroy. In lazyLoad it
 * becomes the activity's back-press listener, so canGoBack decides whether the activity may handle
 * back.
 */
package com.elretra.manager.parentmodule.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.parentmodule.activity.ActiveMainActivity;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActiveTabFragment extends BaseLazyFragment implements ActiveMainActivity.BackPressListener {

    MaterialRefreshLayout refreshLayout;
    ProgressWebView webView;

    private String url;


    public static ActiveTabFragment newInstance(String url) {
        Bundle args = new Bundle();
        ActiveTabFragment fragment = new ActiveTabFragment();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return ParentResources.Layout.active_web_view_layout;
    }

    @Override
    public void bindView(View view) {
        refreshLayout = $(view, ParentResources.Id.mRefresh);
        webView = $(view, ParentResources.Id.mWebView);
    }

    @Override
    public void afterView() {
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        url = getArguments().getString("url");

    }

    @Override
    public void lazyLoad() {
        // Casts the host to ActiveMainActivity to register as its back listener, so this fragment
        // must live in that activity.
        super.lazyLoad();
        loadContent();
        setupRefresh();
        setupKeyListener();
        ((ActiveMainActivity) getActivity()).setBackListener(this);

    }

    private void setupKeyListener() {
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the first key-down with history. Returning false otherwise lets
                // the back press reach the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && webView != null && webView.canGoBack()) {
                    webView.goBack();   //后退
                    return true;    //已处理
                }
                return false;
            }
        });
    }

    private void setupRefresh() {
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

    private void loadContent() {
        if (!TextUtils.isEmpty(url)) {
            // An empty url loads nothing and shows an error snackbar instead.
            webView.loadUrl(url);
        } else {
            SnackbarUtils.showShortSnackbar(refreshLayout, "地址出错！");
        }

    }

    /**
     * ThreadMode.MAIN delivers on the main thread, where WebView calls must run. Only code 10006
     * triggers a reload, and other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 eventMessage2) {
        int code = eventMessage2.getCode();
        switch (code) {
            case 10006:
                if (webView != null) {
                    webView.reload();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Destroys the WebView before the view is torn down so it stops loading and frees native
        // resources.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public boolean canGoBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }
}
