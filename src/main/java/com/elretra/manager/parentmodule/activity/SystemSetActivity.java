/*
 * Shows a settings screen with a version label, an "about" entry that depends on the session's
 * user type, an update row and a logout action. initView binds the views and click listeners, and
 * initData fills the fixed texts through refreshViews. onResume starts checkVersion each time the
 * screen comes back to the foreground, so the update badge follows the latest server answer.
 * Logout first asks for confirmation in a dialog, then sends a logout request whose failure or
 * finished response leads to the login screen.
 */
package com.elretra.manager.parentmodule.activity;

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
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import okhttp3.Response;

public class SystemSetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * checkVersion shows newInfoText and mostNewVersionText one at a time: the first when the
	 * server has a newer build, the second otherwise.
	 */
	private TextView versionText, nameText, exitButton, newInfoText, mostNewVersionText;
	private RelativeLayout aboutLayout, updateButton;
	private View splitView;
	private MarqueeTextView topbarTitle;
	private IconTextView topbarBack;

	@Override
	public int getLayoutId() {
		return R.layout.p_activity_system_set;
	}

	@Override
	public void initData() {
		refreshViews();
	}

	@Override
	public void initView() {
		topbarTitle = findView(R.id.normal_topbar_title);
		topbarBack = findView(R.id.normal_topbar_back);
		exitButton = findView(R.id.P_exit);
		versionText = findView(R.id._setting_banben);
		nameText = findView(R.id.setting_name);
		aboutLayout = findView(R.id.P_about);
		splitView = findView(R.id.spilt_view);
		updateButton = findView(R.id.update_btn);
		newInfoText = findView(R.id.icon_new_info);
		mostNewVersionText = findView(R.id.most_new_version);

		topbarBack.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
	}

	private void refreshViews() {
		// user type 2 gets no "about" entry
		if (SessionManager.getInstance().getUserType() == 2) {
			splitView.setVisibility(View.GONE);
			aboutLayout.setVisibility(View.GONE);
		} else {
			splitView.setVisibility(View.VISIBLE);
			aboutLayout.setVisibility(View.VISIBLE);
		}

		versionText.setText("当前版本 v" + ParentUtils.getVersionName(this));
		nameText.setText(getString(R.string.app_name_setting));
		topbarTitle.setText("系统设置");
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.normal_topbar_back) {
			onBackPressed();
		} else if (i == R.id.P_exit) {
			showLogoutDialog();
		} else if (i == R.id.update_btn) {
			// The update row hands the check to AppUpdater; checkVersion only switches the two
			// labels and starts no update of its own.
			AppUpdater.checkUpdate(this, false);
		}
	}

	/**
	 * Asks the version endpoint for the latest release, sending region, app and platform ids, and
	 * compares its number with the installed version code.
	 */
	private void checkVersion() {
		OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
		builder.setType(30);
		builder.url("http://api.platform.example/v1/public/getLast").addParams("region_id", Utils.getRegionId())
				.addParams("app_id", "11").addParams("platform_id", "1").build().execute(new BaseHttpCallback<BaseModel<UpdateVersionModel>>() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(BaseModel<UpdateVersionModel> response) {
				UpdateVersionModel updateVersionModel = response.getData();
				// When data is null, neither label changes, so whatever the previous check showed
				// stays on screen.
				if (updateVersionModel != null) {
					int currentVersionCode = AppUpdater.getVersionCode(SystemSetActivity.this);
					int newVersionCode = updateVersionModel.getNumber();
					// Only a strictly greater server number counts as new: installed 12 and server
					// 13 shows the badge, while 13 and 13 shows the up-to-date label.
					if (newVersionCode > currentVersionCode) {
						mostNewVersionText.setVisibility(View.GONE);
						newInfoText.setVisibility(View.VISIBLE);
					} else {
						mostNewVersionText.setVisibility(View.VISIBLE);
						newInfoText.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onFail(ws_ret retInfo) {
				// A failed check falls back to the up-to-date label and only logs the server
				// message.
				mostNewVersionText.setVisibility(View.VISIBLE);
				newInfoText.setVisibility(View.GONE);
				Logger.logMessage("failed check version:" + retInfo.getMsg());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Running the check here rather than in initData repeats it every time the activity
		// resumes, not only when it is first created.
		checkVersion();
	}

	private void showLogoutDialog() {
		DialogBuilder.create()
				.init(this, "", "确定退出当前账号吗?")
				.setButtons("确定", "取消")
				.setConfirmListener(new DialogBuilder.ConfirmListener() {
					@Override
					public void onConfirm() {
						logout();
					}
				}).show();
	}

	/**
	 * Shows the loading indicator, posts the logout request with the k12av header, and hides the
	 * indicator again in onAfter. The failure callback and onFinishResponse both send the user to
	 * the login screen, so leaving depends on those callbacks and not on onSuccess, which does
	 * nothing. onNoData only shows the server message in a snackbar anchored on aboutLayout.
	 */
	public void logout() {
		showLoading();
		OkHttpRequest.Builder builder = HttpRequests.createSchoolRequest(this,
				"school_public/logout_app");
		builder.addHeader("k12av", "1.1");
		builder.with(SystemSetActivity.this).build().execute(new BaseHttpCallback<BaseModel<Object>>() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(BaseModel<Object> response) {
			}

			@Override
			public void onAfter() {
				super.onAfter();
				hideLoading();
			}

			@Override
			public void onFail(ws_ret retInfo) {
				ParentUtils.navigateToLogin(SystemSetActivity.this);
			}

			@Override
			public void onNoData(ws_ret retInfo) {
				SnackbarUtils.showShortSnackbar(aboutLayout, retInfo.getMsg());
			}

			@Override
			public void onFinishResponse(Response response) {
				ParentUtils.navigateToLogin(SystemSetActivity.this);
			}
		});
	}
}
