/*
 * Receives push callbacks and turns their JSON payloads into app actions. A received message
 * either forces logout (type 0) or updates the badge counter from total_num. A clicked
 * notification is routed to a screen chosen by the user type and the notification type. Routing
 * happens only when the index activity for the current user type is open; otherwise jumpToSplash
 * runs. The constructor's context is kept in a static field that jumpToLogin uses for logout, so
 * an instance must exist before a type-0 message or type-48 click arrives.
 */
package com.elretra.manager.commonmodule.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.AppManager;
import com.elretra.manager.commonmodule.callback.PrefKeys;
import com.elretra.manager.commonmodule.push.BadgeCounter;
import com.elretra.manager.commonmodule.push.PushListener;
import com.elretra.manager.commonmodule.push.PushMessage;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushInterfaceImpl implements PushListener {
    /**
     * Static, so the context from the most recently constructed instance is shared by all
     * instances and by the static helpers.
     */
    private static Context appContext = null;
    public static boolean enabled;

    public PushInterfaceImpl(Context context) {
        this.appContext = context;
    }


    /**
     * The registration id is only logged, not stored.
     */
    @Override
    public void onTokenReceived(Context context, String registrationId) {
        Log.i("PushInterfaceImpl", "onRegister: "+registrationId);
    }

    @Override
    public void onUnregistered(Context context) {
        Log.i("PushInterfaceImpl", "onPaused: ");
    }

    @Override
    public void onRegistered(Context context) {
        Log.i("PushInterfaceImpl", "onResume: ");
    }

    @Override
    public void onMessageReceived(Context context, PushMessage message) {
        Log.i("PushInterfaceImpl", "onMessage: ");
        // The content must be a JSON object with an integer type. If the content is not JSON, or
        // type is missing or not numeric, getInt or the parse throws JSONException, which is
        // printed and the message is otherwise ignored.
        try {
            String noticeContent = message.getContent();
            Log.i("PushInterfaceImpl", "onMessage: "+noticeContent);
            JSONObject jsonObject = new JSONObject(noticeContent);
            int type = jsonObject.getInt("type");
            // Type 0 ends the session: the user is logged out and, if the index activity is open,
            // sent to login.
            if (type == 0){
                jumpToLogin(context);
            } else {
                // The badge changes only when total_num is present. For example,
                // {"type":5,"total_num":3} sets it to 3, while a non-numeric total_num falls back
                // to 0 through optInt.
                if (jsonObject.has("total_num")){
                    int count = jsonObject.optInt("total_num", 0);
                    BadgeCounter.INSTANCE.setBadgeCount(count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationClicked(Context context, PushMessage message) {
        // Unlike onMessageReceived, a missing type defaults to 0 here. detail may be a nested
        // object or a string holding JSON. If detail is missing, optString gives an empty string,
        // its parse throws JSONException, and nothing is routed.
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            int type = jsonObject.optInt("type");
            JSONObject detail = new JSONObject(jsonObject.optString("detail"));
            routeNotification(type, detail, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCustomMessage(Context context, PushMessage message) {
        Log.i("PushInterfaceImpl", "onCustomMessage: ");
    }

    @Override
    public void onAliasSet(Context context, String result) {
        Log.i("PushInterfaceImpl", "onAlias: ");
    }


    /**
     * Dispatches a clicked notification. Without the index activity open, it only falls back to
     * jumpToSplash. Otherwise user types 0 and 2 take the parent branch and 1 takes the teacher
     * branch, and the notification type picks the ARouter path and extras read from the detail
     * object. Any other user type or notification type opens nothing. FLAG_ACTIVITY_NEW_TASK on
     * the routes lets an activity start from a non-activity context.
     */
    private static void routeNotification(int type, JSONObject jsonObject, Context context) {
        if (!isIndexActivityVisible()) {
            jumpToSplash(context);
        } else {
            switch (SessionManager.getInstance().getUserType()) {
                case 0:
                case 2:

                    switch (type) {
                        // Types 1 and 48 share a case but split inside it: 48 logs the user out,
                        // while 1 opens the announcement with the detail id as noticep_id and the
                        // type as function_id.
                        case 1://校园公告
                        case 48:
                            if (48 == type) {
                                jumpToLogin(context);
                            } else {
                                Postcard postcard = ARouter.getInstance().build("/parent/AnnouncementDetailActivity");
                                postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                postcard.withInt("noticep_id", jsonObject.optInt("id"));
                                postcard.withInt("function_id", type);
                                postcard.navigation();
                            }
                            break;
                        case 3:
                        case 19:
                            // Type 19 always opens the splash activity. Type 3 goes through
                            // jumpToSplash, which opens it only when no activity is tracked.
                            if (19 == type) {
                                Postcard postcard = ARouter.getInstance().build("/splash/K12SplashActivity");
                                postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                postcard.navigation();
                            } else {
                                jumpToSplash(context);
                            }
                            break;
                        case 6:
                        case 7:
                            Postcard postcard = ARouter.getInstance().build("/parent/ActiveMainActivity");
                            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            postcard.withInt("activity_id", jsonObject.optInt("id"));
                            postcard.withInt("comment_index_id", jsonObject.optInt("comment_index_id"));
                            postcard.withString("type_name", jsonObject.optString("type_name"));
                            // class_id comes from the stored personal info rather than the
                            // payload, so getPersonalInfo(context) must return info with details
                            // at this point.
                            postcard.withInt("class_id", SessionManager.getInstance().getPersonalInfo(context).getDetails().getClass_id());
                            postcard.navigation();
                            break;
                        case 10://练习
                            Postcard postcardext = ARouter.getInstance().build("/parent/LianxiNewDetailActivity");
                            postcardext.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // A missing id is sent as the string "0".
                            postcardext.withString("exercise_id", String.valueOf(jsonObject.optInt("id", 0)));
                            postcardext.withInt("from_type", 1);
                            postcardext.navigation();
                            break;
                        case 11://考试
                        case 30:
                            // The payload url is relative and is prefixed with PrefKeys.baseUrl,
                            // so "/exam/5" becomes baseUrl + "/exam/5". An empty or missing url
                            // ends routing without opening any screen.
                            String url = jsonObject.optString("url");
                            if (TextUtils.isEmpty(url)) return;
                            Postcard postcardKaoshi = ARouter.getInstance().build("/parent/RefreshWebActivity");
                            postcardKaoshi.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            postcardKaoshi.withString("url", PrefKeys.baseUrl + url);
                            postcardKaoshi.navigation();
                            break;
                        case 13:// 导学
                            Postcard postDaoxue = ARouter.getInstance().build("/parent/DaoXueListActivity");
                            postDaoxue.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Numeric fields are passed as strings, and missing ones become "0".
                            postDaoxue.withString("course_id", String.valueOf(jsonObject.optInt("course_id")));
                            postDaoxue.withString("special_id", String.valueOf(jsonObject.optInt("special_id")));
                            postDaoxue.withString("is_toa", String.valueOf(jsonObject.optInt("is_toa")));
                            postDaoxue.withString("course_name", jsonObject.optString("course_name"));
                            postDaoxue.withString("name", jsonObject.optString("name"));
                            postDaoxue.navigation();
                            // After the list opens, jumpToSplash still runs, but it opens splash
                            // only when AppManager tracks no activities.
                            jumpToSplash(context);
                            break;
                        default:
                            break;
                    }
                    break;

                case 1:

                    // Teacher branch: the paths differ from the parent ones even for the same
                    // notification types.
                    switch (type) {
                        case 1:
                            Postcard jiaxiao = ARouter.getInstance().build("/teacher/JiaXiaoDetailsActivity");
                            jiaxiao.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            jiaxiao.withInt("id", jsonObject.optInt("id"));
                            jiaxiao.navigation();
                            break;
                        case 2://校内公告
                            Postcard xiaonei = ARouter.getInstance().build("/teacher/XiaoNeiDetailsActivity");
                            xiaonei.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            xiaonei.withInt("id", jsonObject.optInt("id"));
                            xiaonei.navigation();
                            break;
                        case 11://考试
                        case 30:
                            Postcard postcardkaoshi = ARouter.getInstance().build("/teacher/KaoShiDetailActivity");
                            postcardkaoshi.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Unlike the parent branch, the exam url is passed as-is, without the
                            // base URL.
                            postcardkaoshi.withString("url", jsonObject.optString("url"));
                            postcardkaoshi.navigation();
                            break;
                        case 6:
                        case 7:
                            Postcard postcardHuodong = ARouter.getInstance().build("/teacher/HudongDetailActivity");
                            postcardHuodong.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            postcardHuodong.withString("url", jsonObject.optString("url"));
                            postcardHuodong.navigation();
                            break;
                        case 10:
                            Postcard postcardext = ARouter.getInstance().build("/teacher/LianxiClassDetailActivity");
                            postcardext.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            postcardext.withString("exercise_id", String.valueOf(jsonObject.optInt("id", 0)));
                            postcardext.withString("class_id", String.valueOf(jsonObject.optInt("class_id", 0)));
                            postcardext.withInt("state", jsonObject.optInt("status", 0));
                            // This type is the detail object's own type field, not the
                            // notification type that chose this case.
                            postcardext.withInt("type", jsonObject.optInt("type", 0));
                            postcardext.withString("course_id", jsonObject.optInt("course_id", 0) + "");
                            postcardext.withString("grade_id", jsonObject.optInt("grade_id", 0) + "");
                            postcardext.withString("group_id", jsonObject.optInt("group_id", 0) + "");
                            postcardext.navigation();
                            break;
                        case 19:
                            // Unlike the parent branch, type 19 here opens splash only when no
                            // activity is tracked.
                            jumpToSplash(context);
                            break;
                        default:
                            break;
                    }

                    break;
            }

        }
    }

    /**
     * Opens the splash screen only when AppManager tracks zero activities; while any activity is
     * open it does nothing.
     */
    private static void jumpToSplash(Context context) {
        Logger.logMessage("jumpExitLogin");
        if (AppManager.getInstance().getActivityCount() == 0) {
            Logger.logMessage("开始跳转到launcher页面");
            Postcard postcard = ARouter.getInstance().build("/splash/K12SplashActivity");
            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            postcard.navigation();
        }
    }

    private static void jumpToLogin(Context context) {
        // Logout always runs first, through the context stored by the constructor rather than the
        // argument.
        Utils.handleLogout(appContext);
        // Without the index activity, only the stored preferences are cleared. With it, and a
        // non-null context, all activities are exited, the preferences are cleared and the login
        // screen is opened.
        if (!isIndexActivityVisible()) {
            PrefsHelper.clearAll(context);
        } else {
            if (context != null) {
                AppManager.getInstance().exitApp(context);
                PrefsHelper.clearAll(context.getApplicationContext());
                Postcard postcard = ARouter.getInstance().build("/loginK/LoginActivity");
                // This route sets no NEW_TASK flag, unlike every other route in this class.
                postcard.navigation();
            }
        }

    }

    /**
     * 判断是否有IndexActivity开启
     */
    public static boolean isIndexActivityVisible() {
        // Looks up, by fully qualified class name, the index activity for the user type: 0
        // StudentIndexActivity, 1 TeachIndexActivity, 2 ParentIndexActivity. Any other user type
        // returns false.
        switch (SessionManager.getInstance().getUserType()) {
            case 0:
                if (AppManager.getInstance().hasActivity("com.elretra.manager.parentmodule.activity.StudentIndexActivity")) {
                    return true;
                }
                break;
            case 1://老师
                if (AppManager.getInstance().hasActivity("com.elretra.manager.teachermodule.activity.TeachIndexActivity")) {
                    return true;
                }
                break;
            case 2:
                if (AppManager.getInstance().hasActivity("com.elretra.manager.parentmodule.activity.ParentIndexActivity")) {
                    return true;
                }
                break;
        }
        return false;
    }
}
