/*
 * Router-registered exit hook for the parent module: init stores the context, and exitApp passes
 * that stored context to ParentUtils.logout, so init must run before exitApp.
 */
package com.elretra.manager.parentmodule;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.parentmodule.utils.ParentUtils;

@Route(path = "/parent/IParentExitService")
public class ParentExitService implements RouterServiceProvider.ParentAppExit {
    private Context context;

    @Override
    public void exitApp() {
        ParentUtils.logout(context);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

}
