/*
 * Checks the server for a newer build of the app and, based on the reply, shows either an update
 * dialog (optional or forced) or a notice. checkUpdate sends the request, the response goes to
 * handleUpdateResult, and that picks showUpdateDialog or showNotice. Results are reported through
 * the single static updateCallback, so setUpdateCallback has to be called first. latestVersionCode
 * keeps the last server number for other code to read. The remaining helpers read the installed
 * package's version, channel meta-data and icon from PackageManager.
 */
package com.elretra.manager.commonmodule.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.elretra.manager.commonmodule.AppManager;
import com.elretra.manager.commonmodule.R;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.UpdateVersionModel;
import com.elretra.manager.commonmodule.widget.DialogBuilder2;
import com.elretra.manager.commonmodule.widget.dialog.MessageDialog2;
import com.elretra.manager.commonmodule.widget.download.ApkDownloadHelper;

public class AppUpdater {

    /**
     * Starts at 1 and is overwritten by every successful response that carries data, before any
     * dialog is shown.
     */
    public static int latestVersionCode = 1;

    public interface UpdateCallback {
        void onResult(boolean hasNewVersion);
    }

    /**
     * One shared receiver for all checks; each later call replaces it, and the result paths call
     * it without a null test.
     */
    private static UpdateCallback updateCallback;

    /**
     * Formats as "V" + name + " (" + code + ")", for example name 2.1.0 with code 21 gives "V2.1.0
     * (21)"; an empty or null versionName short-circuits to the fixed "V 1.0(1)".
     */
    public static String getVersionName(Context cxt){
        String version = "V 1.0";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
            version = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            if (version == null || version.length() <= 0) {
                return "V 1.0(1)";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return "V" + version +" (" + versionCode  + ")";
    }

    /**
     * Returns "" for a null context and null when the manifest has no meta-data; if meta-data
     * exists but lacks the UMENG_CHANNEL key, String.valueOf turns the missing value into the text
     * "null".
     */
    public static String getChannelName(Context mContext){
        if (mContext == null){
            return "";
        }
        String channelName = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo;
                applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = String.valueOf(applicationInfo.metaData.get("UMENG_CHANNEL"));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    public static Drawable getAppIcon(Context cxt){
        PackageManager pm = cxt.getApplicationContext().getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(cxt.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return pm.getApplicationIcon(applicationInfo);
    }

    /**
     * Falls back to 0 when the package lookup fails, so any positive server number then counts as
     * newer.
     */
    public static int getVersionCode(Context cxt){
        try {
            PackageInfo packageInfo = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setUpdateCallback(UpdateCallback updateCallback) {
        AppUpdater.updateCallback = updateCallback;
    }

    /**
     * showDialog does not decide whether a dialog appears; it only gates the updateCallback calls
     * on the success path, while a failed request always reports false.
     */
    public static void checkUpdate(final Activity activity, final boolean showDialog) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        // region_id comes from Utils, and app_id and platform_id are fixed for this app.
        builder.setType(30);
        builder.url(Utils.host("updateUrl"))
                .addParams("region_id", Utils.getRegionId())
                .addParams("app_id", "11")
                .addParams("platform_id", "1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<UpdateVersionModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UpdateVersionModel> object) {
                        handleVersionResponse(object);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        Logger.logMessage("failed check version:" + error.getMsg());
                        updateCallback.onResult(false);
                    }

                    public void handleVersionResponse(BaseModel<UpdateVersionModel> model) {
                        // With no data in the reply nothing more happens, not even a callback.
                        if (model.getData() != null) {
                            latestVersionCode = model.getData().getNumber();
                            Logger.logMessage("success check version:" + new Gson().toJson(model.getData()));
                            handleUpdateResult(model.getData(), activity, showDialog);
                            // login_mode 1 switches the session to code login; other values leave
                            // the current setting unchanged.
                            if (model.getData().getLogin_mode() == 1) {
                                SessionManager.getInstance().setCodeLogin(true);
                            }
                        }
                    }
                });
    }

    /**
     * Compares the server's number with the installed versionCode; for example server 12 against
     * installed 10 takes the update branch, and an equal or lower number takes the notice branch.
     */
    private static void handleUpdateResult(UpdateVersionModel model, Activity activity, boolean showDialog) {
        int versionCode = AppUpdater.getVersionCode(activity);
        Logger.logMessage("CodeApp===" + versionCode);
        Logger.logMessage("CodeFU===" + model.getNumber());
        boolean forceUpdate;
        if (model.getNumber() > versionCode) {
            if (showDialog) {
                updateCallback.onResult(true);
            }
            // A URL that is empty or doesn't start with "http" shows no dialog, even though the
            // callback may already have reported true.
            if (!TextUtils.isEmpty(model.getUrl()) && model.getUrl().startsWith("http")) {
                String closeNotice = "";
                if (!TextUtils.isEmpty(model.getClose_notice())) {
                    closeNotice = model.getClose_notice();
                }
                // mandatory 1 is the only value that forces the update; any other value gives the
                // dialog a cancel button.
                if (model.getMandatory() == 1) {
                    forceUpdate = true;
                    showUpdateDialog(activity, model.getUrl(), forceUpdate, model.getVersion(), model.getDescription(), showDialog, closeNotice);
                } else {
                    forceUpdate = false;
                    showUpdateDialog(activity, model.getUrl(), forceUpdate, model.getVersion(), model.getDescription(), showDialog, closeNotice);
                }
            }
        } else {
            // When the app is up to date, a non-empty close notice is shown first, and the false
            // result is deferred to its button.
            if (!TextUtils.isEmpty(model.getClose_notice())) {
                showNotice(activity, model.getClose_notice(), showDialog);
            } else {
                if (showDialog) {
                    updateCallback.onResult(false);
                }
            }
        }
    }

    /**
     * Single-button message dialog; the empty second label and null listener leave only the
     * acknowledge button, which reports false when showDialog is set.
     */
    private static void showNotice(Activity activity, String notice, final boolean showDialog) {
        MessageDialog2.showMessage(activity, "通知", notice, "我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (showDialog) {
                    updateCallback.onResult(false);
                }
            }
        }, "", null);
    }

    private static void showUpdateDialog(final Activity activity, final String url, final boolean forceUpdate, String version, String description, final boolean showDialog, final String closeNotice) {
        final DialogBuilder2 builder = new DialogBuilder2(activity);
        builder.setTitle(activity.getString(R.string.app_name)).setMessage("发现新版本,版本号:" + version + "\n" + description);
        // An optional update's cancel button leads to the close notice, which may be an empty
        // string, and that notice then reports the result.
        if (!forceUpdate) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showNotice(activity, closeNotice, showDialog);
                }
            });
        } else {
            // A forced update offers exit instead of cancel, so the user either updates or leaves
            // the app.
            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.dismiss();
                    AppManager.getInstance().exitApp((Context) activity);
                }
            });
        }
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The force flag is handed to the downloader as well, so it can treat a forced
                // download differently.
                new ApkDownloadHelper(activity, url, activity.getString(R.string.app_name), forceUpdate).startDownload();
            }
        }).create();
        // Back and outside touches are both blocked, so the dialog closes only through one of its
        // buttons.
        builder.getDialog().setCancelable(false);
        builder.getDialog().setIcon(R.drawable.ic_launcher);
        builder.getDialog().setCanceledOnTouchOutside(false);
        builder.show();
    }
}
