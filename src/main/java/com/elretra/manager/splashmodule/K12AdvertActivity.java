package com.elretra.manager.splashmodule;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.R;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.SessionManager;

/**
 * Shown after login: opens the index screen of the signed-in role.
 */
@Route(path = "/splash/K12AdvertActivity")
public class K12AdvertActivity extends BaseActivity {

    /**
     * User type 0 is a student, 1 a teacher, 2 a parent.
     */
    public static String indexPath(int userType) {
        // Any type other than 0 or 1 opens the parent index. Type 0 also goes to a route under
        // /parent.
        if (userType == 0) {
            return "/parent/StudentIndexActivity";
        } else if (userType == 1) {
            return "/teacher/TeachIndexActivity";
        }
        return "/parent/ParentIndexActivity";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initData() {
        // Finishes right after navigating, so Back does not return to this screen.
        ARouter.getInstance().build(indexPath(SessionManager.getInstance().getUserType())).navigation(this);
        finish();
    }
}
