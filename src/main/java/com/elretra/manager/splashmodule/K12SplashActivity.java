package com.elretra.manager.splashmodule;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.R;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.AppUpdater;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.loginmodule.LoginPresenter;

/**
 * 启动页: sets the app's hosts and checks for a new version, then opens the role's index when a
 * signed-in user is stored (after an account switch, once the chosen relation has signed in to its
 * school), else the login screen.
 */
@Route(path = "/splash/K12SplashActivity")
public class K12SplashActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        final RelationModel.ListEntity relation = SessionManager.getInstance().getCurrentRelation(this);
        // Needs both a stored user and a chosen relation; if either is missing, the callback opens
        // the login screen.
        final boolean signedIn = SessionManager.getInstance().getUser(this) != null && relation != null;
        if (signedIn) {
            // Must come before initHost below, which picks the hosts by the session's user type.
            // When not signed in, the type already held by the session is used.
            SessionManager.getInstance().setUserType(relation.getUser_type());
        }
        RouterServiceProvider.InitFlavorsHost host = (RouterServiceProvider.InitFlavorsHost) ARouter.getInstance()
                .build("/splash/IFlavorsHostService").navigation();
        host.initHost(SessionManager.getInstance().getUserType());
        // Goes on once the update check has answered; with a new version its dialog decides.
        AppUpdater.setUpdateCallback(new AppUpdater.UpdateCallback() {
            @Override
            public void onResult(boolean hasNewVersion) {
                if (hasNewVersion) {
                    // Nothing here finishes the screen when a new version is found.
                    return;
                }
                if (signedIn && SessionManager.getInstance().getNetworkReady()) {
                    // An account switch: the chosen relation signs in to its school first.
                    switchRelation();
                    // Returns without finish(): switchRelation's login callback finishes the
                    // screen once the login answers.
                    return;
                } else if (signedIn) {
                    ARouter.getInstance().build(K12AdvertActivity.indexPath(relation.getUser_type())).navigation(K12SplashActivity.this);
                } else {
                    ARouter.getInstance().build("/loginK/LoginActivity").navigation(K12SplashActivity.this);
                }
                finish();
            }
        });
        AppUpdater.checkUpdate(this, true);
    }

    private void switchRelation() {
        // Signs in again with the user name and password stored in preferences, or empty strings
        // when none are stored.
        LoginPresenter presenter = new LoginPresenter(this, PrefsHelper.getString(this, "UserName", ""),
                PrefsHelper.getString(this, "PassWord", ""), false);
        presenter.setLoginCallBack(new LoginPresenter.LoginCallback() {
            @Override
            public void onLoginFailed(String message) {
                showToast(message);
                ARouter.getInstance().build("/loginK/LoginActivity").navigation(K12SplashActivity.this);
                finish();
            }

            @Override
            public void onLoginFinished() {
                // K12AdvertActivity then picks the index screen from the session's user type.
                ARouter.getInstance().build("/splash/K12AdvertActivity").navigation(K12SplashActivity.this);
                finish();
            }

            @Override
            public void onLoginCancelled() {
            }
        });
        presenter.login();
    }
}
