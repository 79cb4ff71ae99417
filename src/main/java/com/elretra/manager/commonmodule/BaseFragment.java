/*
 * Defines the base class for the app's fragments, driving subclasses through a fixed order:
 * onAttach stores the context and host activity, onCreateView inflates the layout from viewById
 * and hands it to bindView, and onActivityCreated calls afterView once the view and activity both
 * exist. It also offers toast, snackbar and loading-dialog helpers; it keeps at most one dialog,
 * replaced by each showProgress call and closed in onDestroy. Navigation helpers wrap
 * startActivity, and the retry helpers reset a MultiStateView to content and start a refresh when
 * its empty or error layout is tapped.
 */
package com.elretra.manager.commonmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cjj.MaterialRefreshLayout;
import com.elretra.manager.commonmodule.rxsupport.RxFragment;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog2;

/**
 * Fragment 基类: viewById 给出布局, bindView 查找控件, afterView 加载数据
 */
public abstract class BaseFragment extends RxFragment {
    /**
     * Set in onAttach from getActivity(), so it is null before the fragment is attached.
     */
    protected FragmentActivity activity;
    protected Context context;
    protected View rootView;
    /**
     * The only dialog tracked; a newer one replaces the reference after the old one is dismissed.
     */
    private LoadingDialog2 loadingDialog;

    /**
     * Layout resource inflated in onCreateView each time the view is created.
     */
    @LayoutRes
    public abstract int viewById();

    /**
     * Runs right after inflation and before afterView; the default does nothing.
     */
    public void bindView(View rootView) {
    }

    /**
     * Called from onActivityCreated, so rootView and the host activity are both available.
     */
    public abstract void afterView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is added to the container by the
        // fragment framework; passing the container still gives the root its layout parameters.
        rootView = inflater.inflate(viewById(), container, false);
        bindView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        afterView();
    }

    @Override
    public void onDestroy() {
        // Dismissing before super keeps the loading dialog from staying on screen after the
        // fragment is destroyed.
        dismissProgress();
        super.onDestroy();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Unchecked cast: a wrong T only fails with ClassCastException where the caller assigns the
     * result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(View view, int id) {
        return (T) view.findViewById(id);
    }

    public boolean canGoBack() {
        return false;
    }

    public void toast(String message) {
        ToastUtils.showToast(message);
    }

    public void showSnackBar(View view, String message) {
        SnackbarUtils.showShortSnackbar(view, message);
    }

    /**
     * Closes any current dialog first, then shows a cancellable one; listener may be null, as
     * showWaitingProgress passes.
     */
    public void showProgress(String message, LoadingDialog listener) {
        dismissProgress();
        loadingDialog = LoadingDialog2.show(getActivity(), message);
        loadingDialog.setCancelable(true);
        loadingDialog.setCallback(listener);
    }

    public void showWaitingProgress() {
        showProgress(getString(AppResources.StringIds.action_waiting), null);
    }

    public void dismissProgress() {
        // The null check covers the case where showProgress was never called; isShowing skips a
        // dialog that is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public Intent createIntent(Class<?> clazz) {
        return new Intent(getActivity(), clazz);
    }

    public void navigateTo(Class<?> clazz) {
        startActivity(createIntent(clazz));
    }

    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    public void launchIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void _showDialogFragment(BaseDialogFragment fragment) {
        // Uses the dialog's simple class name as its fragment tag, so two dialogs of the same
        // class share one tag.
        fragment.show(getFragmentManager(), fragment.getClass().getSimpleName());
    }

    public void EmptyViewClicked(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        // The cast requires the view with empty_root_layout in the state view to be a
        // LinearLayout.
        retryOnClick((LinearLayout) stateView.findViewById(AppResources.Id.empty_root_layout), refreshLayout, stateView);
    }

    public void initErrorViewClickEvent(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        // Same as EmptyViewClicked but for the view with error_root_layout.
        retryOnClick((LinearLayout) stateView.findViewById(AppResources.Id.error_root_layout), refreshLayout, stateView);
    }

    private void retryOnClick(LinearLayout layout, final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is shown before autoRefresh starts, so the refresh runs over the content
                // view instead of the empty or error view.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }
}
