/*
 * Downloads one file per queued intent on the IntentService worker thread, reports progress in a
 * notification, and on success lets a tap open the file, while image URLs are also added to the
 * gallery. onHandleIntent copies the intent extras into fields, starts the download and blocks on
 * a latch until a callback releases it. Only then can the next queued intent overwrite those
 * fields. onBefore builds the notification. onProgress and the delayed success or failure
 * runnables all pass through updateProgress, which rebuilds the notification and posts it under
 * the id of the current download.
 */
package com.elretra.manager.parentmodule.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.elretra.manager.commonmodule.utils.FileTypeUtils;
import com.elretra.manager.parentmodule.ParentResources;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DownLoaderService extends IntentService {

    /**
     * These four values are set per intent and read later by the callbacks and by updateProgress,
     * so they must not change while a download runs.
     */
    private String downloadName;
    private String downloadPath;
    private String downloadFileName;
    private String downloadUrl;
    private NotificationCompat.Builder notificationBuilder;

    private NotificationManager notificationManager;
    private Notification notification;
    /**
     * Starts at -1 so that the first report, even 0, differs from it and is shown.
     */
    private int lastProgress = -1;

    /**
     * Replaced on each intent by the only_key extra; 1000 applies only if a notification is posted
     * before any intent.
     */
    private int notificationId = 1000;
    /**
     * Built when the service object is created, on the main thread, so the posted runnables run on
     * the main looper rather than on the blocked worker thread.
     */
    private Handler handler = new Handler();

    /**
     * The string names the worker thread.
     */
    public DownLoaderService() {
        super("IntentService1222");
    }

    /**
     * Inserts the downloaded file into the MediaStore images with downloadFileName as its title,
     * then asks the media scanner to index the file. A missing file is only printed, and the scan
     * broadcast is still sent.
     */
    public void saveToGallery(Context context) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(downloadPath, downloadName).getAbsolutePath(), downloadFileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(downloadPath, downloadName)));
        context.sendBroadcast(scannerIntent);
    }

    /**
     * Matching is exact and case-sensitive against four suffixes. An empty URL returns false, so
     * it counts as an image. "a/b.JPG" and "a/b.png?v=1" both return true and are not saved to the
     * gallery.
     */
    private boolean isNotImageUrl(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) return false;
        return !downloadUrl.endsWith(".jpg") && !downloadUrl.endsWith(".JPEG") && !downloadUrl
                .endsWith(".png") && !downloadUrl.endsWith(".gif");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing extras bundle throws NullPointerException here, which the last catch turns
            // into its own message.
            downloadUrl = intent.getExtras().getString("DOWN_URL");
            downloadName = intent.getExtras().getString("DOWN_NAME");
            downloadPath = intent.getExtras().getString("DOWN_PATH");
            downloadFileName = intent.getExtras().getString("DOWN_FILE_NAME");
            // The long key is cut to its low 32 bits, so 4294967297L becomes id 1, and a missing
            // key gives 0.
            notificationId = new Long(intent.getExtras().getLong("only_key")).intValue();
            // Reset so the first report of this download is not dropped for matching the last
            // value of the previous one.
            lastProgress = -1;
            // The fields belong to this download, so the next intent waits until it has ended.
            final CountDownLatch finished = new CountDownLatch(1);
            // The query suffix is appended as written, whatever downloadUrl already contains.
            new OkHttpRequest.Builder().url(downloadUrl + "?dl=1").path(downloadPath).fileName
                    (downloadName).downLoad(new DownLoadCallBack<Object>() {
                @Override
                public void onBefore() {
                    // updateProgress dereferences notificationBuilder and notificationManager,
                    // which only this call sets, so progress updates rely on it running first.
                    setupNotification();
                }

                @Override
                public void onFail(final ws_ret error) {
                    Toast.makeText(DownLoaderService.this, "文件下载失败", Toast.LENGTH_SHORT)
                            .show();
                    // The final notification update is delayed one second, probably so it lands
                    // after the last progress update. The service waits for it before the next
                    // download.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // -2 selects the failure branch in updateProgress. The message is
                            // passed but not read there, so the fixed failure text is shown
                            // instead.
                            updateProgress(-2, error.getMsg());
                            finished.countDown();
                        }
                    }, 1 * 1000);
                }

                @Override
                public void onSuccess(Object bean) {
                    Toast.makeText(DownLoaderService.this, downloadFileName + "下载成功:" +
                            downloadPath + "/" + downloadName, Toast.LENGTH_SHORT).show();
                    // The double negation saves to the gallery when the URL ends with an image
                    // suffix, or when it is empty.
                    if (!isNotImageUrl(downloadUrl)) saveToGallery(getApplicationContext());

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 100 selects the branch that attaches the open-file intent.
                            updateProgress(100, null);
                            finished.countDown();
                        }
                    }, 1 * 1000);
                }

                @Override
                public void onProgress(long progress) {
                    // Repeated reports of the same percentage are skipped, so the notification is
                    // rebuilt only when the value changes.
                    if (progress == lastProgress) return;

                    lastProgress = (int) progress;

                    // 100 is left to onSuccess, so the tap-to-open state appears only after the
                    // download has reported success.
                    if (progress != 100) updateProgress(lastProgress, null);
                }

                @Override
                public void onNoData(ws_ret ret) {
                    // Releases the worker without touching the notification, which keeps its last
                    // shown state.
                    finished.countDown();
                }
            });
            // If no callback ever counts down, this thread waits forever and later intents never
            // run.
            finished.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NullPointerException ignore) {
            throw new NullPointerException("参数路径不能为空");
        }
    }

    private void setupNotification() {

        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, DownLoaderService.class
                .getSimpleName());
        // Auto-cancel removes the notification when it is tapped.
        notificationBuilder.setContentTitle(downloadName).setSmallIcon(ParentResources
                .Drawable3.launcher_small).setLargeIcon(BitmapFactory.decodeResource
                (getResources(), ParentResources.Drawable3.ic_launcher)).setPriority(Notification
                .PRIORITY_MAX)
                .setAutoCancel(true).setContentText("下载进度:0%").setProgress(100, 0, false);

        // On Android O and later a notification only shows on an existing channel, and the channel
        // id used here matches createNotificationChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        notification = notificationBuilder.build();
    }


    /**
     * On Android O and later the LOW importance set here governs the notification, so the
     * builder's PRIORITY_MAX only affects older releases.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        String channelId = DownLoaderService.class.getSimpleName();
        CharSequence name = DownLoaderService.class.getSimpleName();
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        mChannel.enableLights(true);
        mChannel.enableVibration(false);
        mChannel.setLightColor(Color.GREEN);
        mChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Rebuilds and posts the notification. For example, 0 to 99 show a bar and percentage text, so
     * 42 shows 42/100, while 100 or more also attaches an open-file intent. -2 resets the bar and
     * shows failure text, and other negative values show the in-progress text.
     */
    public void updateProgress(int progress, String msg) {
        try {
            notificationBuilder.setProgress(100, progress, false);

            if (progress >= 0) {
                notificationBuilder.setContentText("下载进度:" + progress + "%");
            } else {
                notificationBuilder.setContentText("下载中...");
            }

            if (progress >= 100) {
                notificationBuilder.setContentText("点击打开");
                File apkFile = new File(downloadPath, downloadName);
                Intent openFileIntent = new Intent();

                openFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                openFileIntent.setAction(Intent.ACTION_VIEW);

                String type = FileTypeUtils.getMimeType(apkFile);

                Uri apkUri;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    apkUri = FileProvider.getUriForFile(this, "com.elretra.manager" +
                            ".commonmodule.fileProvider", apkFile);
                    openFileIntent.setDataAndType(apkUri, type);
                    List<ResolveInfo> resInfoList = this.getPackageManager()
                            .queryIntentActivities(openFileIntent, PackageManager
                                    .MATCH_DEFAULT_ONLY);
                    // Grants each activity that can handle the intent access to the content Uri,
                    // because the PendingIntent itself carries no grant flags.
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        this.grantUriPermission(packageName, apkUri, Intent
                                .FLAG_GRANT_READ_URI_PERMISSION | Intent
                                .FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    openFileIntent.putExtra(MediaStore.EXTRA_OUTPUT, apkUri);
                } else {
                    apkUri = Uri.fromFile(apkFile);
                }

                openFileIntent.setDataAndType(apkUri, type);
                // Intents that differ in data are not equal, so each file gets its own
                // PendingIntent even with request code 0.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openFileIntent,
                        0);

                notificationBuilder.setContentIntent(pendingIntent);
            } else if (progress == -2) {
                notificationBuilder.setProgress(100, 0, false);
                notificationBuilder.setContentText("下载失败，请重试");
            }
            notification = notificationBuilder.build();
        } catch (Exception e) {
            Toast.makeText(this, "附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
        } finally {
            notificationManager.notify(notificationId, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending delayed runnables so none run after the service is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
