/*
 * Runs a fixed setup sequence in onCreate and hands each stage to overridable hooks, so subclasses
 * supply layout, views, data and listeners without overriding onCreate themselves. The activity
 * registers itself with AppManager at the end of onCreate and calls finishActivity in onDestroy.
 * It holds at most one LoadingDialog2, and every show or hide alias ends in showLoadingDialog or
 * dismissLoadingDialog. Touch dispatch swallows an ACTION_DOWN that ClickGuard reports as a fast
 * double click, and hides the soft keyboard when a touch lands outside a focused EditText.
 * Navigation, toast, snackbar and MultiStateView retry helpers delegate to launch, ToastUtils,
 * SnackbarUtils and the state view.
 */
package com.elretra.manager.commonmodule;

import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.listener.NetTaskListener;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.LayoutRes;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.elretra.manager.commonmodule.rxsupport.RxAppCompatActivity;
import com.elretra.manager.commonmodule.utils.ClickGuard;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.StatusBarUtils;
import com.elretra.manager.commonmodule.utils.ToastUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog2;

public abstract class BaseActivity extends RxAppCompatActivity implements NetTaskListener {
    /**
     * Both fields refer to this activity, so subclasses may use either name; createIntent builds
     * its intents from context.
     */
    protected Context context = this;
    protected Context mContext = this;

    /**
     * When false, dispatchTouchEvent still applies the double-click filter but skips the
     * keyboard-hiding check.
     */
    private boolean touchEnabled = true;
    /**
     * This class has no setter for it, so it stays true and the fast-double-click filter is always
     * active here.
     */
    private boolean clickGuardEnabled = true;
    /**
     * Holds only the most recently shown dialog; each show replaces it after dismissing the old
     * one.
     */
    private LoadingDialog2 loadingDialog;

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 在 super.onCreate 之前调用
        beforeCreate();
        // beforeCreate and setupWindow run ahead of super.onCreate, while window features and
        // flags can still be changed. setupStatusBar needs the window that super sets up, so it
        // comes after it.
        setupWindow();
        super.onCreate(savedInstanceState);
        setupStatusBar();
        // The content view is set before initView so lookups in findViews resolve. initData and
        // then initListener run once the views exist.
        setContentView(getLayoutId());
        initView();
        initData(savedInstanceState);
        initListener();

