/*
 * Keeps one WebSocket session open for the parent side of a school messaging app and turns server
 * frames into local storage, notifications and in-app events. On create it reads the user, student
 * and school identifiers and connects; once the server answers the login command, a 20 s heartbeat
 * starts, guarded by a 30 s reply watchdog. Incoming "fromMsg" frames raise a notification or
 * ringtone, are saved through DBHelper and are rebroadcast inside the package; "sendStatus" frames
 * mark outgoing messages delivered and cancel their per-message resend timers. The client and the
 * manual-close flag are static, so the static closeSocket can stop automatic reconnection from
 * anywhere.
 */
package com.elretra.manager.parentmodule.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elretra.manager.commonmodule.AppManager;
import com.elretra.manager.commonmodule.BaseApplication;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.websocket.WebSocketException;
import com.elretra.manager.commonmodule.websocket.SocketOptions;
import com.elretra.manager.commonmodule.websocket.WebSocketClient;
import com.elretra.manager.commonmodule.websocket.WebSocketListener;
import com.elretra.manager.parentmodule.activity.ParentIndexActivity;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.greenDao.helper.DBHelper;
import com.elretra.manager.parentmodule.greenDao.ormModel.Message;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.utils.NotificationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends Service {
    private static final String TAG = "WebSocketService";

    /**
     * Shared by every instance and by closeSocket; each connect replaces it, and closeSocket sets
     * it to null only when it was connected.
     */
    private static WebSocketClient socketClient; // webSocket
    private static SocketOptions socketConfig = new SocketOptions(); // socket参数配置类
    /**
     * Written only by closeSocket; the close-code 3 branch in onClose reconnects only while this
     * is false.
     */
    private static boolean closedManually;
    /**
     * This Bundle and the intent below are reused for every broadcast, so each call overwrites the
     * previous "message" extra.
     */
    private Bundle extras = new Bundle();
    private Intent broadcastIntent = new Intent();
    private BroadcastReceiver networkReceiver;
    /**
     * Every onClose sets this; a login reply or the network receiver clears it, so a connectivity
     * change forces a reconnect only after a close.
     */
    private boolean reconnectPending = false;// 断线重连标志
    /**
     * One pending timer per outgoing msgid; startResendTimer replaces an existing entry, and a
     * status-1 reply or the timer's own finish removes it.
     */
    private HashMap<String, ResendTimer> resendTimers = new HashMap<>();
    private int userId; // 用户id
    private int studentUid; // 学生id
    private String schoolToken; // 学校token
    private String schoolCode; // 学校code
    private int identity; // 角色
    private DBHelper dbHelper; // 数据库操作
    /**
     * Its single background thread runs heartbeatTask; onDestroy cancels it.
     */
    private Timer timer = new Timer();
    private TimerTask heartbeatTask;
    /**
     * Watchdog for the heartbeat. A heartbeat send starts it when it is not already running, and a "1" reply from the server
     * cancels it. If 30 s pass with no reply, the socket is treated as dead, closed and reopened.
     */
    private CountDownTimer heartbeatTimeout = new CountDownTimer(1000 * 30, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() { // 定时器倒计时结束代表webSocket socketClient已经断开
            // Clearing the flag lets the next heartbeat start the watchdog again after this
            // reconnect.
            heartbeatAwaiting = false;
            // Passing false leaves closedManually false, so close code 3 can still reconnect
            // automatically.
            WebSocketService.this.closeSocket(false);
            WebSocketService.this.connect();// 重新连接
        }
    };
    /**心跳包是否开启*/
    private boolean heartbeatScheduled = false;
    /**
     * Set on the Timer thread and cleared from the reply handler and the watchdog, hence volatile.
     */
    private volatile boolean heartbeatAwaiting = false;

    public WebSocketService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets a fresh LocalBinder, but each one returns this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this; // 返回Service对象，客户端可调用Service的公共方法
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These identifiers are read once and feed buildLoginMessage, so later account or student
        // changes take effect only when the service is recreated.
        dbHelper = DBHelper.getInstance(getApplicationContext());

        userId = ParentUtils.getUserInfo(getApplicationContext()).getUser_id();
        studentUid = ParentUtils.getStudentInfo(getApplicationContext()).getDetails().getStudent_uid();
        schoolToken = ParentUtils.getAccountInfo(getApplicationContext()).getSchool_token();
        schoolCode = ParentUtils.getUserInfo(getApplicationContext()).getSchool_code();
        identity = ParentUtils.getStudentInfo(getApplicationContext()).getDetails().getIdentity();

        // Connecting happens before heartbeatTask exists; the task is scheduled only when the
        // login reply arrives.
        connect();

        // websocket连接成功 客户端定时发送心跳包通知服务端
        heartbeatTask = new TimerTask() {
            public void run() {
                // A missing or disconnected client is reopened, but the "1" below still goes
                // through sendMessage, which drops it when the client is null.
                if (socketClient == null || !socketClient.isConnected()) {
                    connect();
                }
                sendMessage("1");
                // The watchdog starts only when no reply is pending, so heartbeats keep
                // overlapping: one sent at 0 s and another at 20 s with no answer still end in a
                // reconnect at 30 s.
                if (!heartbeatAwaiting) {
                    heartbeatAwaiting = true;
                    heartbeatTimeout.start(); // 超时时间30s
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run many times, and the null check registers the receiver only once
        // per service instance.
        if (null == networkReceiver) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    // With no usable network, reconnectPending stays set, so a later connectivity
                    // broadcast can still trigger the reconnect.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                        Toast.makeText(getApplicationContext(), "网络已断开，请重新连接", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (reconnectPending) {
                        reconnectPending = false;
                        closeSocket(false);
                        connect();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
        }
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Disconnects and drops the client only if it is connected; either way the flag records
     * whether the close was manual.
     */
    public static void closeSocket(boolean manually) {
        closedManually = manually;
        if (socketClient != null && socketClient.isConnected()) {
            socketClient.disconnect(); // 关闭连接
            socketClient = null;
        }
    }

    /**
     * Always builds a new client and stores it in the static field before connecting; a
     * WebSocketException is only logged.
     */
    private void connect() {
        try {
            socketClient = new WebSocketClient();

            Log.i("test10","socket="+ParentUtils.getSocketUrl(this));
            socketClient.connect(ParentUtils.getSocketUrl(this), new WebSocketListener() {

                @Override
                public void onOpen() {
                    Log.d(TAG, "onOpen");

                    // buildLoginMessage always returns at least an empty JSON object, and it is
                    // built a second time for the actual send.
                    if (!TextUtils.isEmpty(buildLoginMessage())) {
                        try {
                            Log.i("test10","getLoginStr");
                            // closeSocket may have nulled the shared client between connect and
                            // open.
                            if (socketClient!=null){
                            socketClient.sendTextMessage(buildLoginMessage());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    Log.d(TAG, "payload = " + payload);
                    // The heartbeat reply is the bare text "1". It is handled before parsing
                    // because it is not a JSON object and would throw in the parser.
                    if (payload.equals("1")) {
                        heartbeatTimeout.cancel();
                        heartbeatAwaiting = false;
                        return;
                    }

                    try {
                        JSONObject object = new JSONObject(payload);

                        // optString gives "" for a missing cmd, so such frames match no branch.
                        String cmd = object.optString("cmd");
                        if (cmd.equals("fromMsg")) { // 接收普通消息
                            // A chat message is first announced, then stored, then rebroadcast to
                            // in-app receivers.
                            notifyNewMessage(payload);
                            saveMessage(payload);
                            broadcastMessage(payload);
                        }else if("login".equals(cmd)){
                            reconnectPending = false;

                            String clientId = object.optString("client_id");
                            BaseApplication.getInstance().setClientId(clientId);

                            if (!heartbeatScheduled) {
                                // The first heartbeat runs 1 s after login, then one every 20 s.
                                timer.schedule(heartbeatTask,1000,20 * 1000);
                                heartbeatScheduled = true;
                            }
                        } else if("sendStatus".equals(cmd)){
                            try{
                            String msgId = object.optString("msgid");
                            int status = object.optInt("status");

                             // Only status 1 is handled; for any other status the resend timer
                             // keeps running until it flags the message for resend.
                             if(status==1){
                                 Message msg = dbHelper.getMessageById(msgId);
                                 if(null!=msg) {
                                     ResendTimer resendTimer = resendTimers.get(msgId);
                                     if (resendTimer != null) {
                                         resendTimer.cancel();
                                     }
                                     resendTimers.remove(msgId);

                                     // Only a pending message (status 0) becomes 1; any other
                                     // stored status is kept.
                                     if (msg.getStatus() == 0) {
                                         msg.setStatus(1); // 成功
                                     }
                                     if (msg.getIsResend()) {
                                         msg.setIsResend(false);
                                     }
                                     dbHelper.updateMsgStatusOrResend(msg);
                                     // Set after the database update call, so that call gets the
                                     // earlier progress and only the event carries 100.
                                     msg.setProgress(100);
                                     Bundle bundle = new Bundle();
                                     bundle.putSerializable("msg", msg);
                                     EventBus.getDefault().post(new EventMessage2(10013, bundle));
                                     // Re-inserts the message if its msgid is not in the table.
                                     if(!(dbHelper.isHaveMsgId(msgId))){
                                         dbHelper.insertMessage2Table(msg);
                                     }
                                 }

                                 // The status frame is rebroadcast even when no local message has
                                 // that msgid.
                                 broadcastMessage(payload);
                             }
                            }catch (Exception e){
                            }
                        } else if (cmd.equals("error")) {
                            // Code 403 is posted as event 403 with no bundle; other error codes
                            // are ignored.
                            if (object.optInt("code") == 403) {
                                EventBus.getDefault().post(new EventMessage2(403));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onClose(int code, String reason) {
                    Log.i("test10","onClose");
                    reconnectPending = true;
                    Log.d(TAG, "code = " + code + " reason = " + reason);
                    // Code 3 reconnects unless the close was manual; code 5 marks the socket
                    // manually closed, which turns off code-3 reconnects; other codes wait for the
                    // heartbeat or a network change.
                    switch (code) {
                        case 3:
                            if (!closedManually) {
                                connect();
                            }
                            break;
                        case 5:
                            Log.i("---------1", " ssss");
                            closeSocket(true);
                            break;
                        default:
                            break;
                    }
                }
            }, socketConfig);
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the login frame; uid, sid and ptype are sent as strings while equipment_type is the
     * number 2, and a put failure is only logged, so a partial object can be returned.
     */
    private String buildLoginMessage() {
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "login"); // 标识位
            object.put("school_code", schoolCode); // 学校code
            object.put("uid", String.valueOf(userId)); // 家长id
            object.put("utype", "2");
            object.put("token", schoolToken); // token
            object.put("sid", String.valueOf(studentUid)); // 学生id
            object.put("ptype", String.valueOf(identity)); // identity
            object.put("client_version", AppManager.getInstance().getVersionName(getApplicationContext()));
            object.put("loginip", "");
            object.put("equipment_type", 2);
            object.put("system_type", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**发送消息*/
    public void sendMessage(String msg) {
        Log.d(TAG, "sendMsg = " + msg);
        // Empty text or no client drops the message silently, with no reconnect.
        if (TextUtils.isEmpty(msg) || socketClient == null) {
            return;
        }

        try {
            // Nothing is queued: when disconnected or when sending throws, the message is lost and
            // a reconnect starts.
            if (socketClient.isConnected()) {
                socketClient.sendTextMessage(msg);
            } else {
                connect();
            }
        } catch (Exception e) {
            connect();
        }
    }

    /**开启重发定时器*/
    public void startResendTimer(String msgId) {
        // An empty msgid starts no timer.
        if ((TextUtils.isEmpty(msgId))) {
            return;
        }

        ResendTimer oldTimer = resendTimers.remove(msgId);
        if (oldTimer != null) {
            oldTimer.cancel();
        }
        // Waits 30 s; the 300 ms tick interval has no effect because onTick is empty.
        ResendTimer resendTimer = new ResendTimer(30 * 1000, 300, msgId);
        resendTimer.start();
        resendTimers.put(msgId, resendTimer);
    }

    /**
     * Per-message delivery timeout: if no status-1 reply cancels it, the stored message is flagged
     * for resend and the UI is told through event 10013.
     */
    private class ResendTimer extends CountDownTimer {
        private String msgId;

        public ResendTimer(long millisInFuture, long countDownInterval, String msgId) {
            super(millisInFuture, countDownInterval);
            this.msgId = msgId;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Log.i("--------finsh","");
            // Removed first so the map does not keep a finished timer even if the message is no
            // longer stored.
            resendTimers.remove(msgId);
            Message Msg = dbHelper.getMessageById(msgId);
            if (null != Msg) {
                Msg.setIsResend(true);
                Msg.setProgress(Msg.getProgress());
                dbHelper.updateMsgStatusOrResend(Msg);

                // Like the success path, progress 100 is set after the database call and reaches
                // only the posted event.
                Msg.setProgress(100);

                Bundle bundle = new Bundle();
                bundle.putSerializable("msg", Msg);
                EventBus.getDefault().post(new EventMessage2(10013, bundle));
            }
        }
    }

    /*收到了消息，并且开启了界面刷新响应*/
    public void notifyNewMessage(String payload) {
        String sendId,
                message,
                msgType; // 1-文本，2-图片，3-语音
        int sendType, ptype;

        try {
            JSONObject object = new JSONObject(payload);
            if (object.optString("cmd").equals("fromMsg")) {
                sendId = object.optString("sendid"); // 发送者id
                msgType = object.optString("type"); // 消息类型
                message = object.optString("data"); // 消息内容
                ptype = object.optInt("ptype"); // 身份
                sendType = object.optInt("sendtype"); // 1-来自老师消息

                // Teacher messages (sendtype 1) use the local teacher name; other senders use the
                // name for their ptype identity.
                String name = sendType == 1 ? dbHelper.getTeacherById(sendId).getName() : ParentUtils.getIdentityName(ptype); //获取发送者的名字

                // Image (type 2) and voice (type 3) payloads are replaced by fixed labels so the
                // notification shows no raw data.
                if (msgType.equals("2")) {
                    message = "[图片]";
                } else if (msgType.equals("3")) {
                    message = "[语音]";
                }

                // An empty text message posts no event and raises no alert.
                if (!TextUtils.isEmpty(message)) {
                    // Event 10004 is posted in both background and foreground so open screens can
                    // refresh.
                    EventBus.getDefault().post(new EventMessage2(10004, null));
                    if (AppManager.getInstance().isAppInBackground(getApplicationContext())) {// 在后台
                        Intent resultIntent = new Intent(this, ParentIndexActivity.class);
                        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // A request code from uptimeMillis gives each notification its own
                        // PendingIntent instead of updating a shared one.
                        PendingIntent pIntent = PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        new NotificationHelper(this, 1).showNotification(pIntent,
                                ParentResources.drawable.p_ic_launcher,
                                "您有一条新的消息",
                                "示例家校应用",
                                name + ":" + message,
                                true,
                                true,
                                false);
                    } else {
                        // In the foreground only the default notification sound plays.
                        playRingtone();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**保存消息到数据库*/
    private void saveMessage(String msgBody) {
        String sendId,
                teaId,
                msgId,
                msgType;
        int ptype, sendType;

        try {
            JSONObject msg = new JSONObject(msgBody);
            sendType = msg.optInt("sendtype");
            sendId = msg.optString("sendid");
            teaId = msg.optString("tid");
            msgId = msg.optString("msgid");
            msgType = msg.optString("type");

            Message m = new Message();
            m.setMsgid(msg.optString("msgid"));
            m.setContent(msg.optString("data"));
            m.setType(msgType);
            m.setStatus(1); //成功
            m.setIsResend(false);
            // Every stored frame is marked group 1, whatever the payload says.
            m.setIsGroup(1);
            m.setSendType(sendType);
            m.setIsPlay(false);
            m.setPType(msg.optInt("ptype"));
            m.setVoice_length(msg.optInt("voice_length"));

            // sendtype 1 is an incoming teacher message addressed to the student; any other value
            // is stored as sent by this side, from the student to tid.
            if (sendType == 1) { // 老师消息
                m.setFromMe(false);
                m.setSendid(sendId);
                m.setRecid(String.valueOf(studentUid));//recId需要用户的对应的student_id
            } else { // 自己发送的消息
                m.setFromMe(true);
                m.setSendid(String.valueOf(studentUid));
                m.setRecid(teaId);
            }

            // Only voice messages start unread, so they can be shown as not yet played.
            if (msgType.equals("3")) {
                m.setIsRead(0); // 语音消息 0 未读
            } else {
                m.setIsRead(1); // 文本消息或是图片消息 1 已读
            }

            // The date is the local receipt time in milliseconds as text, not a time from the
            // server.
            m.setDate(String.valueOf(System.currentTimeMillis()));

            // Teacher messages are stored only if that teacher is already in the database; in both
            // branches a msgid that is already present is not inserted again.
            if (sendType == 1) {
                if (dbHelper.isHaveTeaId(sendId)) {
                    if (!(dbHelper.isHaveMsgId(msgId))) {
                        dbHelper.insertMessage2Table(m);
                    }
                }
            } else {
                if (!(dbHelper.isHaveMsgId(msgId))) {
                    dbHelper.insertMessage2Table(m);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**收到新消息，播放声音提醒*/
    private void playRingtone() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
        ringtone.play();
    }

    private void broadcastMessage(String message) {
        // setPackage below limits delivery of the "WEBSOCKET_ACTION" broadcast to receivers in
        // this app's package.
        extras.putString("message", message);
        broadcastIntent.putExtras(extras);
        broadcastIntent.setAction("WEBSOCKET_ACTION");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("test10","socket-onDestroy");
        if (null != networkReceiver) {
            unregisterReceiver(networkReceiver);
        }
        closeSocket(true);
        heartbeatTask.cancel();
        timer.cancel();
        heartbeatTimeout.cancel();
        resendUnsentMessages(); // 标记未成功发送的消息为需重发
    }

    /**将未发送成功的消息标记为需重发*/
    private void resendUnsentMessages() {
        // A null or empty list means nothing to flag.
        List<Message> messages = dbHelper.getAllMsgLists();
        if (null == messages) {
            return;
        }
        if (0 == messages.size()) {
            return;
        }

        for (Message msg : messages) {
            // Only pending messages (status 0) that are not already flagged are updated, so
            // repeated calls write nothing new.
            if (!msg.getIsResend() && msg.getStatus() == 0) {
                msg.setIsResend(true);
                dbHelper.updateMsgStatusOrResend(msg);
            }
        }
    }
}
