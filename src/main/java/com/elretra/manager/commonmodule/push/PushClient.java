/*
 * Routes push setup to the provider picked by RomUtil.getRomType(): PushManager for EMUI,
 * MiPushClient for MIUI and JPushInterface for JPUSH, with no provider call for any other type.
 * register stores the caller's PushListener in a static field of the matching receiver class.
 * stopPush and resumePush later read it back from there to report onUnregistered and onRegistered.
 * Every public method is static, returns early on a null context, and (except getRegistrationInfo)
 * sets the shared paused flag. The MIUI path needs MiuiConfig.configure to have run first.
 */
package com.elretra.manager.commonmodule.push;

import android.app.ActivityManager;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.huawei.android.pushagent.api.PushManager;
import com.elretra.manager.commonmodule.push.emui.EMHuaweiPushReceiver;
import com.elretra.manager.commonmodule.push.jpush.JPushReceiver;
import com.elretra.manager.commonmodule.push.miui.MiuiReceiver;
import com.elretra.manager.commonmodule.push.model.RegistrationInfo;
import com.elretra.manager.commonmodule.push.utils.DebugLog;
import com.elretra.manager.commonmodule.push.utils.RomUtil;
import com.elretra.manager.commonmodule.push.utils.Target;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * Description: registers, stops and resumes push for the current ROM's provider
 */
public class PushClient {

    /**
     * Set true by stopPush and false by register and resumePush.
     */
    private static boolean paused = false;

    /**
     * Register to notification service without a listener.
     * @param isDebug 打开推送 log
     */
    public static void register (Context context, boolean isDebug) {
        register(context, isDebug, null);
    }

    /**
     * Register to notification service.
     * @param isDebug 打开推送 log
     */
    public static void register (Context context, boolean isDebug, PushListener listener) {
        if (context == null) {
            return;
        }
        paused = false;
        if (RomUtil.getRomType() == Target.EMUI) {

            // A null listener skips this step, so a listener set by an earlier register call stays
            // active on the receiver.
            if (listener != null) {
                EMHuaweiPushReceiver.setPushListener(listener);
            }

            // request token
            PushManager.requestToken(context);

        } else if (RomUtil.getRomType() == Target.MIUI) {

            if (listener != null) {
                MiuiReceiver.setPushListener(listener);
            }

            // Only the main process calls registerPush; other processes of the app still install
            // the listener and the logger. The MiuiConfig getters here throw if configure was
            // never called.
            if (isMainProcess(context)) {
                // register push
                MiPushClient.registerPush(context, MiuiConfig.getAppId(), MiuiConfig.getAppKey());
            }

            // register log
            if (isDebug) {
                // Forwards Mi push SDK log lines to DebugLog, prefixed with "miui: ", or with
                // "content" when an exception is passed.
                com.xiaomi.mipush.sdk.Logger.setLogger(context, new com.xiaomi.channel.commonutils.logger.LoggerInterface() {

                    @Override
                    public void log(String content, Throwable throwable) {
                        DebugLog.log("content" + content + " exception: " + throwable.toString());
                    }

                    @Override
                    public void log(String content) {
                        DebugLog.log("miui: " + content);
                    }

                });
            }

        } else if (RomUtil.getRomType() == Target.JPUSH) {

            if (listener != null) {
                JPushReceiver.setPushListener(listener);
            }

            // 初始化
            JPushInterface.init(context);
            // 打开Jpush debug
            JPushInterface.setDebugMode(isDebug);
        }
    }

    /**
     * 判断是否运行在主进程
     */
    private static boolean isMainProcess (Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcess = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // A match needs both this pid and a process name equal to the package name, so a secondary
        // process named like "<package>:push" returns false.
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcess.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * get current cuid that is rom type and token or id.
     */
    public static RegistrationInfo getRegistrationInfo(Context context) {
        if (context == null) {
            return null;
        }
        // The target is always set, but a token is filled only for EMUI, MIUI or JPUSH. For EMUI
        // the token is the one cached by EMHuaweiPushReceiver, not a fresh request.
        RegistrationInfo cuid = new RegistrationInfo();
        cuid.setTarget(RomUtil.getRomType());
        if (RomUtil.getRomType() == Target.EMUI) {
            cuid.setToken(EMHuaweiPushReceiver.getToken());
        }
        if (RomUtil.getRomType() == Target.MIUI) {
            cuid.setToken(MiPushClient.getRegId(context));
        }
        if (RomUtil.getRomType() == Target.JPUSH) {
            cuid.setToken(JPushInterface.getRegistrationID(context));
        }
        return cuid;
    }

    /**
     * stop push
     *
     * @param context to be stopped
     */
    public static void stopPush(Context context) {
        if (context == null) {
            return;
        }
        paused = true;
        // Disables both normal and notification messages, and tells the listener onUnregistered on
        // every call, whatever the earlier state.
        if (RomUtil.getRomType() == Target.EMUI) {
            PushManager.enableReceiveNormalMsg(context, false);
            PushManager.enableReceiveNotifyMsg(context, false);

            if (EMHuaweiPushReceiver.getPushListener() != null) {
                EMHuaweiPushReceiver.getPushListener().onUnregistered(context);
            }

        } else if (RomUtil.getRomType() == Target.MIUI) {
            MiPushClient.pausePush(context, (String) null);
            if (MiuiReceiver.getPushListener() != null) {
                MiuiReceiver.getPushListener().onUnregistered(context);
            }

        } else if (RomUtil.getRomType() == Target.JPUSH) {
            // JPush is stopped and the listener told only if push is currently running, so a
            // repeated stopPush is silent here while EMUI and MIUI notify again.
            if (! JPushInterface.isPushStopped(context)) {
                JPushInterface.stopPush(context);

                if (JPushReceiver.getPushListener() != null) {
                    JPushReceiver.getPushListener().onUnregistered(context);
                }
            }
        }
    }

    /**
     * resume push
     *
     * @param context to be resumed
     */
    public static void resumePush(Context context) {
        if (context == null) {
            return;
        }
        paused = false;
        if (RomUtil.getRomType() == Target.EMUI) {
            PushManager.enableReceiveNormalMsg(context, true);
            PushManager.enableReceiveNotifyMsg(context, true);

            if (EMHuaweiPushReceiver.getPushListener() != null) {
                EMHuaweiPushReceiver.getPushListener().onRegistered(context);
            }

        } else if (RomUtil.getRomType() == Target.MIUI) {
            MiPushClient.resumePush(context, null);
            if (MiuiReceiver.getPushListener() != null) {
                MiuiReceiver.getPushListener().onRegistered(context);
            }
        } else if (RomUtil.getRomType() == Target.JPUSH) {
            // Mirrors stopPush: JPush resumes and onRegistered fires only if push was stopped.
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);

                if (JPushReceiver.getPushListener() != null) {
                    JPushReceiver.getPushListener().onRegistered(context);
                }
            }
        }
    }
}
