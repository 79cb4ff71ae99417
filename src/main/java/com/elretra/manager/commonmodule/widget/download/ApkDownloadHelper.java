/*
 * Starts an APK download in one of two ways: with an in-activity progress dialog driven by
 * OkHttpRequest callbacks, or by starting ApkDownLoadService to show progress in a notification.
 * The activity is held weakly, so each path checks it and skips its UI work or install step once
 * the activity is gone. In dialog mode a failure offers a retry that restarts the same download,
 * and success opens the system installer on the saved file.
 */
package com.elretra.manager.commonmodule.widget.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.elretra.manager.commonmodule.AppResources;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.commonmodule.widget.dialog.MessageDialog2;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 下载apk，使用进度对话框或服务通知栏显示进度
 */

public class ApkDownloadHelper {
    /**
     * A weak reference so that a long download does not keep a finished activity alive.
     */
    private WeakReference<Activity> activityRef;
    private boolean useDialog;
    private String downloadUrl, fileName;

    public ApkDownloadHelper(Activity activity, String url, String name, boolean useDialog) {
        activityRef = new WeakReference<Activity>(activity);
        downloadUrl = url;
        fileName = name;
        this.useDialog = useDialog;//true使用对话框下载，false使用服务下载
    }

    public void startDownload() {
        // Both the URL and the name are required, and an empty or null value ends the call with no
        // download and no feedback.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(fileName)) {
            return;//参数为空不下载
        }
        download(downloadUrl, fileName, useDialog);
    }

    public void cancel() {//取消对话框方式的下载
        // Cancels only requests tagged "download", which matches the tag set in
        // downloadWithDialog. Service downloads are not tagged and are not affected.
        OkHttpTask.getInstance().cancelTask("download");
    }

    //根据方式选择对话框或服务下载
    public void download(String downUrl, String fileName, boolean useDialog) {
        if (useDialog) {
            downloadWithDialog(downUrl, fileName);
        } else {
            downloadViaService(downUrl, fileName);
        }
    }

    private void downloadViaService(String url, String name) {
        // If the activity has already been collected, nothing is started.
        if (activityRef != null && activityRef.get() != null) {
            Intent serviceIntent = new Intent(activityRef.get(), ApkDownLoadService.class);
            serviceIntent.putExtra("name", name);
            serviceIntent.putExtra("url", url);
            serviceIntent.putExtra("notifcation", false);
            activityRef.get().startService(serviceIntent);
        }
    }

    /**
     * Created lazily on the first progress callback and kept across retries, so a retry reuses the
     * same dialog.
     */
    private ProgressDialog progressDialog;

    /***
     * 增加下载对话框
     *
     * @param url
     * @param name
     */
    public void downloadWithDialog(final String url, final String name) {
        final String savePath = StorageDirs.getInstance().getBaseDir().toString();
        // Unlike the service path there is no separator, and each call (including retries) gets a
        // new timestamp and a new file.
        final String apkFileName = name + System.currentTimeMillis() + ".apk";
        new OkHttpRequest.Builder().url(url).path(savePath).tag("download").fileName(apkFileName).downLoad(new BaseHttpCallback() {
            @Override
            public void onSuccess(Object result) {
                installApk((String) result);
            }

            @Override
            public void onFail(ws_ret error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // Dismisses the progress dialog first so the retry prompt does not stack over it.
                showRetryDialog(url, name);
            }

            public void installApk(String result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                final Activity activity = activityRef.get();
                // The install is skipped when the activity is gone, and the downloaded file is
                // left in savePath.
                if (activity == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT > 23) {
                    Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".fileProvider", new File(savePath, apkFileName));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setDataAndType(uri, "application/vnd.android.package-archive");
                    activity.startActivity(i);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + savePath + "/" + apkFileName), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onProgress(long progress) {
                super.onProgress(progress);
                updateDialogProgress((int) progress, name);
            }
        });
    }

    private void showRetryDialog(final String url, final String name) {
        MessageDialog2.showDialog(activityRef.get(), "", "下载失败", "重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry calls downloadWithDialog again with the original url and name, which also
                // creates a fresh file name.
                downloadWithDialog(url, name);
            }
        }, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (!useDialog) {

                }
            }
        });
    }

    /**
     * 更新下载对话框进度
     *
     * @param progress
     * @param name
     */
    private void updateDialogProgress(int progress, String name) {
        // No dialog can be shown without a live activity, so progress is ignored while the
        // download continues.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activityRef.get(), AppResources.Style.ProgressDialogTheme);
            progressDialog.setTitle(name);
            // The dialog cannot be dismissed by the user. It only closes on success or failure,
            // and cancel() does not close it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        }
        // These settings are reapplied on every progress update. Only setProgress and show change
        // per call, and show has no effect once the dialog is visible.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIcon(AppResources.DrawableIds.ic_launcher);
        progressDialog.setProgress(progress);
        progressDialog.show();
    }
}
