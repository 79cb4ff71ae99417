// Stand-in for the Xiaomi MiPush SDK: keeps the push state on the phone, no network.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_PAUSED = "paused";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers this phone once and sends the register result to the app's PushMessageReceiver. */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = prefs(context).getString(KEY_REG_ID, null);
        if (regId == null) {
            // The id is a random UUID made on this phone, not one issued by Xiaomi's push servers
            // as MiPush does.
            regId = UUID.randomUUID().toString();
            prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("register " + appId + " -> " + regId);
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER, 0, regId);
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_COMMAND_RESULT)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, message));
    }

    /** The id given by registerPush; null before it. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void pausePush(Context context, String category) {
        // Only stores a flag that nothing here reads, whereas MiPush stops delivering messages to
        // the app until resumePush.
        prefs(context).edit().putBoolean(KEY_PAUSED, true).apply();
        Logger.log("pause push");
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).apply();
        Logger.log("resume push");
    }
}
