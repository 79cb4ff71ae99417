/*
 * Downloads one file per queued intent and reports its progress in a notification. onHandleIntent
 * copies the URL, file name, save folder and display name from the extras into fields, then starts
 * an OkHttpRequest download. It blocks on a latch until the callback reports success, failure or
 * no data. The callbacks build the notification once, then call updateProgress for each new
 * percentage: 100 turns it into a tap-to-open notification and -2 marks failure. Files whose URL
 * ends in one of the listed image suffixes are also inserted into the media store and announced to
 * the media scanner.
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
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.callback.DownLoadCallBack;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.elretra.manager.commonmodule.AppResources;
import com.elretra.manager.commonmodule.utils.FileTypeUtils;
import com.elretra.manager.commonmodule.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 下载文件并在通知栏显示下载进度
 */
public class DownLoaderService extends IntentService {
    /**
     * Bound to the main looper, so the delayed final update in onSuccess runs on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Notification notification;
    private String savePath, fileName, displayName, downloadUrl, fileType;//文件保存路径 文件名 要求有后缀的全称
    /**
     * Replaced by a random five-digit number for each download, so each download keeps its own
     * notification instead of overwriting the previous one.
     */
    private int notificationId = 1000;//通知id，每次下载重新生成
    /**
     * Starts at -1 so that a first report of 0 still differs from it and is shown.
     */
    private int lastProgress = -1;//上次更新的进度


    public DownLoaderService() {
        super("IntentService1222");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing extras bundle or a missing name makes a call below throw
            // NullPointerException, which the catch at the end rethrows with a message about the
            // path.
            downloadUrl = intent.getExtras().getString("DOWN_URL");
            fileName = intent.getExtras().getString("DOWN_NAME");
            savePath = intent.getExtras().getString("DOWN_PATH");
            displayName = intent.getExtras().getString("DOWN_FILE_NAME");
            notificationId = Integer.valueOf(Utils.randomDigits(5));
            fileType = intent.getExtras().getString("file_type");
            lastProgress = -1;


            // A name without a suffix borrows the URL's suffix, dot included: the name "report"
            // with a URL ending "/b.pdf" becomes "report.pdf".
            if (!fileName.contains(".")) {//文件名没有后缀时从url取
                String extension = downloadUrl.substring(downloadUrl.lastIndexOf('.'), downloadUrl.length());
                fileName += extension;
            }

            // The fields belong to this download, so the next intent waits until it has ended.
            final CountDownLatch finished = new CountDownLatch(1);
            // The request goes to downloadUrl with "?dl=1" appended, and the file is written as
            // fileName inside savePath.
            new OkHttpRequest.Builder().url(downloadUrl + "?dl=1").path(savePath).fileName(fileName).downLoad(new DownLoadCallBack<Object>() {
                @Override
                public void onBefore() {
                    // Runs before any progress report, and updateProgress relies on the builder
                    // and manager it sets up.
                    createNotification();
                }
                @Override
                public void onFail(ws_ret error) {
                    Toast.makeText(getApplicationContext(), "文件下载失败", Toast.LENGTH_SHORT).show();
                    // isNotImage returns false for image URLs, so only images are handed to the
                    // media store.
                    if (!isNotImage(downloadUrl)) {
                        notifyMediaScanner(getApplicationContext());
                    }
                    // -2 is the value updateProgress treats as failure.
                    updateProgress(-2, error.getMsg());
                    finished.countDown();
                }

                @Override
                public void onSuccess(Object result) {
                    Toast.makeText(getApplicationContext(), displayName + "下载成功:" + savePath + "/" + fileName, Toast.LENGTH_SHORT).show();
                    if (!isNotImage(downloadUrl)) {
                        notifyMediaScanner(getApplicationContext());
                    }
                    // The 100% update waits 500 ms, and the latch opens only after it runs, so the
                    // next intent cannot change the fields while it is pending.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(100, null);
                            finished.countDown();
                        }
                    }, 500);
                }

                @Override
                public void onProgress(long progress) {
                    // Repeated percentages are dropped, so the notification is rebuilt only when
                    // the value changes.
                    if (progress == lastProgress) {
                        return;
                    }
                    lastProgress = (int) progress;
                    if (!isNotImage(downloadUrl)) {
                        notifyMediaScanner(getApplicationContext());
                    }
                    updateProgress(lastProgress, null);
                }

