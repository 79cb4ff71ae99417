/*
 * Logout screen: when its data is initialised it asks the teacher or parent module, chosen by
 * session user type, to run its exit service. It then waits for the exit button, which opens the
 * login screen and finishes this activity. Back press is ignored, so the button is the only way
 * out.
 */
package com.elretra.manager.loginmodule;

import android.view.View;
import android.widget.Button;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.SessionManager;

@Route(path = "/loginK/LoginOutActivity")
public class LoginOutActivity extends BaseActivity {
    Button exitButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_out;
    }

    @Override
    public void initView() {
        exitButton = (Button) findView(R.id.exit_login_ok);
    }

    @Override
    public void initData() {
        // User type 1 selects the teacher service; any other value selects the parent service.
        if(SessionManager.getInstance().getUserType() == 1) {
            RouterServiceProvider.TeacherAppExit exitService = (RouterServiceProvider.TeacherAppExit) ARouter.getInstance()
                    .build("/teacher/ITeacherExitService").navigation();
            // Guarded because the router lookup may return no service.
            if(exitService != null) {
                exitService.exit();
            }
        } else {
            RouterServiceProvider.ParentAppExit exitService = (RouterServiceProvider.ParentAppExit) ARouter.getInstance()
                    .build("/parent/IParentExitService").navigation();
            if(exitService != null) {
                exitService.exit();
            }
        }
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/loginK/LoginActivity").navigation(LoginOutActivity.this);
                finish();
            }
        });
    }

    /**
     * Empty on purpose so back press does nothing.
     */
    @Override
    public void onBackPressed() { }
}
