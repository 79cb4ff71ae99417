/*
 * Shows one web page inside a lazily loaded tab. newInstance stores the address in the arguments,
 * and afterView reads it back and registers with EventBus. onLazyLoad then loads the page and
 * wires pull-to-refresh and the back key. The fragment also installs itself as the host activity's
 * back interceptor, so a back press first walks the page history through canExit. Event code 10006
 * reloads the page.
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
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.activity.StudentActiveMainActivity;
import com.elretra.manager.parentmodule.widget.ProgressWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudentActiveTabFragment extends BaseLazyFragment implements StudentActiveMainActivity.BackInterceptor {
    MaterialRefreshLayout refreshLayout;
    ProgressWebView webView;

    private String url;

    /**
     * The address travels in the arguments bundle under "url", which the framework restores when
     * it re-creates the fragment.
     */
    public static StudentActiveTabFragment newInstance(String url) {
        StudentActiveTabFragment fragment = new StudentActiveTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return R.layout.active_web_view_layout;
    }

    @Override
    public void bindView(View view) {
        refreshLayout = (MaterialRefreshLayout) $(view, R.id.mRefresh);
        webView = (ProgressWebView) $(view, R.id.mWebView);
    }

    @Override
    public void afterView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // loadUrlOrError reads this field, so it has to run after this assignment.
        url = getArguments().getString("url");
    }

    @Override
    public void onLazyLoad() {
        // The host must be a StudentActiveMainActivity, because the last step casts getActivity()
        // to it to install this fragment as its back interceptor.
        super.onLazyLoad();
        loadUrlOrError();
        setupRefresh();
        setupBackKey();
        ((StudentActiveMainActivity) getActivity()).setBackInterceptor(this);
    }

    private void setupBackKey() {
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first down event of a back press is consumed, and only when the page
                // has history. Repeats, key-up events and every other case return false, so the
                // key is handled elsewhere.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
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
                // The spinner is closed after a fixed 500 ms, not when the page finishes loading.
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

    private void loadUrlOrError() {
        // TextUtils.isEmpty covers both a null and an empty address; either way a snackbar is
        // shown and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            SnackbarUtils.showShortSnackbar(refreshLayout, "地址出错！");
        } else {
            webView.loadUrl(url);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 message) {
        switch (message.getCode()) {
            case 10006:
                // Code 10006 reloads the current page; the null check covers events that arrive
                // before bindView has set the field.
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
        // The WebView is destroyed before the base view teardown, and the field is not cleared
        // afterwards.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroyView();

    }

    @Override
    public boolean canExit() {
        // The host calls this on a back press. With history it steps back one page and returns
        // false to keep the screen open; otherwise it returns true and lets the activity leave.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        } else {
            return true;
        }
    }
}