                @Override
                public void onNoData(ws_ret ret) {
                    // Only releases the latch, and the notification keeps whatever it last showed.
                    finished.countDown();
                }
            });
            // Holds the service's worker thread until one of the callbacks counts down.
            finished.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NullPointerException("参数路径不能为空");
        }
    }

    //刷新系统相册,否则不能及时显示
    public void notifyMediaScanner(Context context) {
        try {
            // Copies the saved file into the images collection with displayName as its title. A
            // missing file is only logged, and the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(savePath, fileName).getAbsolutePath(), displayName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Broadcasts the media file to the android system to show image in
        // gallery
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath, fileName))));

    }

    private boolean isNotImage(String url) {
        if(TextUtils.isEmpty(url))return false;
        // The match is case-sensitive and covers just these four suffixes, so "a.JPG" returns
        // true.
        if (url.endsWith(".jpg") || url.endsWith(".JPEG") || url.endsWith(".png") || url.endsWith(".gif")) {
            return false;
        }
        return true;
    }

    // 创建通知
    private void createNotification() {
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel id is the class's simple name, matching the channel created for Android O
        // and later.
        notificationBuilder = new NotificationCompat.Builder(DownLoaderService.this, DownLoaderService.class.getSimpleName());
        // Starts at 0 out of 100, auto-cancels when tapped and uses the maximum pre-Oreo priority.
        notificationBuilder.setContentTitle(fileName).setSmallIcon(AppResources.DrawableIds.launcher_small).setLargeIcon(BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.ic_launcher)).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true).setContentText("下载进度:0%").setProgress(100, 0, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//oreo及以上需要通知渠道
            createNotificationChannel();
        }
        this.notification = this.notificationBuilder.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {//oreo版本及以上的通知栏处理
        // The same id and name are used on every call, so each download reuses one low-importance
        // channel.
        NotificationChannel notificationChannel = new NotificationChannel(DownLoaderService.class.getSimpleName(), DownLoaderService.class.getSimpleName(), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(false);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * progress is a percentage from 0 to 100. Any value of 100 or more marks completion, -2 marks
     * failure, and any other negative value shows the downloading text.
     */
    public void updateProgress(int progress, String text) {
        try {
            notificationBuilder.setProgress(100, progress, false);
            if (progress >= 0) {
                notificationBuilder.setContentText("下载进度:" + progress + "%");
            } else {
                notificationBuilder.setContentText("下载中...");
            }
            // The percentage text set above is overwritten here, so at 100 the user sees only the
            // tap-to-open text.
            if (progress >= 100) {//下载完成，点击打开文件
                notificationBuilder.setContentText("点击打开");
                File fileTemp = new File(savePath, fileName);
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                String type = FileTypeUtils.getMimeType(fileTemp);
                Uri uri;
                // Above API 23 the file is shared through the FileProvider content URI, not a file
                // URI. Every activity able to view it is granted read and write access to it.
                if (Build.VERSION.SDK_INT > 23) {
                    uri = FileProvider.getUriForFile(this, "com.elretra.manager.commonmodule.fileProvider", fileTemp);
                    intent.setDataAndType(uri, type);
                    List<ResolveInfo> resInfoList = this.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                } else {
                    uri = Uri.fromFile(fileTemp);
                }
                intent.setDataAndType(uri, type);
                // Request code 0 and no flags are used when wrapping the view intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
                notificationBuilder.setContentIntent(pendingIntent);
            } else if (progress == -2) {
                notificationBuilder.setProgress(100, 0, false);
                notificationBuilder.setContentText("下载失败，请重试");
            }
            this.notification = notificationBuilder.build();
        } catch (Exception e) {
            Toast.makeText(DownLoaderService.this, "附件不能打开，请下载相关软件！", Toast.LENGTH_SHORT).show();
        } finally {
            // Runs even after an exception, in which case the previously built notification is
            // posted again under this download's id.
            this.notificationManager.notify(notificationId, notification);//更新通知
        }
    }
}