        // Registration happens only after every hook returns, so an exception thrown in a hook
        // leaves the activity unregistered.
        AppManager.getInstance().addActivity(this);
    }

    private void setupStatusBar() {
        // The light status bar flag exists from API 23 (M); below that level the status bar keeps
        // the theme's default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置状态栏底色白色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // Paired with the light status bar flag so that dark icons sit on a white bar.
            StatusBarUtils.setStatusBarColor(this, AppResources.ColorIds._ffffff);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The toast is cancelled and the loading dialog dismissed before super.onDestroy, so no
        // dialog stays attached to the window of a destroyed activity.
        ToastUtils.cancel();
        dismissLoadingDialog();
        super.onDestroy();
        // finishActivity runs after super.onDestroy and receives the same instance that was passed
        // to addActivity in onCreate.
        AppManager.getInstance().finishActivity(this);
    }

    /**
     * Any dialog still held is dismissed first, so two calls in a row leave one visible dialog,
     * not two. This form is always cancelable, and the listener may be null, as showWaiting passes
     * it.
     */
    public void showLoadingDialog(String text, LoadingDialog listener) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog2.show(this, text);
        loadingDialog.setCancelable(true);
        loadingDialog.setCallback(listener);
    }

    /**
     * Follows the same replacement rule as the two-argument form, but lets the caller choose
     * back-key cancellation and dismissal on an outside touch.
     */
    public void showLoadingDialog(String text, LoadingDialog listener, boolean cancelable, boolean canceledOnTouchOutside) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = LoadingDialog2.show(this, text);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setTouchDismissable(canceledOnTouchOutside);
        loadingDialog.setCallback(listener);


    }

    public void dismissLoadingDialog() {
        // Does nothing when no dialog was ever shown or it is already hidden. The reference is
        // kept, so the next show still dismisses it before creating a new one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the default waiting text from resources, with no callback.
     */
    public void showWaiting() {
        showLoadingDialog(getString(AppResources.StringIds.action_waiting), null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // isFastDoubleClick is evaluated before the enabled flag, so it runs on every
            // ACTION_DOWN. Returning true consumes the down event, so the gesture never reaches
            // any view.
            if (ClickGuard.isFastDoubleClick() && clickGuardEnabled) {
                return true;
            }

            // With touch disabled the event is still dispatched normally; only the keyboard check
            // below is skipped.
            if (!isTouchEnabled()) {
                return super.dispatchTouchEvent(ev);
            }

            // The focused view may be null or may not be an EditText. isTouchOutside returns false
            // in both cases, so v is dereferenced only when it is a non-null EditText.
            View v = getCurrentFocus();

            if (isTouchOutside(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the event position with the focused EditText's rectangle in window coordinates.
     * Example: an EditText at (100, 200) sized 300×50 covers x 100–400 and y 200–250, so a touch
     * at (50, 220) returns true. The edges are exclusive, so a touch at exactly x = 100 also
     * counts as outside.
     */
    private boolean isTouchOutside(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A focused view that is not attached to a window has a null token, and then no hide call
        // is made.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 在 super.onCreate 之前调用
     */
    public void beforeCreate() {
    }

    /**
     * onCreate calls this Bundle form, which forwards to the no-argument initData. A subclass that
     * needs the saved state overrides this form instead.
     */
    @UiThread
    public void initData(Bundle savedInstanceState) {
        initData();
    }

    /**
     * The form most subclasses override; initData(Bundle) calls it.
     */
    @UiThread
    public void initData() {
    }

    /**
     * Subclasses name their layout under one of these methods; each form falls through to the next.
     */
    @LayoutRes
    public int getLayoutId() {
        // The chain runs getLayoutResId, getContentLayoutId, getContentViewId, getLayout,
        // getContentLayout. Overriding an earlier link bypasses any override of a later one.
        return getLayoutResId();
    }

    public int getLayoutResId() {
        return getContentLayoutId();
    }

    public int getContentLayoutId() {
        return getContentViewId();
    }

    public int getContentViewId() {
        return getLayout();
    }

    public int getLayout() {
        return getContentLayout();
    }

    public int getContentLayout() {
        // End of the layout chain: setContentView receives 0 when no link is overridden.
        return 0;
    }

    /**
     * 初始化View
     */
    public void initView() {
        // initViews runs before findViews, so findViews can rely on anything initViews prepared.
        initViews();
        findViews();
    }

    public void initViews() {
    }

    public void findViews() {
    }

    /**
     * Runs before super.onCreate, for window flags.
     */
    public void setupWindow() {
    }

    /**
     * 初始化点击事件
     */
    @UiThread
    public void initListener() {
        // This extra indirection lets a subclass override either initListener or initListeners.
        initListeners();
    }

    public void initListeners() {
    }

    /**
     * Behaves the same as showWaiting: default text, cancelable, no callback.
     */
    public void showLoading() {
        showLoadingDialog(getString(AppResources.StringIds.action_waiting), null);
    }

    public void showLoading(String text, LoadingDialog listener) {
        showLoadingDialog(text, listener);
    }

    public void showLoadingDialog() {
        showLoading();
    }

    /**
     * hideLoading, dismissLoading and hideLoadingDialog are aliases with identical behaviour.
     */
    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void dismissLoading() {
        dismissLoadingDialog();
    }

    public void hideLoadingDialog() {
        dismissLoadingDialog();
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showMessage(View parent, String message) {
        showSnackbar(parent, message);
    }

    /**
     * The openActivity, launchActivity, startForResult and openForResult forms are aliases that
     * only delegate to launch or launchForResult.
     */
    public void openActivity(Class<?> clazz) {
        launch(clazz);
    }

    public void openActivity(Intent intent) {
        launch(intent);
    }

    public void launchActivity(Intent intent) {
        launch(intent);
    }

    public void openActivityForResult(Intent intent, int code) {
        launchForResult(intent, code);
    }

    public void startForResult(Intent intent, int code) {
        launchForResult(intent, code);
    }

    public void openForResult(Intent intent, int code) {
        launchForResult(intent, code);
    }

    @UiThread
    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    public void showSnackbar(View parent, String text) {
        SnackbarUtils.showShortSnackbar(parent, text);
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(int id) {
        // The cast is unchecked, so a type mismatch shows up as a ClassCastException where the
        // result is assigned, not here. An id that is not found yields null.
        return (E) findViewById(id);
    }

    protected Intent createIntent(Class<?> clazz) {
        // Built from the context field, which is this activity.
        return new Intent(context, clazz);
    }

    protected void launch(Class<?> clazz) {
        this.startActivity(createIntent(clazz));
    }

    public void launch(Intent intent) {
        this.startActivity(intent);
    }

    protected void launchForResult(Class<?> clazz, int code) {
        this.startActivityForResult(createIntent(clazz), code);
    }

    protected void launchForResult(Intent intent, int code) {
        this.startActivityForResult(intent, code);
    }

    public void showDialogFragment(BaseDialogFragment fragment) {
        // Falls back to the class's simple name when the fragment has no tag yet, so repeated
        // shows of one fragment class share a tag.
        showDialogFragment(fragment, fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getSimpleName());
    }

    public void showDialogFragment(BaseDialogFragment fragment, String tag) {
        fragment.show(getSupportFragmentManager(), tag);
    }

    /**
     * error_root_layout must exist inside stateView as a LinearLayout, or the cast or setClickable
     * fails. A click sets the state back to CONTENT and then calls autoRefresh.
     */
    public void setupErrorRetry(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {

        LinearLayout layout = (LinearLayout) stateView.findViewById(AppResources.Id.error_root_layout);
        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });

    }

    /**
     * Wires the same retry behaviour as setupErrorRetry, attached to the empty-state layout.
     */
    public void setupEmptyRetry(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {

        LinearLayout layout = (LinearLayout) stateView.findViewById(AppResources.Id.empty_root_layout);
        layout.setClickable(true);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });

    }

    public void showStateMessage(MultiStateView stateView, String message) {
        // Only sets the message text; the view state is left unchanged.
        stateView.setEmptyMsg(message);
    }

    public void setEmptyText(String iconText,String text) {

        // The ids are looked up across this activity's whole view tree, and both views must exist,
        // or setText below hits null.
        IconTextView idEmptyIcon = (IconTextView) findViewById(AppResources.Id.empty_icon_text);
        TextView idEmptyText = (TextView) findViewById(AppResources.Id.empty_text);


        idEmptyIcon.setText(iconText);
        idEmptyText.setText(text);

    }



}
