/*
 * A bound and started Android service keeps one WebSocket connection to the instant-messaging
 * server. It turns incoming frames into stored chat rows, notifications, EventBus events and
 * package-scoped broadcasts. onCreate reads the server URL and builds the heartbeat task, and
 * onStartCommand registers a connectivity receiver that rebuilds the socket. The listener in
 * connect sends the login JSON on open, starts heartbeats only after the server's "login" reply,
 * and dispatches other frames by their "cmd" field. Outgoing chat messages get per-id timers
 * through addPendingMessage, settled either by a "sendStatus" reply or by a 30 s timeout.
 */
package com.elretra.manager.teachermodule.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.websocket.WebSocketClient;
import com.elretra.manager.commonmodule.websocket.WebSocketListener;
import com.elretra.manager.commonmodule.websocket.SocketOptions;
import com.elretra.manager.teachermodule.activity.SocketContactActivity;
import com.elretra.manager.teachermodule.activity.TeachIndexActivity;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.ChatUtils;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WebSocketService extends Service {
    /**
     * Options object passed unchanged to every connect call.
     */
    private SocketOptions socketOptions = new SocketOptions();
    /**
     * Static, so disconnect can reach it without an instance; null means no client object, connect
     * creates one lazily, and disconnect and the network receiver null it after closing so the
     * next connect builds a fresh one.
     */
    private static WebSocketClient webSocketClient;
    /**
     * Read only by onClose for close code 3; every disconnect call overwrites it, so
     * disconnect(false) from the watchdog or the network receiver clears an earlier manual close.
     */
    private static boolean manualClose;
    /**
     * Cleared once the server confirms login and set again on any close; while it is false the
     * network receiver only closes the client and does not call connect itself.
     */
    private boolean canReconnect = true;
    /**
     * Bundle and intent are reused for every broadcast, and each call overwrites the "message" key
     * before sending.
     */
    private Bundle extras = new Bundle();
    private Intent broadcastIntent = new Intent();
    private String imServer;//即时通讯服务器的url
    /**
     * A TimerTask can be scheduled only once on a Timer, which is why heartbeatScheduled guards
     * the schedule call in the login branch.
     */
    private Timer timer = new Timer();
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Re-read from preferences for each received message, so unread counting always uses the chat
     * open at that moment.
     */
    private String currentChatId;
    private boolean heartbeatScheduled=false;
    /**
     * Volatile because the Timer thread sets it while the watchdog and the listener clear it from
     * other callbacks.
     */
    private volatile boolean heartbeatAwaiting = false;

    /**
     * Heartbeat watchdog: started by a "1" ping when it is not already running and cancelled when the server echoes "1". If
     * 30 s pass with no echo, the connection is dropped and rebuilt; onTick is unused.
     */
    private CountDownTimer heartbeatTimeout = new CountDownTimer(30 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Clearing the flag first lets the next ping start a new watchdog; disconnect(false)
            // keeps automatic reconnection on close enabled before connect builds or reuses a
            // client.
            heartbeatAwaiting = false;
            disconnect(false);
            connect();
        }
    };

    /**
     * Maps a message id to its timeout timer; entries leave on a successful sendStatus, on
     * timeout, or through removePendingMessage.
     */
    private HashMap<String, SendTimeoutTimer> pendingMessages = new HashMap<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder whose getService hands out this instance, giving callers
        // direct access to sendMessage and the pending-message methods.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public WebSocketService getService() {
            return WebSocketService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once here, so connect keeps using this URL until the service is created again.
        imServer = SessionManager.getInstance().getPersonalInfo(getApplicationContext()).getIm_server();

        //心跳：发送 "1"，超时未收到回应则重新连接
        timer_task = new TimerTask() {
            @Override
            public void run() {
                // Each tick sends "1"; the watchdog runs from the first unanswered ping.
                sendMessage("1");
                // Example: the ping at 1 s starts the watchdog; if the "1" echo arrives, the flag
                // is cleared and the 21 s ping starts a new one; if no echo arrives, later pings
                // leave the running watchdog alone and it fires at 31 s.
                if (!heartbeatAwaiting) {
                    heartbeatAwaiting = true;
                    heartbeatTimeout.start();
                }
            }
        };
    }

    private BroadcastReceiver networkReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand can run many times, so the receiver is created and registered only on the
        // first call.
        if (networkReceiver == null) {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectMgr.getActiveNetworkInfo();
                    // With no usable network only a toast is shown and the client is left as it
                    // is.
                    if (activeNetwork == null || !activeNetwork.isAvailable()) {
                        Toast.makeText(getApplicationContext(), "网络已断开，请重新连接", Toast.LENGTH_SHORT).show();
                    } else {
                        // The current client is closed and dropped before any reconnect, so
                        // connect never reuses a socket from the previous network.
                        if (webSocketClient != null) {
                            webSocketClient.close();
                            webSocketClient = null;
                        }
                        if (canReconnect) {
                            disconnect(false);
                            connect();
                        }
                    }
                }
            };
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, networkFilter);
        }
        // The start mode is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called from the network receiver, the heartbeat watchdog and the close handler; any
     * exception while starting the connection is printed and swallowed.
     */
    private void connect() {
        try {
            if (webSocketClient == null) {
                webSocketClient = new WebSocketClient();
            }
            webSocketClient.connect(imServer, new WebSocketListener() {
                @Override
                public void onOpen() {//连接成功。

                    super.onOpen();
                    // Login is the first frame sent on open; heartbeats start only after the
                    // server answers it.
                    sendMessage(buildLoginJson());
                }

                @Override
                public void onMessage(String message) {
                    super.onMessage(message);
                    Logger.logMessage(message);
                    // A bare "1" frame is the heartbeat echo; every other frame is parsed as JSON,
                    // and parse or handler errors are printed and dropped.
                    if ("1".equals(message)) {
                        heartbeatTimeout.cancel();
                        heartbeatAwaiting = false;
                    } else {
                        try {
                            JSONObject json = new JSONObject(message);
                            String cmd = json.optString("cmd");
                            if ("fromMsg".equals(cmd)) {
                                // Only the notification depends on which activity is on top; the
                                // 202 event, storage and broadcast happen for every "fromMsg"
                                // frame.
                                if (!TeacherUtils.isActivityOnTop(WebSocketService.this, TeachIndexActivity.class.getName())
                                        && !TeacherUtils.isActivityOnTop(WebSocketService.this, SocketContactActivity.class.getName())) {
                                    //只有不在 聊天界面的情况下 才显示通知
                                    showNotification(json);
                                }
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_show", true);
                                EventBus.getDefault().post(new EventMessage(202, bundle));
                                saveReceivedMessage(json);
                                // The raw frame text is broadcast after the message has been
                                // written to storage.
                                broadcastMessage(message);
                            } else if ("login".equals(cmd)) {
                                // Once logged in, connectivity broadcasts no longer trigger a
                                // reconnect until the next close.
                                canReconnect = false;
                                if (!heartbeatScheduled) {
                                    // The first ping goes out after 1 s, then every 20 s; the flag
                                    // keeps a second login reply on this instance from scheduling
                                    // the same task again.
                                    timer.schedule(timer_task, 1000, 20000);
                                    heartbeatScheduled = true;
                                }
                                String client_id = json.optString("client_id");
                                // The server-assigned client id is kept in preferences under
                                // "client_id".
                                PrefsHelper.putString(WebSocketService.this, "client_id", client_id);
                            } else if ("sendStatus".equals(cmd)) {
                                String msgid = json.optString("msgid");
                                int status = json.optInt("status");
                                // Only status 1 is handled; any other status leaves the timer
                                // running, so that message will later time out and be marked for
                                // resend.
                                if (status == 1) {
                                    // The timer may already be gone after a timeout or if the id
                                    // was never added; the stored flags and events are updated
                                    // either way.
                                    if (pendingMessages.get(msgid) != null) {
                                        pendingMessages.get(msgid).cancel();
                                        pendingMessages.remove(msgid);
                                    }
                                    ChatUtils.setMsgSendSuccess(WebSocketService.this, msgid, 1);
                                    ChatUtils.setMsgResend(WebSocketService.this, msgid, 0);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("msg_id", msgid);
                                    bundle.putBoolean("is_success", true);
                                    EventBus.getDefault().post(new EventMessage(700001, bundle));
                                    broadcastMessage(message);
                                }
                            } else if ("error".equals(cmd)) {
                                int code = json.optInt("code");
                                // Only code 403 is forwarded, as a bare Integer on EventBus; other
                                // error codes are ignored.
                                if (code == 403) {
                                    EventBus.getDefault().post(Integer.valueOf(403));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onClose(int errorCode, String message) {
                    super.onClose(errorCode, message);
                    // Any close re-enables reconnection from the network receiver.
                    canReconnect = true;
                    switch (errorCode) {
                        // Only close code 3 reconnects here, and only when the last disconnect
                        // call was not manual; other codes wait for a connectivity broadcast or
                        // the watchdog.
                        case 3:
                            if (!manualClose) {
                                connect();
                            }
                            break;
                    }
                }
            }, socketOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //即时存储发送过来的消息
    private void saveReceivedMessage(JSONObject json) {
        // The chat currently open is skipped when counting unread messages.
        currentChatId = PrefsHelper.getString(this, "chat_id", "");
        try {
            int send_type = json.optInt("sendtype");
            String send_id = json.optString("sendid");
            //统计消息数量
            if (send_type == 1) {//老师发过来的消息
                if (!ChatUtils.hasConversation(this, send_id)) {//消息列表不存在
                    if (!currentChatId.equals(send_id)) {//不是当前正在聊天的人发过来的消息，则新增一条数据
                        // Example: sendtype 1 from sender "7" with no conversation and chat "5"
                        // open adds a conversation for "7"; had "7" been open, nothing is added.
                        ChatUtils.addConversation(this, send_id, send_type, 1, System.currentTimeMillis() + "");
                    }
                } else {
                    if (!currentChatId.equals(send_id)) {//不是当前聊天界面收到的消息，更新消息
                        // Example: an existing conversation with 2 unread becomes "3" with the
                        // current time as its timestamp.
                        ChatUtils.updateConversation(this, send_id, (ChatUtils.getUnreadCount(this, send_id) + 1) + "", System.currentTimeMillis() + "");
                    }
                }
            } else if (send_type == 2) {//家长发过来的消息
                // Parent messages are keyed by the student id in "sid", not by the sender id.
                String student_id = json.optString("sid");
                if (!ChatUtils.hasConversation(this, student_id)) {//消息列表不存在
                    if (!currentChatId.equals(student_id)) {//不是当前正在聊天的人发过来的消息，则新增一条数据
                        // The conversation type is 2 when a type-2 message for this student is
                        // already stored, otherwise 3.
                        if (ChatUtils.hasMessageOfType(this, student_id, 2 + "")) {//列表里边存在这个人的消息了
                            ChatUtils.addConversation(this, student_id, send_type, 1, System.currentTimeMillis() + "");
                        } else {//不存在这个家长的消息
                            ChatUtils.addConversation(this, student_id, 3, 1, System.currentTimeMillis() + "");
                        }
                    }
                } else {
                    if (!currentChatId.equals(student_id)) {//不是当前聊天界面收到的消息，更新消息
                        ChatUtils.updateConversation(this, student_id, (ChatUtils.getUnreadCount(this, student_id) + 1) + "", System.currentTimeMillis() + "");
                    }
                }
            }
            // Being outside the branches, the message row is saved for every sendtype, including
            // messages for the open chat.
            SocketMsgModel bean = new SocketMsgModel();
            bean.setIs_frome_me(false);
            bean.setIs_group(json.optInt("is_group"));
            bean.setMsg_id(json.optString("msgid"));
            bean.setIs_resend(0);
            bean.setMsg_send_success(1);
            bean.setMsg_created(System.currentTimeMillis() + "");
            bean.setParent_type(json.optInt("ptype"));
            bean.setSend_id(send_id);
            bean.setStudent_id(json.optString("sid"));
            bean.setMsg_type(json.optInt("type"));
            bean.setContent(json.optString("data"));
            bean.setSend_type(send_type);
            bean.setVoice_length(json.optInt("voice_length"));
            // The receiver is always the logged-in user.
            bean.setReceive_id(TeacherUtils.getUserInfo(this).getUser_id() + "");
            if (send_type == 2 || send_type == 3) {
                // other_id holds "sid" as an int for send types 2 and 3 only.
                bean.setOther_id(json.optInt("sid"));
            }
            bean.setIsPlay(false);
            bean.setIs_read(false);
            ChatUtils.saveMessage(this, bean);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private TimerTask timer_task;

    private String buildLoginJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "login");
            json.put("ptype", 0);
            json.put("school_code", TeacherUtils.getUserInfo(this).getSchool_code());
            json.put("sid", 0);
            json.put("uid", TeacherUtils.getUserInfo(this).getUser_id());
            json.put("utype", 1);
            json.put("token", TeacherUtils.getUserInfo(this).getSchool_token());
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            json.put("client_version", String.valueOf(versionCode));
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A local address is sent only while Wi-Fi is disabled; if getLocalIpAddress returns
            // null, JSONObject.put removes the "loginip" key instead of storing null.
            if (!wifiManager.isWifiEnabled()) {
                json.put("loginip", getLocalIpAddress());
            } else {
                json.put("loginip", "");
            }
            json.put("equipment_type", 2);
            json.put("system_type", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            // On an exception the fields put so far are still sent.
            e.printStackTrace();
        }
        // The string is taken before removing the token, so the frame sent keeps the token while
        // only the logged copy lacks it.
        String login_info = json.toString();
        //日志中不输出 token
        json.remove("token");
        Logger.logMessage("login_info = " + json.toString());
        return login_info;
    }

    /**
     * 获取本地IP地址
     */
    public String getLocalIpAddress() {
        // Returns the first address, IPv4 or IPv6, that is neither loopback nor link-local, in
        // interface enumeration order; returns null if none exists or enumeration fails.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    //关闭当前连接；manualClose 为 true 时连接关闭后不自动重连
    public static void disconnect(boolean manualClose) {
        // The flag is stored before the check, so it applies to the next close even when nothing
        // is connected now.
        WebSocketService.manualClose = manualClose;
        // A client that exists but is not connected is kept for connect to reuse.
        if (webSocketClient != null && webSocketClient.isConnected()) {
            webSocketClient.close();
            webSocketClient = null;
        }
    }

    private void broadcastMessage(String message) {
        extras.putString("message", message);
        broadcastIntent.putExtras(extras);
        // Restricting the broadcast to this package keeps other apps from receiving message text.
        broadcastIntent.setAction("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION");
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }

    public void sendMessage(String message) {
        Logger.logMessage("send msg = " + message);
        // With no client or no connection the message is dropped without a queue; heartbeat pings
        // are dropped the same way, yet the watchdog still starts.
        if (webSocketClient != null) {
            try {
                if (webSocketClient.isConnected()) {
                    webSocketClient.send(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addPendingMessage(String message_id) {
        if (TextUtils.isEmpty(message_id)) {
            return;
        }
        // 30 s timeout; the 300 ms tick interval has no effect because onTick is empty.
        SendTimeoutTimer timer = new SendTimeoutTimer(30 * 1000, 300, message_id);
        timer.start();
        // Adding the same id again replaces the map entry and cancels the older timer.
        SendTimeoutTimer old = pendingMessages.put(message_id, timer);
        if (old != null) {
            old.cancel();
        }
    }

    public void removePendingMessage(String message_id) {
        if (TextUtils.isEmpty(message_id)) {
            return;
        }
        try {
            if (pendingMessages != null && pendingMessages.size() > 0) {
                // Cancelling before removal means no timeout event is posted for this id.
                pendingMessages.get(message_id).cancel();
                pendingMessages.remove(message_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(JSONObject json) {
        try {
            // sendtype 2 looks up a parent name by "sid", sendtype 1 a teacher name by "sendid";
            // other values leave role and name empty.
            int type = json.optInt("sendtype");
            String msg_type = json.optString("type");
            String body = json.optString("data");
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final Notification.Builder builder = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(ResourceIds.DrawableRes2.ic_launcher);
            // This second call replaces the icon set in the builder chain.
            builder.setSmallIcon(ResourceIds.DrawableRes2.launcher_small);
            // Android 8.0 and later require a channel, so the same channel id is created on each
            // call before it is assigned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("私信", "我的通知", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId("私信");
            }
            String role = "";
            String name = "";
            Intent intent = new Intent(WebSocketService.this, TeachIndexActivity.class);
            if (type == 2) {//家长发给老师并且老师不是直接跟这个家长聊天的消息
                role = "家长";
                name = ChatUtils.getParentName(this, json.optString("sid"));
            } else if (type == 1) {//老师发给老师并且老师不是直接跟这个老师聊天的消息
                role = "老师";
                name = ChatUtils.getTeacherName(this, json.optString("sendid"));
            }
            //自定义内容
            if ("2".equals(msg_type)) {
                body = "[图片]";
            } else if ("3".equals(msg_type)) {
                body = "[语音]";
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The fixed request code 2 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification = builder.setContentIntent(pIntent)
                    .setContentTitle("K12智慧教育平台")
                    .setContentText(name + role + ":" + body)
                    .build();
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // The same notification id is used each time, so a new message replaces the previous
            // notification instead of stacking.
            notificationManager.notify(ResourceIds.StringRes.app_name, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering mirrors the single registration in onStartCommand; the timers are
        // cancelled so no ping or watchdog runs after destruction.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (timer_task != null) {
            timer_task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (heartbeatTimeout != null) {
            heartbeatTimeout.cancel();
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        super.onDestroy();
    }

    /**
     * One-shot timeout for a single outgoing message id, owned by pendingMessages until it fires
     * or is cancelled.
     */
    private class SendTimeoutTimer extends CountDownTimer {
        private String msgId;

        public SendTimeoutTimer(long millisInFuture, long countDownInterval, String msgId) {
            super(millisInFuture, countDownInterval);
            this.msgId = msgId;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Example: addPendingMessage("m1") at 0 s with no status-1 reply by 30 s removes the
            // entry, marks "m1" for resend and unsent, and posts 700001 with is_success false.
            pendingMessages.remove(msgId);
            ChatUtils.setMsgResend(WebSocketService.this, msgId, 1);
            ChatUtils.setMsgSendSuccess(WebSocketService.this, msgId, 0);
            Bundle bundle = new Bundle();
            bundle.putString("msg_id", msgId);
            bundle.putBoolean("is_success", false);
            EventBus.getDefault().post(new EventMessage(700001, bundle));
        }
    }
}
