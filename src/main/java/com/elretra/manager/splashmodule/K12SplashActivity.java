package com.elretra.manager.splashmodule;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.R;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.SessionManager;

/**
 * 启动页: sets the app's hosts, then opens the role's index when a signed-in user is stored,
 * else the login screen.
 */
@Route(path = "/splash/K12SplashActivity")
public class K12SplashActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        RelationModel.ListEntity relation = SessionManager.getInstance().getCurrentRelation(this);
        boolean signedIn = SessionManager.getInstance().getUser(this) != null && relation != null;
        if (signedIn) {
            SessionManager.getInstance().setUserType(relation.getUser_type());
        }
        RouterServiceProvider.InitFlavorsHost host = (RouterServiceProvider.InitFlavorsHost) ARouter.getInstance()
                .build("/splash/IFlavorsHostService").navigation();
        host.initHost(SessionManager.getInstance().getUserType());
        if (signedIn) {
            ARouter.getInstance().build(K12AdvertActivity.indexPath(relation.getUser_type())).navigation(this);
        } else {
            ARouter.getInstance().build("/loginK/LoginActivity").navigation(this);
        }
        finish();
    }
}
