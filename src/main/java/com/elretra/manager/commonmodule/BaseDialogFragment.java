/*
 * Runs initArgs in onCreate, inflates and caches its layout in onCreateView, sizes the dialog to
 * half the screen width and 80% of the screen height in onStart, and calls initData once the host
 * activity exists. The loading dialog and toast helpers mirror BaseActivity's and are torn down in
 * onDestroy.
 */
package com.elretra.manager.commonmodule;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.elretra.manager.commonmodule.rxsupport.RxDialogFragment;
import com.elretra.manager.commonmodule.utils.StatusBarUtils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog2;

public abstract class BaseDialogFragment extends RxDialogFragment {
    /**
     * Kept across onCreateView calls, so the same view tree is reused when the dialog's view is
     * created again.
     */
    public View contentView;
    private LoadingDialog2 loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initArgs();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title must be removed before the dialog receives its content, which happens only
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), container, false);
        }
        // A reused contentView may still sit in its previous container. Adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup viewGroup = (ViewGroup) contentView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(contentView);
        }
        // initView runs on every onCreateView, including when the view is reused, so it sets up
        // listeners again.
        initView(contentView);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();

         /*dialog的大小*/
        //为获取屏幕宽、高
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Example: on a 1080×1920 display the dialog is 540 wide and 1536 tall; the int casts
            // drop any fraction.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.5), (int) (dm.heightPixels * 0.8));


        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The status bar change applies to the host activity's window, not to the dialog's.
        setupStatusBar();
        initData();
    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置状态栏底色白色
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            StatusBarUtils.setStatusBarColor(getActivity(), AppResources.ColorIds._ffffff);
        }
    }

    public void showLoadingDialog(String message, LoadingDialog listener) {
        // Uses the same single-dialog replacement rule as BaseActivity, with the host activity
        // owning the window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog2.show(getActivity(), message);
        loadingDialog.setCancelable(true);
        loadingDialog.setCallback(listener);
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showWaiting() {
        showLoadingDialog(getString(AppResources.StringIds.action_waiting), null);
    }

    public void showLoading() {
        showWaiting();
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    @UiThread
    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    @Override
    public void onDestroy() {
        ToastUtils.cancel();
        // Dismissed before super.onDestroy, so the loading dialog does not outlive the fragment.
        dismissLoadingDialog();
        super.onDestroy();
    }

    @LayoutRes
    public abstract int getLayoutId();

    @UiThread
    public void initArgs() {

    }

    public void initView(View rootView) {
        initViews(rootView);
    }

    public void initViews(View rootView) {
    }

    @UiThread
    public abstract void initData();

    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(View rootView, int id) {
        return (E) rootView.findViewById(id);
    }

}
