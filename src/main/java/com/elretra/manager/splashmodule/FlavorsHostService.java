package com.elretra.manager.splashmodule;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.utils.RouterServiceProvider;
import com.elretra.manager.commonmodule.utils.Utils;

/**
 * Sets the server addresses from the app's settings file (assets/hosts.properties). A key may be
 * given per user type as key.N; otherwise the plain key serves every type.
 */
@Route(path = "/splash/IFlavorsHostService")
public class FlavorsHostService implements RouterServiceProvider.InitFlavorsHost {

    /**
     * Nothing to prepare; all the work is done in initHost.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void initHost(int userType) {
        PrefKeys.primaryKey = host("primaryKey", userType);
        PrefKeys.secondaryKey = host("secondaryKey", userType);
        PrefKeys.tertiaryKey = host("tertiaryKey", userType);
        PrefKeys.baseUrl = host("baseUrl", userType);
        // After this, BASE_URL and baseUrl hold the same address.
        PrefKeys.BASE_URL = PrefKeys.baseUrl;
    }

    private static String host(String key, int userType) {
        // For example, user type 1 looks up "baseUrl.1" first and falls back to "baseUrl" when
        // that is null. If both are null, the field becomes null.
        String value = Utils.host(key + "." + userType);
        return value != null ? value : Utils.host(key);
    }
}
