/*
 * Posts status-bar notifications on one shared channel. Each helper instance is bound to a single
 * notify id, so every post replaces the previous one with that id. The constructor looks up the
 * NotificationManager and, on Android O and later, registers the high-importance channel that
 * showNotification then posts to.
 */
package com.elretra.manager.parentmodule.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 系统通知栏消息, 同一个 notifyId 的通知相互覆盖
 */
public class NotificationHelper {
    /**
     * The constructor registers this channel and every builder posts to it, so both must use the
     * same id.
     */
    private static final String CHANNEL_ID = "parent_message";
    private Context context;
    private int notifyId;
    private NotificationManager manager;

    public NotificationHelper(Context context, int notifyId) {
        this.context = context;
        this.notifyId = notifyId;
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; earlier versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * @param sound   是否响铃
     * @param vibrate 是否振动
     * @param ongoing 是否常驻(不能滑动清除)
     */
    public void showNotification(PendingIntent intent, int smallIcon, String ticker, String title, String content,
                                 boolean sound, boolean vibrate, boolean ongoing) {
        // The flags are ORed in separately, so sound and vibration can each be on alone; with both
        // false the default is 0, meaning no default sound or vibration.
        int defaults = 0;
        if (sound) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(intent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(defaults)
                .setOngoing(ongoing)
                .setAutoCancel(true);
        // Reusing notifyId makes this post replace whatever this helper showed before.
        manager.notify(notifyId, builder.build());
    }
}
