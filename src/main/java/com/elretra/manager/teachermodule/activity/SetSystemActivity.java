/*
 * Settings screen that shows the installed version and, on every resume, asks the update service
 * whether a higher version number exists, switching between a new-version badge and a
 * latest-version label. The update row hands off to AppUpdater. Logout asks for confirmation,
 * calls the school logout endpoint, and only on success clears stored login data and opens the
 * login screen. Feedback and clear-cache only show a snackbar message.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.UpdateVersionModel;
import com.elretra.manager.commonmodule.utils.AppUpdater;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.MessageDialog2;
import com.elretra.manager.loginmodule.LoginActivity;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

public class SetSystemActivity extends BaseActivity implements View.OnClickListener {

    // UI
    IconTextView backButton;
    MarqueeTextView titleView;
    TextView versionView;
    RelativeLayout feedbackLayout;
    TextView clearCacheButton;
    TextView logoutButton;
    RelativeLayout updateLayout;
    TextView newVersionIcon;
    TextView latestVersionView;

    // State
    private String versionFormat = "当前版本V%1$s";
    /**
     * Starts empty so the label still formats if the package lookup fails; it then reads 当前版本V
     * with no number.
     */
    private String versionName = "";

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_system_set;
    }

    @Override
    public void initView() {
        backButton   = (IconTextView) findView(R.id.normal_topbar_back);
        titleView    = (MarqueeTextView) findView(R.id.normal_topbar_title);
        versionView  = (TextView) findView(R.id.ic_app_version);
        feedbackLayout = (RelativeLayout) findView(R.id.feedback_lt);
        clearCacheButton = (TextView) findView(R.id.clear_cache_btn);
        logoutButton = (TextView) findView(R.id.login_out_btn);
        updateLayout = (RelativeLayout) findView(R.id.update_btn);
        newVersionIcon = (TextView) findView(R.id.icon_new_info);
        latestVersionView = (TextView) findView(R.id.most_new_version);

        feedbackLayout.setOnClickListener(this);
        clearCacheButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText(getResources().getString(R.string.set_system));
        backButton.setOnClickListener(this);

        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText(String.format(versionFormat, versionName));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_lt) {
            SnackbarUtils.showShortSnackbar(versionView, "此功能暂未开放");
        } else if (id == R.id.clear_cache_btn) {
            SnackbarUtils.showShortSnackbar(versionView, "清除缓存成功");
        } else if (id == R.id.login_out_btn) {
            showLogoutDialog();
        } else if (id == R.id.update_btn) {
            // The second argument is passed as false; the check and any prompt are left to
            // AppUpdater.
            AppUpdater.checkUpdate(this, false);
        } else if (id == R.id.normal_topbar_back) {
            this.onBackPressed();
        }
    }

    /**
     * Queries the update URL for this region and app. A server number above the installed version
     * code shows the new-version icon and hides the latest label. For example, server 12 against
     * installed 11 shows the icon, and 11 against 11 shows the label. Null data leaves both views
     * as they are, and a failure falls back to showing the label.
     */
    private void checkVersion() {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.url(Utils.host("updateUrl"))
                .addParams("region_id", Utils.getRegionId())
                .addParams("app_id", "11")
                .addParams("platform_id", "1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<UpdateVersionModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UpdateVersionModel> model) {
                        this.handleResponse(model);
                    }

                    @Override
                    public void onFail(ws_ret errorMsg) {
                        latestVersionView.setVisibility(View.VISIBLE);
                        newVersionIcon.setVisibility(View.GONE);
                        Logger.logMessage("failed check version:" + errorMsg.getMsg());
                    }

                    public void handleResponse(BaseModel<UpdateVersionModel> jsonObj) {
                        if (jsonObj.getData() != null) {
                            int versionCode = AppUpdater.getVersionCode(SetSystemActivity.this);
                            if (jsonObj.getData().getNumber() > versionCode) {
                                latestVersionView.setVisibility(View.GONE);
                                newVersionIcon.setVisibility(View.VISIBLE);
                            } else {
                                latestVersionView.setVisibility(View.VISIBLE);
                                newVersionIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check on each resume refreshes the badge when the user returns, for example
        // after installing an update.
        checkVersion();
    }

    private void showLogoutDialog() {
        MessageDialog2.create(this, "温馨提示", "确定退出当前账号吗？",
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the confirm button calls the server; cancel just closes the dialog.
                        logout();
                    }
                },
                "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show(true);
    }

    /**
     * The loading indicator is cleared in onAfter whatever the outcome. Login data is cleared only
     * in the success path, so a failed or no-data response keeps the user signed in and shows a
     * message.
     */
    private void logout() {
        showLoading();
        HttpRequests.createSchoolRequest(this, "school_public/logout_app")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> model) {
                        this.handleResponse(model);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret errorMsg) {
                        showMessage(errorMsg.getMsg());
                    }

                    public void handleResponse(BaseModel<Object> jsonObj) {
                        // Stored login data is cleared before leaving, so the login screen starts
                        // without the previous session.
                        TeacherUtils.clearLoginInfo(getApplicationContext());
                        navigateToLogin();
                    }

                    @Override
                    public void onNoData(ws_ret errorMsg) {
                        super.onNoData(errorMsg);
                        showMessage("退出登录失败，请重试");
                    }
                });
    }

    void navigateToLogin() {
        openActivity(LoginActivity.class);
        // Finishing this screen keeps Back from returning to the settings of the account that
        // logged out.
        finish();
    }
}
