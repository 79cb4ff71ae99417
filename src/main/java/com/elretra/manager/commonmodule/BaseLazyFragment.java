/*
 * Extends BaseFragment so that a fragment inside a pager or a show/hide container loads its data
 * only once its view exists and it is visible. The prepared and loaded flags gate loadIfVisible,
 * which is tried after onActivityCreated and on every visibility change, so lazyLoad runs at most
 * once per view lifetime. onVisible runs on each later visibility change and by default refreshes
 * the adapter.
 */
package com.elretra.manager.commonmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**
 * 懒加载 Fragment: 视图就绪且对用户可见时才调用 lazyLoad(只调用一次), 每次变为可见时调用 onVisible
 */
public abstract class BaseLazyFragment extends BaseFragment {
    protected FragmentActivity mActivity;
    protected Context mContext;
    private boolean prepared;
    private boolean loaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint can arrive before the view exists; prepared is false then, so the
        // first load is deferred to this point.
        prepared = true;
        loadIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && prepared) {
            onVisible();
        }
        loadIfVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && prepared) {
            onVisible();
        }
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        // Both flags are reset, so a recreated view is prepared again and loads once more.
        prepared = false;
        loaded = false;
        super.onDestroyView();
    }

    private void loadIfVisible() {
        if (prepared && !loaded && getUserVisibleHint() && !isHidden()) {
            // Set before lazyLoad runs, so a visibility callback made during loading cannot start
            // a second load.
            loaded = true;
            lazyLoad();
        }
    }

    /**
     * Default delegates to onLazyLoad; subclasses override either one.
     */
    public void lazyLoad() {
        onLazyLoad();
    }

    public void onLazyLoad() {
    }

    public void onVisible() {
        refreshAdapter();
    }

    public void refreshAdapter() {
    }

    public Intent buildIntent(Class<?> clazz) {
        return createIntent(clazz);
    }

    public void openActivity(Class<?> clazz) {
        navigateTo(clazz);
    }

    public void openActivity(Intent intent) {
        launchIntent(intent);
    }

    public void openIntent(Intent intent) {
        launchIntent(intent);
    }
}
