/*
 * Callback that receives a loaded User.
 */
package com.elretra.manager.commonmodule.callback;

import com.elretra.manager.commonmodule.response.User;

public interface UserCallback {

    void onUserLoaded(User user);
}
