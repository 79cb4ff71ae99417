package com.elretra.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.elretra.manager.commonmodule.BaseApplication;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.websocket.SocketOptions;
import com.elretra.manager.commonmodule.websocket.WebSocketClient;
import com.elretra.manager.commonmodule.websocket.WebSocketListener;
import com.elretra.manager.loginmodule.LoginOutActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/** Teacher chat and address book, parent chat and address tab, over the stand-in's chat relay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowRingtoneManager.class, ShadowRingtoneManager.ShadowSilentRingtone.class})
public class ChatTest {

    // The services map is static, so it is emptied before each test as well as after.
    @Before
    public void noServicesYet() {
        services.clear();
    }

    /** The phone ends the app's services with its process; here the next test would get their timers and sockets. */
    @After
    public void stopServices() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        // The teacher module's socket is closed through its static disconnect, which the services
        // map does not reach.
        com.elretra.manager.teachermodule.service.WebSocketService.disconnect(true);
        services.clear();
    }

    /** The chat tab, opened after the address book: the recent chats (李老师's note that waited offline, with the badge), the parents by class and the teachers. */
    @Test
    public void teacherChatTabListsRecentParentsAndTeachers() {
        SchoolServer server = Harness.school();
        // The broadcast is sent before sign-in. Because it is sticky, it still reaches receivers
        // that screens register later.
        networkUp();
        Activity index = Harness.signInToIndex("teacher01");
        tab(index, "通讯录");
        Harness.find(index, "七年级1班");
        tab(index, "聊天");
        // waitFor, not Harness.await, so the services started by sign-in run while polling; the
        // offline fetch depends on them.
        waitFor(() -> server.last("/im/message/getofflineinfo.json"));
        assertEquals("2001", params(server, "/im/message/getofflineinfo.json").get("recid"));
        Harness.find(index, "下午教研会改到三点");
        // The tab title gains " ●" while an unread message waits.
        Harness.find(index, "聊天 ●");
        Harness.tap(index, "家长");
        Harness.tap(index, "1班");
        Harness.find(index, "张小明");
        Harness.tap(index, "老师");
        Harness.find(index, "L");
        assertNotNull(server.last("im/teacher_list"));
    }

    /** A text to 张小明's parents: the chat shows the history, then the text, which the relay keeps. */
    @Test
    public void teacherSendsTextToParents() {
        SchoolServer server = Harness.school();
        networkUp();
        Activity chat = openParentChat(Harness.signInToIndex("teacher01"));
        waitFor(() -> Harness.find(chat, "收到，谢谢王老师"));
        // The history is asked for with recid 4001, the chat of 张小明's parents.
        assertEquals("4001", params(server, "message/gethistory.json").get("recid"));
        ((EditText) chat.findViewById(R.id.imChatInput)).setText("请带好作业本");
        Harness.tap(chat, "发送");
        JsonObject sent = waitFor(() -> relayed(server, "请带好作业本"));
        // sendid 2001 is teacher01, the user id the gateway sign-in below uses. sid 4001 is the
        // chat the text was typed in.
        assertEquals(2001, sent.get("sendid").getAsInt());
        assertEquals(4001, sent.get("sid").getAsInt());
        Harness.find(chat, "请带好作业本");
    }

    @Test
    public void emptyTextShowsHintAndSendsNothing() {
        SchoolServer server = Harness.school();
        networkUp();
        Activity chat = openParentChat(Harness.signInToIndex("teacher01"));
        waitFor(() -> Harness.find(chat, "收到，谢谢王老师"));
        Harness.tap(chat, "发送");
        Harness.find(chat, "请输入内容");
        synchronized (server) {
            // Only the three seeded messages remain; an empty send adds no record.
            assertEquals(3, server.store().records("chat_messages").size());
        }
    }

    /** The relay refuses a text on an expired sign-in with error 403; the index opens the logout screen. */
    @Test
    public void socketError403OpensLogout() {
        SchoolServer server = Harness.school();
        networkUp();
        Activity index = Harness.signInToIndex("teacher01");
        Activity chat = openParentChat(index);
        waitFor(() -> Harness.find(chat, "收到，谢谢王老师"));
        server.expireTokens();
        ((EditText) chat.findViewById(R.id.imChatInput)).setText("请带好作业本");
        Harness.tap(chat, "发送");
        // The logout screen is started from the index, not from the chat screen.
        Intent next = waitFor(() -> shadowOf(index).getNextStartedActivity());
        assertEquals(LoginOutActivity.class.getName(), next.getComponent().getClassName());
    }

    /** 群发 → 老师群发: two teachers chosen, 确定 opens the group message screen with them; the text reaches each of them. */
    @Test
    public void teacherGroupSendPicksTeachers() {
        SchoolServer server = Harness.school();
        networkUp();
        Activity picker = openTeacherPicker(Harness.signInToIndex("teacher01"));
        Harness.tap(picker, "李老师");
        Harness.tap(picker, "赵志刚");
        Harness.find(picker, "已选2人");
        Harness.tap(picker, "确定");
        Activity message = Harness.start(Harness.nextStarted(picker));
        Harness.find(message, "李老师");
        Harness.find(message, "赵志刚");
        // the chosen count goes back to the picker
        Harness.tap(message, "已选择2人");
        // The chosen-count label leads back to the picker's own class.
        assertEquals(picker.getClass().getName(), Harness.nextStarted(message).getComponent().getClassName());
        ((EditText) message.findViewById(R.id.imChatInput)).setText("明早八点开会");
        Harness.tap(message, "发送");
        // One stored message per recipient. containsAll passes once both 2002 and 2003 have a
        // copy, whatever else is stored.
        waitFor(() -> {
            synchronized (server) {
                List<Integer> to = new ArrayList<>();
                for (JsonElement e : server.store().records("chat_messages")) {
                    if ("明早八点开会".equals(e.getAsJsonObject().get("data").getAsString())) {
                        to.add(e.getAsJsonObject().get("recid").getAsInt());
                    }
                }
                return to.containsAll(List.of(2002, 2003));
            }
        });
    }

    @Test
    public void teacherGroupSendWithNobodyChosenSaysSo() {
        Harness.school();
        networkUp();
        Activity picker = openTeacherPicker(Harness.signInToIndex("teacher01"));
        Harness.find(picker, "已选0人");
        Harness.tap(picker, "确定");
        assertEquals("请选择发送对象", ShadowToast.getTextOfLatestToast());
        // Nothing chosen means no screen is started.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /** The address book tab, opened after the chat tab: the parents of the teacher's classes, then the school's teachers; the chat tab keeps its recent list. */
    @Test
    public void teacherAddressBookListsClassParentsAndTeachers() {
        SchoolServer server = Harness.school();
        networkUp();
        Activity index = Harness.signInToIndex("teacher01");
        tab(index, "聊天");
        waitFor(() -> Harness.findIn(index.getWindow().getDecorView(), "下午教研会改到三点"));
        tab(index, "通讯录");
        Harness.tap(index, "七年级1班");
        Harness.find(index, "张小明");
        // The phone book sends class_id 2001 for 七年级1班, not the board's 701.
        assertEquals("2001", params(server, "3in1/phone_book/class_parent").get("class_id"));
        Harness.tap(index, "老师");
        Harness.find(index, "李老师");
        assertNotNull(server.last("3in1/phone_book/teacher"));
        // By now the chat tab's title carries the unread dot, so the dotted title is the one
        // tapped.
        tab(index, "聊天 ●");
        Harness.find(index, "下午教研会改到三点");
    }

    /** The parent's address tab: the child's teachers with what they teach and their phone. */
    @Test
    public void parentAddressTabListsChildTeachers() {
        Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Harness.tap(index, "通讯录");
        Harness.tap(index, "王老师");
        Harness.find(index, "(数学老师 班主任 )");
        Harness.find(index, "13800000001");
        Harness.tap(index, "打电话");
        assertEquals("tel:13800000001", Harness.nextStarted(index).getDataString());
    }

    /**
     * Two sides: parent01 in the app opens the chat with 王老师 from the 私信 tab; 王老师's side is the app's own
     * socket client, signed in through the gateway. The teacher's text shows on the parent's screen, and the
     * parent's answer reaches the teacher.
     */
    @Test
    public void teacherTextReachesParentScreen() throws Exception {
        SchoolServer server = Harness.school();
        Activity index = Harness.signInToIndex("parent01");
        Harness.tap(index, "私信");
        // The parent module's socket service must be created before the chat opens; waitFor runs
        // it.
        waitFor(() -> services.containsKey(com.elretra.manager.parentmodule.service.WebSocketService.class.getName()));
        Activity chat = Harness.open(index, "王老师");
        waitFor(() -> Harness.find(chat, "明天下午家长会，请准时参加"));
        // The teacher side sends only once the app holds a client id.
        waitFor(() -> !TextUtils.isEmpty(BaseApplication.getInstance().getClientId()));

        List<JSONObject> teacherGot = new ArrayList<>();
        WebSocketClient teacher = teacherSocket(server, teacherGot);
        // msgid is made unique per run with nanoTime.
        JSONObject text = new JSONObject().put("cmd", "message").put("data", "请带好作业本").put("type", "1")
                .put("rectype", 2).put("recid", "4001").put("is_group", 1).put("msgid", "t" + System.nanoTime()).put("voice_length", 0);
        teacher.send(text.toString());
        waitFor(() -> Harness.find(chat, "请带好作业本"));

        ((EditText) chat.findViewById(R.id.imChatInput)).setText("好的，谢谢老师");
        Harness.tap(chat, "发送");
        waitFor(() -> teacherGot.stream().anyMatch(m -> "好的，谢谢老师".equals(m.optString("data"))));
        JsonObject answer = relayed(server, "好的，谢谢老师");
        // sendid 3001 is parent01 and tid 2001 is the teacher; the teacher socket got the same
        // text just above.
        assertEquals(3001, answer.get("sendid").getAsInt());
        assertEquals(2001, answer.get("tid").getAsInt());
        // The socket is closed here so it does not outlive the test.
        teacher.disconnect();
    }

    // This does not wait. Callers wait for the request first, and it throws a NullPointerException
    // if none was recorded.
    private static Map<?, ?> params(SchoolServer server, String k12url) {
        return (Map<?, ?>) server.last(k12url).get("params");
    }

    /** From the chat tab's parent list: class 1班, then 张小明 (the chat with his parents). */
    private static Activity openParentChat(Activity index) {
        tab(index, "聊天");
        waitFor(() -> Harness.find(index, "1班"));
        Harness.tap(index, "家长");
        Harness.tap(index, "1班");
        return Harness.open(index, "张小明");
    }

    /** The chat tab's 群发 menu, then 老师群发. */
    private static Activity openTeacherPicker(Activity index) {
        tab(index, "聊天");
        waitFor(() -> Harness.find(index, "1班"));
        Harness.tap(index, "群发");
        // The menu's text view has no listener of its own, so this climbs to the ancestor row that
        // holds the click listener.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View row = Harness.findIn(menu.getContentView(), "老师群发");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        return Harness.start(Harness.nextStarted(index));
    }

    /** The message the relay kept with this text, or null. */
    private static JsonObject relayed(SchoolServer server, String data) {
        // A deep copy is returned so the caller can read it after the lock is released.
        synchronized (server) {
            for (JsonElement e : server.store().records("chat_messages")) {
                if (data.equals(e.getAsJsonObject().get("data").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }

    /** 王老师 signed in through the gateway as the app does, on the app's own socket client, logged in to the relay. */
    private static WebSocketClient teacherSocket(SchoolServer server, List<JSONObject> received) throws Exception {
        OkHttpClient http = new OkHttpClient();
        // Two steps, as in the app. The member login gives a token, and the identity login with
        // that token gives the school_token the relay login needs.
        JSONObject user = gateway(http, server, "cloud/member/login_rsa", null,
                new FormBody.Builder().add("username", "teacher01").add("password", "123456").build());
        JSONObject identity = gateway(http, server, "school/identity/login", user.getString("token"),
                new FormBody.Builder().add("type", "1").add("user_id", "2001").add("school_code", "sc1001").build());
        String token = identity.getString("school_token");
        WebSocketClient client = new WebSocketClient();
        // The relay address is the one in the signed-in app user's session.
        client.connect(SessionManager.getInstance().getPersonalInfo(RuntimeEnvironment.getApplication()).getIm_server(), new WebSocketListener() {
            @Override
            public void onOpen() {
                try {
                    client.send(new JSONObject().put("cmd", "login").put("uid", 2001).put("utype", 1).put("token", token)
                            .put("school_code", "sc1001").put("sid", 0).put("ptype", 0).toString());
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onMessage(String payload) {
                try {
                    received.add(new JSONObject(payload));
                } catch (JSONException e) {
                    // the heartbeat echo
                }
            }
        }, new SocketOptions());
        // This returns only after the relay has answered the login, so texts sent afterwards are
        // accepted.
        waitFor(() -> received.stream().anyMatch(m -> "login".equals(m.optString("cmd"))));
        return client;
    }

    private static JSONObject gateway(OkHttpClient http, SchoolServer server, String k12url, String token, FormBody form) throws Exception {
        Request.Builder request = new Request.Builder().url(server.baseUrl() + "gateway").post(form)
                .header("k12url", k12url).header("k12code", "cloud").header("k12av", "1.1");
        if (token != null) {
            request.header("k12token", token);
        }
        try (Response response = http.newCall(request.build()).execute()) {
            // The gateway wraps results; only the "data" object is returned. A body without it
            // throws.
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    /** The phone's sticky connectivity broadcast, which the host does not send: a receiver registered for it hears it at once. */
    private static void networkUp() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    // One instance per service class, keyed by class name, the way a phone keeps a single running
    // instance.
    private static final Map<String, Service> services = new HashMap<>();

    /**
     * Runs the services the app started, as the phone would (the host only records startService): an
     * IntentService handles its intent, another service is created or given the new start, and screens
     * that bind it get its binder.
     */
    private static void runServices() {
        Intent intent;
        // Drains every start recorded so far, including starts made by the services run in this
        // loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
                } else if (services.get(type.getName()) != null) {
                    // A repeat start goes to the existing instance. It passes startId 2, while the
                    // first start passed 1.
                    services.get(type.getName()).onStartCommand(intent, 0, 2);
                } else {
                    Service service = Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1).get();
                    services.put(type.getName(), service);
                    // Screens that bind the service get the binder of this same instance.
                    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Harness.await, with the started services run on the way. */
    private static <T> T waitFor(Supplier<T> condition) {
        // Services are run before each check, so starts made between polls are picked up.
        return Harness.await(() -> {
            runServices();
            return condition.get();
        });
    }

    /** Taps a tab of the index's TabLayout (its tab view handles the click itself, without a listener). */
    private static void tab(Activity index, String title) {
        View view = Harness.find(index, title);
        // Climbs from the title text to the clickable tab view.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
