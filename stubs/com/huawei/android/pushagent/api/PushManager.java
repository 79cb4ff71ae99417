// Stand-in for the Huawei push SDK (com.huawei.android.pushagent.api): keeps the push state on the phone, no network.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "hwpush_stand_in";
    private static final String KEY_TOKEN = "token";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Gives this phone a token once and sends it to the app's PushEventReceiver. */
    public static void requestToken(Context context) {
        String token = prefs(context).getString(KEY_TOKEN, null);
        if (token == null) {
            // A random local token, which Huawei's push servers do not know.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_TOKEN, token).apply();
        }
        context.sendBroadcast(new Intent(PushEventReceiver.ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .putExtra(PushEventReceiver.EXTRA_TOKEN, token));
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("normal_msg", enable).apply();
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
        prefs(context).edit().putBoolean("notify_msg", enable).apply();
    }
}
