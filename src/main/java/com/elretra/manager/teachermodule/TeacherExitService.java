package com.elretra.manager.teachermodule;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.teachermodule.service.WebSocketService;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

/**
 * The teacher side's logout for other modules (LoginOutActivity): closes the chat socket and
 * clears the signed-in teacher, as the parent side's ParentExitService does for parents.
 */
@Route(path = "/teacher/ITeacherExitService")
public class TeacherExitService implements RouterServiceProvider.TeacherAppExit {
    private Context context;

    /**
     * init must have been called first: stopping the service and clearing the login info both use
     * the context it stored.
     */
    @Override
    public void exit() {
        WebSocketService.disconnect(true);
        context.stopService(new Intent(context, WebSocketService.class));
        TeacherUtils.clearLoginInfo(context);
    }

    @Override
    public void init(Context context) {
        this.context = context;
    }
}
