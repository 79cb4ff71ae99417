/*
 * Downloads an APK in the background and reports progress in a single ongoing notification, then
 * opens the system installer on the finished file. Each start intent is handled on the
 * IntentService worker thread: onHandleIntent reads the "url" and "name" extras and the save
 * directory into fields, and startDownload hands them to OkHttpRequest. The download callbacks
 * feed updateNotification, which builds the manager, channel, builder and custom view on its first
 * call and reuses them afterwards. Success cancels the notification and launches the installer,
 * and failure posts the error text and stops the service.
 */
package com.elretra.manager.commonmodule.widget.download;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.elretra.manager.commonmodule.AppResources;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.StorageDirs;

import java.io.File;

/**
 * IntentService app下载显示通知
 */
public class ApkDownLoadService extends IntentService {
    private boolean downloadStarted = false;
    NotificationCompat.Builder notificationBuilder = null;
    private NotificationManager notificationManager = null;
    private RemoteViews notificationView = null;

    private String savePath = "";
    private String apkFileName = "";
    private String downloadUrl = "";
    private String appName = "";

    public ApkDownLoadService() {
        // IntentService uses this string as the name of its worker thread, so each instance gets a
        // time-based name.
        super("" + System.currentTimeMillis());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fields are overwritten per intent, so the callbacks below always see the values of the
        // most recent intent.
        savePath = StorageDirs.getInstance().getBaseDir().toString();
        downloadUrl = intent.getStringExtra("url");
        appName = intent.getStringExtra("name");
        // The timestamp keeps repeated downloads of the same app from sharing a file, e.g. name
        // "Shop" gives "Shop--<millis>.apk".
        apkFileName = appName + "--" + System.currentTimeMillis() + ".apk";
        // Without the permission the intent is dropped silently: no notification is shown and
        // nothing is downloaded.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {//没有存储权限不下载
            startDownload();
        }
    }

    private void startDownload() {
        // Posts the notification at 1% before any bytes arrive, which also triggers the one-time
        // setup in updateNotification.
        updateNotification(1, "");
        new OkHttpRequest.Builder().url(downloadUrl).path(savePath).fileName(apkFileName).downLoad(new BaseHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                installApk((String) result);
            }

            @Override
            public void onFail(ws_ret error) {
                updateNotification(-1, error.getMsg());
            }


            // The file is located from savePath and apkFileName rather than from the result
            // string, so those fields must still hold this download's values.
            public void installApk(String result) {
                if (notificationManager != null) {
                    // 101010 is the same id that updateNotification posts under, so this removes
                    // the progress notification before the installer opens.
                    notificationManager.cancel(101010);
                }
                if (Build.VERSION.SDK_INT > 23) {
                    Uri uri = FileProvider.getUriForFile(ApkDownLoadService.this, getApplicationContext().getPackageName() + ".fileProvider", new File(savePath, apkFileName));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is required because the activity is started from a service context,
                    // not from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(i);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + savePath + "/" + apkFileName), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onProgress(long progress) {
                // The long is narrowed to int for the progress bar, whose maximum is 100.
                updateNotification((int) progress, "");
                Logger.logMessage("progress" + progress);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {//oreo版本及以上的通知栏处理
        NotificationChannel notificationChannel = new NotificationChannel(ApkDownLoadService.class.getSimpleName(), DownLoaderService.class.getSimpleName(), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * A null notificationManager marks that setup has not run yet, so the block runs once per
     * service instance. progress -1 means failure, 100 means done, and other values are shown as a
     * percentage.
     */
    private void updateNotification(int progress, String text) {
        if (notificationManager == null) {
            this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id matches the one given to the builder below and must exist before
                // the first notify on Oreo and later.
                createNotificationChannel();
            }
            notificationBuilder = new NotificationCompat.Builder(this, ApkDownLoadService.class.getSimpleName());
            notificationBuilder.setAutoCancel(false);
            this.notificationView = new RemoteViews(getPackageName(), AppResources.Layout.download_layout);
            Intent main = new Intent();
            // The empty intent gives the notification a content intent without pointing at any
            // particular activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setContent(notificationView);
            notificationBuilder.setSmallIcon(AppResources.DrawableIds.launcher_small);
        }
        if (progress == -1) {
            // On failure the service stops and the bar is reset to 0 with the error message in
            // place of the percentage.
            this.stopSelf();
            this.notificationView.setTextViewText(AppResources.Id.notificationPercent, text);
            this.notificationView.setProgressBar(AppResources.Id.notificationProgress, 100, 0, false);
            notificationBuilder.setSubText(text);
        } else {
            this.notificationView.setProgressBar(AppResources.Id.notificationProgress, 100, progress, false);
            if (progress == 100) {
                this.notificationView.setTextViewText(AppResources.Id.notificationPercent, "下载完成，点击安装");
                this.notificationView.setTextViewText(AppResources.Id.notificationTitle, appName);
                notificationBuilder.setSubText("文件下载完成,点击安装");
                notificationBuilder.setPriority(Notification.PRIORITY_MAX);
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilder.setSound(soundUri);
            } else if (progress > 0) {
                this.notificationView.setTextViewText(AppResources.Id.notificationPercent, progress + "%");
                this.notificationView.setTextViewText(AppResources.Id.notificationTitle, appName);
                notificationBuilder.setSubText("文件下载中");
            }
        }
        notificationManager.notify(101010, notificationBuilder.build());
    }
}
