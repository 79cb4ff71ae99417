/*
 * Runs a one-to-one or group chat screen that shows history, receives live messages and sends
 * text, image and voice messages. Incoming messages arrive as broadcasts from a bound
 * WebSocketService and are parsed by handleSocketMessage; outgoing ones are added to the list and
 * local database first, registered as pending with the service, then sent as JSON through the
 * service. Send results come back as EventBus events that flip each message's success or resend
 * flags. Images and voice files are uploaded first, and only the returned URL is sent. History
 * pages from the server by an offset and falls back to the local database when the server gives
 * nothing.
 */
package com.elretra.manager.teachermodule.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.adapter.MessageAdapter;
import com.elretra.manager.teachermodule.audio.AudioPlayer;
import com.elretra.manager.teachermodule.response.ImMessage;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.service.WebSocketService;
import com.elretra.manager.teachermodule.utils.ChatUtils;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.ActionSheet;
import cn.k12cloud.k12photopicker.PhotoPicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SocketContactActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, ActionSheet.ActionSheetListener {

    IconTextView backButton;
    MarqueeTextView titleText;
    IconTextView rightButton;
    MaterialRefreshLayout refreshLayout;
    ListView chatList;
    IconTextView audioButton;
    IconTextView imageButton;
    IconTextView telButton;
    TextView sendButton;
    EditText chatInput;
    ImageButton hideVoiceButton;
    RelativeLayout voiceLayout;
    ImageButton voiceButton;
    TextView voiceHintText;
    TextView voiceTimeText;
    RelativeLayout rootLayout;

    /**
     * Chat kind from the launching intent: 1 is a teacher chat and 2 or 3 are group chats. It
     * selects the title, the phone button, the local query and the is_group values used below.
     */
    private int chatType;
    private int isGroup;
    /**
     * userId and schoolCode come from the logged-in user; the other* fields describe the chat
     * partner and are copied onto received and history messages for display.
     */
    private String userId, schoolCode, otherId, otherName, otherSex, otherAvatar;
    /**
     * Filled only for chat types other than 1. Indexes line up with parentNames, because
     * onOtherButtonClick dials phoneNumbers at the index picked from the parentNames-based sheet.
     */
    private List<String> phoneNumbers;
    private List<String> parentNames;
    private String[] phoneArray;

    /**
     * Single in-memory list shared by the adapter, the socket handler, both history loaders, the
     * send paths and the EventBus handler; index 0 is the oldest message shown.
     */
    private List<SocketMsgModel> messages = new ArrayList<>();
    private MessageAdapter msgAdapter;
    /**
     * Maps a message id to the image path or URL waiting to be uploaded; uploadImages walks this
     * map.
     */
    private Map<String, String> filePaths = new HashMap<>();

    private String inputText;
    /**
     * Server paging cursor, starting at "0"; each server reply replaces it, and the value "-1"
     * makes the refresh handler stop asking the server.
     */
    private String offset = "0";
    /**
     * Set to -1 once a local query returns fewer than 10 rows, which ends local paging in the
     * refresh handler.
     */
    private int noMoreData = 0;//是否没有数据了

    /**
     * True until the first server history call finishes; only then do failure and no-data answers
     * fall back to the local database.
     */
    private boolean firstRequest = true;
    /**
     * Stays true until the phone sheet is first opened, so the student name is prefixed to the
     * parent names only once.
     */
    private boolean phoneListPending = true;
    /**
     * Position of the voice message being resent; sendTypedMessage reads its stored length when
     * resending a voice message.
     */
    private int pendingVoicePos = -1;

    /**
     * Length in seconds of the last recording, or -1011 when the file was empty; new messages and
     * voice sends copy it.
     */
    private int voiceLength = 0;
    float sensorValue;
    SensorManager sensorManager = null;
    Sensor proximitySensor = null;
    //是否从服务器加载历史记录
    private boolean hasMore = true;
    private Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private boolean hideKeyboardOnTouch = true;
    private PowerManager.WakeLock wakeLock;
    /**
     * Null until onServiceConnected runs, so every send and pending-message call depends on the
     * binding from initData having completed.
     */
    protected WebSocketService socketService;
    private boolean firstLocalLoad = true;
    /**
     * The binder is cast to WebSocketService.LocalBinder, so this only works for the in-process
     * service bound in initData.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            socketService = ((WebSocketService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Receives socket text broadcast under the websocket action registered in initData; null
     * extras or a null or empty "message" are dropped before parsing.
     */
    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION".equals(intent.getAction())) {
                Bundle bund = intent.getExtras();
                if (bund != null) {
                    String msg = bund.getString("message");
                    if ((msg == null) || ("".equals(msg))) {
                        return;

                    }
                    Logger.logMessage("BaseCommuncationActivity onReceive = " + msg);
                    handleSocketMessage(msg);
                }
            }
        }
    };

    /**
     * Stops any playing voice message whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        //停止播放
        AudioPlayer.getInstance().stop();
    }

    /**
     * Builds the name from the first 15 characters of Time.toString(), the compact date and time
     * stamp, so recordings started within the same second share a name.
     */
    public String buildVoiceFileName(String prefix) {
        Time time = new Time();
        time.setToNow();
        String filename = prefix + time.toString().substring(0, 15) + ".mp3";
        return filename;
    }

    //获取存在路径
    public String getVoiceFilePath() {
        // Full path of a new recording: the voice directory from StorageDirs, a slash, and a name
        // with the given prefix.
        return StorageDirs.getInstance().getVoiceDir() + "/" + buildVoiceFileName("k12_2b");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_socket_contact;//将自己的布局设置成基类的layout
    }

    /**
     * Hides the keyboard only when some view holds focus, since the window token is taken from the
     * focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree from the given root and attaches a keyboard-hiding touch listener to
     * each view that is not a TextView; EditText extends TextView, so text views keep their normal
     * touch behaviour.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) && !(view instanceof TextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(SocketContactActivity.this);
                    // Returning false leaves the touch unconsumed, so clicks and scrolls on the
                    // view still work.
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recurses into each child so nested containers also get the listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Binds the layout views by id and routes the clicks of the back, send, audio, image, phone
     * and hide-voice buttons to onClick.
     */
    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
        refreshLayout = (MaterialRefreshLayout) findView(R.id.im_refresh);
        chatList = (ListView) findView(R.id.lvChatMsg);
        audioButton = (IconTextView) findView(R.id.imAudio);
        imageButton = (IconTextView) findView(R.id.imImage);
        telButton = (IconTextView) findView(R.id.imTel);
        sendButton = (TextView) findView(R.id.chat_send_btn);
        chatInput = (EditText) findView(R.id.imChatInput);
        hideVoiceButton = (ImageButton) findView(R.id.btnHideVoice);
        voiceLayout = (RelativeLayout) findView(R.id.im_voice);
        voiceButton = (ImageButton) findView(R.id.voice_btn);
        voiceHintText = (TextView) findView(R.id.voice_msg);
        voiceTimeText = (TextView) findView(R.id.voice_time);
        rootLayout = (RelativeLayout) findView(R.id.rootView);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        telButton.setOnClickListener(this);
        hideVoiceButton.setOnClickListener(this);
    }

    /**
     * Marks the contact as read with the current time and clears the stored "chat_id" before
     * leaving, the same steps as the top-bar back button.
     */
    @Override
    public void onBackPressed() {
        //修改联系人列表的显示
        ChatUtils.updateContactTime(this, otherId, "0", String.valueOf(System.currentTimeMillis()));
        PrefsHelper.putString(this, "chat_id", "");
        super.onBackPressed();
    }

    /**
     * Binds the socket service, registers the broadcast receiver and EventBus, and reads the chat
     * partner from the intent. It then sets up paging, schedules the first refresh, and prepares
     * the wake lock, proximity sensor and record button. onDestroy undoes the service binding, the
     * receiver and the EventBus registration.
     */
    @Override
    public void initData() {
        bindService(new Intent(this, WebSocketService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION");
        registerReceiver(socketReceiver, filter);

        // Asks for the microphone permission with request code 101 when it is missing; the audio
        // button checks it again before showing the voice panel.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.RECORD_AUDIO}, 101);
        }
        //register event bus
        EventBus.getDefault().register(this);

        // Resizing for the keyboard keeps the input row visible; turning off hideKeyboardOnTouch
        // makes dispatchTouchEvent pass touches straight through, leaving setupUI's listeners to
        // hide the keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setHideKeyboardOnTouch(false);

        // 点击消失软键盘
        setupUI(rootLayout);

        Intent intent = getIntent();
        userId = String.valueOf(TeacherUtils.getUserInfo(this).getUser_id());
        schoolCode = TeacherUtils.getUserInfo(this).getSchool_code();
        otherId = intent.getStringExtra("otherId");
        chatType = intent.getIntExtra("type", -1);
        // Stores the open chat's id under "chat_id"; the back paths reset it to an empty string.
        PrefsHelper.putString(this, "chat_id", otherId);
        // Chat types 2 and 3 are sent to the server as groups (isGroup 1) in history requests;
        // every other type is 0.
        if (chatType == 2 || chatType == 3) {
            isGroup = 1;
        } else {
            isGroup = 0;
        }
        otherName = intent.getStringExtra("name");
        otherSex = intent.getStringExtra("sex");
        otherAvatar = intent.getStringExtra("avatar");
        // Teacher chats hide the phone button, and parent data is loaded only for the other types,
        // so phoneNumbers and parentNames stay null for type 1.
        if (chatType == 1) {
            telButton.setVisibility(View.GONE);
            telButton.setClickable(false);
            titleText.setText(otherName + "老师");
        } else {
            telButton.setVisibility(View.VISIBLE);
            telButton.setClickable(true);
            // 获取家长称呼和家长电话
            parentNames = ChatUtils.getParentNames(this, otherId, 1);
            phoneNumbers = ChatUtils.getParentPhones(this, otherId);
            titleText.setText(otherName + "的家长们");
        }
        //设置主题
        setTheme(R.style.ActionSheetStyleIOS7);
        setupRefresh();
        // The 500 ms delay lets the layout finish before autoRefresh fires the refresh listener,
        // which loads the first page of history.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-dim wake lock keeps the screen on while recording; VoiceTouchListener acquires
        // it and finishRecording releases it.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getName());//创建一个保持屏幕变暗常亮的wakeLock
        //初始化
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        //录音
        voiceButton.setOnTouchListener(new VoiceTouchListener());

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

    }

    /**
     * Parses one socket JSON text and acts on its "cmd". "fromMsg" appends a message that belongs
     * to this chat, and "sendStatus" with status 1 makes sure the contact exists. Any parse or
     * runtime error is caught and printed, so a bad message never reaches the list.
     */
    protected void handleSocketMessage(String msg) {

        try {

            JSONObject json = new JSONObject(msg);

            // A missing "cmd" gives an empty string, which matches no case and is ignored.
            String cmd = json.optString("cmd");
            switch (cmd) {
                case "fromMsg":
                    SocketMsgModel newMessage = null;
                    String msgID = json.optString("msgid");
                    int sendType = json.optInt("sendtype");
                    String sendId = json.optString("sendid");
                    String sid = json.optString("sid");
                    // With sendtype 1 the message belongs here when sendid equals otherId; any
                    // other sendtype is matched on the student id "sid" instead. Example: sendtype
                    // 2 with sid "42" is shown only when otherId is "42".
                    if (sendType == 1) {
                        if (otherId.equals(sendId)) {
                            newMessage = new SocketMsgModel();
                            newMessage.setContent(json.optString("data"));
                            newMessage.setIs_frome_me(false);
                            newMessage.setIs_group(json.optInt("is_group"));
                            newMessage.setMsg_id(msgID);
                            newMessage.setIs_resend(0);//未重发
                            newMessage.setMsg_send_success(1);//接受成功
                            newMessage.setMsg_created(String.valueOf(System.currentTimeMillis()));
                            newMessage.setParent_type(json.optInt("ptype"));
                            newMessage.setSend_id(sendId);
                            newMessage.setStudent_id(json.optString("sid"));
                            newMessage.setMsg_type(json.optInt("type"));
                            newMessage.setSend_type(sendType);
                            newMessage.setReceive_id(String.valueOf(TeacherUtils.getUserInfo(this).getUser_id()));
                            newMessage.setSex(otherSex);
                            newMessage.setName(otherName);
                            newMessage.setAvatar(otherAvatar);
                            newMessage.setProgress(100);
                            newMessage.setVoice_length(json.optInt("voice_length"));
                            newMessage.setIs_read(false);
                        }
                    } else {

                        // Builds the same model as the branch above, plus other_id taken from
                        // "sid".
                        if (otherId.equals(sid)) {
                            //那么这条信息就是他的 去对应的窗口显示
                            newMessage = new SocketMsgModel();
                            newMessage.setContent(json.optString("data"));
                            newMessage.setIs_frome_me(false);
                            newMessage.setIs_group(json.optInt("is_group"));
                            newMessage.setMsg_id(msgID);
                            newMessage.setIs_resend(0);//未重发
                            newMessage.setMsg_send_success(1);//接受成功
                            newMessage.setMsg_created(String.valueOf(System.currentTimeMillis()));
                            newMessage.setParent_type(json.optInt("ptype"));
                            newMessage.setSend_id(sendId);
                            newMessage.setStudent_id(json.optString("sid"));
                            newMessage.setMsg_type(json.optInt("type"));
                            newMessage.setSend_type(sendType);
                            newMessage.setReceive_id(String.valueOf(TeacherUtils.getUserInfo(this).getUser_id()));
                            newMessage.setOther_id(json.optInt("sid"));
                            newMessage.setSex(otherSex);
                            newMessage.setName(otherName);
                            newMessage.setAvatar(otherAvatar);
                            newMessage.setProgress(100);
                            newMessage.setVoice_length(json.optInt("voice_length"));
                            newMessage.setIs_read(false);
                        }
                    }
                    // Messages for other chats leave newMessage null and are dropped here.
                    // Otherwise the list scrolls to the end and the contact is created if this is
                    // the first exchange.
                    if (newMessage != null) {
                        messages.add(newMessage);
                        refreshMessageList(messages.size());
                        if (!ChatUtils.hasContact(this, otherId)) {
                            ChatUtils.addContact(this, otherId, chatType, 0, String.valueOf(System.currentTimeMillis()));
                        }
                    }
                    break;
                // Only the status value is used; the msgid is read and discarded, and the
                // per-message flags are updated by receiveEventBus instead.
                case "sendStatus":
                    try {
                        json.optString("msgid");
                        int status = json.optInt("status");
                        if (status == 1) {
                            // 发送成功了我就换一下时间显示
                            if (!ChatUtils.hasContact(this, otherId)) {
                                ChatUtils.addContact(this, otherId, chatType, 0, String.valueOf(System.currentTimeMillis()));
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reacts only while a voice message is playing: playback is stopped, then the speaker is
     * chosen. A reading equal to the sensor's maximum range (nothing near) selects the
     * loudspeaker, and any smaller reading selects speaker mode false.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorValue = event.values[0];
        AudioPlayer player = AudioPlayer.getInstance();
        if (player.isPlaying()) {
            player.stop();
            if (sensorValue == proximitySensor.getMaximumRange()) {
                player.setSpeakerMode(true);
            } else {
                player.setSpeakerMode(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Adds the input watcher and configures pull-to-refresh for older messages only, with
     * load-more off. Each refresh takes one of three paths: server paging while hasMore holds, a
     * "no more data" notice once local paging has ended, or a local query older than the first
     * shown message.
     */
    private void setupRefresh() {
        chatInput.addTextChangedListener(inputWatcher);
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // While hasMore holds, an offset of "-1" means the server has no more pages, so
                // the refresh just shows a notice and ends after 500 ms.
                if (hasMore) {
                    //看一下还有没有下一页
                    if (offset.equals("-1")) {
                        SnackbarUtils.showShortSnackbar(refreshLayout, "没有数据可加载");
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                            }
                        }, 500);
                    } else {
                        loadHistory(offset);
                    }
                } else if (noMoreData == -1) {
                    SnackbarUtils.showShortSnackbar(refreshLayout, "没有数据可加载");
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                        }
                    }, 500);
                } else {
                    // Local paging uses the created time of the oldest shown message as the
                    // cursor; with an empty list nothing loads and the refresh spinner is not
                    // finished here.
                    if (messages.size() > 0)
                        loadLocalHistory(messages.get(0).getMsg_created());
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                super.onRefreshLoadMore(materialRefreshLayout);
            }
        });
    }


    /**
     * Requests one page of server history for this chat and prepends it. The request sends
     * this.offset, the same field the one caller passes in. Success stores each message locally;
     * failure or no data on the first request switches to local history, and onAfter always clears
     * firstRequest and ends the spinner.
     */
    private void loadHistory(final String offset) {
        HttpRequests.createApiRequest(this, "/message/gethistory.json")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("is_group", String.valueOf(isGroup))
                .addParams("recid", otherId)
                .addParams("school_code", schoolCode)
                .addParams("sendid", String.valueOf(TeacherUtils.getUserInfo(this).getUser_id()))
                .addParams("token", TeacherUtils.getUserInfo(this).getSchool_token())
                .addParams("offset", this.offset)
                .addParams("uid", "" + TeacherUtils.getUserInfo(this).getUser_id())
                .build()
                .execute(new BaseHttpCallback<BaseModel<ImMessage>>() {

                    @Override
                    public void onSuccess(BaseModel<ImMessage> model) {
                        handleHistory(model);
                    }

                    @Override
                    public void onFail(final ws_ret ws_ret) {
                        if (firstRequest) {
                            hasMore = false;
                            loadLocalHistory(String.valueOf(System.currentTimeMillis()));
                        }
                    }

                    // Takes the new offset from the reply, then converts each item. Inserting at
                    // index 0 reverses the reply's order before the batch is prepended, so with a
                    // reply of A, B, C the screen shows C, B, A above the existing messages.
                    public void handleHistory(final BaseModel<ImMessage> model) {
                        SocketContactActivity.this.offset = model.getData().getOffset();
                        SocketMsgModel msgModel;
                        final List<SocketMsgModel> messages = new ArrayList<>();
                        ImMessage.ListBean item;
                        for (int i = 0; i < model.getData().getList().size(); i++) {
                            item = model.getData().getList().get(i);
                            msgModel = new SocketMsgModel();
                            msgModel.setContent(item.getData());
                            msgModel.setIs_group(isGroup);
                            msgModel.setMsg_id(item.getMsgid());
                            msgModel.setIs_resend(0);
                            msgModel.setMsg_send_success(1);
                            msgModel.setMsg_created(item.getCreated());
                            msgModel.setParent_type(item.getPtype());
                            msgModel.setMsg_type(item.getType());
                            int voice_length = 0;
                            // An empty voice length string becomes 0; a non-numeric value would
                            // throw here.
                            if (!item.getVoice_length().isEmpty()) {
                                voice_length = Integer.valueOf(item.getVoice_length());
                            }
                            msgModel.setVoice_length(voice_length);
                            msgModel.setProgress(100);
                            msgModel.setIsPlay(false);
                            msgModel.setIs_read(true);
                            msgModel.setSex(otherSex);
                            msgModel.setName(otherName);
                            msgModel.setAvatar(otherAvatar);
                            // Items whose sendid equals the current user are shown as sent by this
                            // user; other_id is the user id for those, and for received items it
                            // is set only in chat type 2.
                            if (item.getSendid().equals(userId)) {
                                msgModel.setIs_frome_me(true);
                                msgModel.setSend_id(userId);//发送者是当前用户
                                msgModel.setReceive_id(otherId);
                                msgModel.setStudent_id(otherId);
                                msgModel.setOther_id(Integer.parseInt(userId));
                            } else {
                                msgModel.setIs_frome_me(false);
                                msgModel.setSend_id(item.getSendid());
                                msgModel.setReceive_id(userId);
                                msgModel.setStudent_id(otherId);
                                if (chatType == 2) {
                                    msgModel.setOther_id(Integer.parseInt(otherId));
                                }
                            }
                            messages.add(0, msgModel);
                            //插入
                            ChatUtils.insertMessage(SocketContactActivity.this, msgModel);
                        }
                        // Prepends the whole batch and scrolls to the new size, which keeps the
                        // list at the bottom on the first page.
                        SocketContactActivity.this.messages.addAll(0, messages);
                        refreshMessageList(SocketContactActivity.this.messages.size());
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        super.onNoData(ws_ret);
                        // Later no-data answers keep hasMore true and only show a notice; only the
                        // first one switches to the local database.
                        if (firstRequest) {
                            hasMore = false;
                            loadLocalHistory(String.valueOf(System.currentTimeMillis()));
                        } else {
                            SnackbarUtils.showShortSnackbar(refreshLayout, "没有数据可加载");
                        }
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Runs after every outcome, so a failure on any request after the first no
                        // longer falls back to local history.
                        firstRequest = false;
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                            }
                        }, 500);
                    }
                });
    }

    /**
     * Loads locally stored messages older than the given time cursor, choosing the query by chat
     * type, and prepends them. The parameter shadows the server offset field.
     */
    private void loadLocalHistory(String offset) {
        List<SocketMsgModel> messages = null;
        if (chatType == 2) {
            messages = ChatUtils.queryParentMessages(this, userId, otherId, offset);
        } else if (chatType == 1) {
            messages = ChatUtils.queryTeacherMessages(this, userId, otherId, offset);
        } else if (chatType == 3) {
            messages = ChatUtils.queryClassMessages(this, userId, otherId, offset);
        }
        if (messages != null) {
            if (messages.size() > 0) {
                this.messages.addAll(0, messages);
            }
        }
        // Any local load ends server paging for this screen; a batch below 10 rows also ends local
        // paging.
        hasMore = false;
        if (messages.size() < 10) {
            noMoreData = -1;
        }
        // The first local load scrolls to the bottom (the full size) like a first page, while
        // later loads scroll to position 0 so the older batch appears at the top.
        if (firstLocalLoad) {
            firstLocalLoad = false;
            refreshMessageList(this.messages.size());
        } else {
            refreshMessageList(0);
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Sends a text message over the socket. A new message is first built, appended, stored locally
     * and marked pending in the service. A resend only resets the existing message's success and
     * resend flags in memory and in the database. Errors, including a null socketService before
     * binding, are caught and printed.
     */
    private void sendTextMessage(String inputText, String msgId, boolean isResend) {
        //构造消息发送
        Logger.logMessage("msgid = " + msgId);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", TeacherUtils.getClientId(this));
            jsonObject.put("data", inputText);
            // Teacher chats (type 1) go out with is_group 0 and all other types with 1; rectype
            // carries the raw chat type and recid the partner id.
            if (chatType == 1) {
                jsonObject.put("is_group", 0);
            } else {
                jsonObject.put("is_group", 1);
            }
            jsonObject.put("type", "1");
            jsonObject.put("rectype", chatType);
            jsonObject.put("recid", otherId);
            jsonObject.put("msgid", msgId);
            jsonObject.put("voice_length", voiceLength);
            // Stops at the first message with the same id; an id that is not found still sends the
            // JSON.
            if (isResend) {
                for (SocketMsgModel message : messages) {
                    if (msgId.equals(message.getMsg_id())) {
                        message.setMsg_send_success(0);
                        message.setIs_resend(0);
                        ChatUtils.updateSendSuccess(this, msgId, 0);
                        ChatUtils.updateResend(this, msgId, 0);
                        msgAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            } else {
                SocketMsgModel textMessage = buildMessageModel(inputText, "1", msgId);
                messages.add(textMessage);
                //加入数据库
                ChatUtils.insertMessage(this, textMessage);
                // Registering the id as pending lets the service report its result, which arrives
                // in receiveEventBus and sets the final flags.
                socketService.addPendingMessage(msgId);
                refreshMessageList(messages.size());
            }
            Log.i("test10", "jsonObject=" + jsonObject.toString());
            socketService.sendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an already uploaded image ("2") or voice ("3") message whose content is the remote
     * URL. Unlike the text path it never appends a model, because the caller has already added it.
     * A resend resets flags and progress first.
     */
    private void sendTypedMessage(String content, String type, String msgId, boolean isResend) {
        try {
            JSONObject typedMessage = new JSONObject();
            typedMessage.put("cmd", "message");
            typedMessage.put("client_id", TeacherUtils.getClientId(this));
            if ("3".equals(type)) {
                typedMessage.put("data", content);
            } else {
                typedMessage.put("data", content);
            }
            typedMessage.put("type", type);
            typedMessage.put("rectype", chatType);
            typedMessage.put("recid", otherId);
            typedMessage.put("msgid", msgId);
            // Only voice carries a length: a first send uses the field from the last recording,
            // and a resend reads the stored length at pendingVoicePos, which the resend listener
            // sets beforehand.
            if (TextUtils.equals(type, "3")) {//语音才有值
                if (!isResend) {
                    typedMessage.put("voice_length", voiceLength);
                } else {
                    typedMessage.put("voice_length", messages.get(pendingVoicePos).getVoice_length());
                }
            } else {
                typedMessage.put("voice_length", 0);
            }
            if (chatType == 1) {
                typedMessage.put("is_group", 0);
            } else {
                typedMessage.put("is_group", 1);
            }
            if (isResend) {
                for (SocketMsgModel message : messages) {
                    if (msgId.equals(message.getMsg_id())) {
                        message.setMsg_send_success(0);
                        message.setIs_resend(0);
                        message.setProgress(0);
                        ChatUtils.updateSendSuccess(this, msgId, 0);
                        ChatUtils.updateResend(this, msgId, 0);
                        msgAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
            // The JSON is sent last, after any model updates, so the list already shows the
            // sending state when the reply arrives.
            socketService.sendMessage(typedMessage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an outgoing message as sent by this user, not yet successful, with progress 0 and the
     * current time. Avatar, name and sex come from the logged-in user's stored details. The type
     * string must be numeric because it is parsed into the message type.
     */
    private SocketMsgModel buildMessageModel(String content, String type, String msgId) {
        SocketMsgModel model = new SocketMsgModel();
        model.setMsg_id(msgId);
        model.setIs_frome_me(true);
        model.setIs_resend(0);
        model.setSend_id(userId);
        model.setReceive_id(otherId);
        // Starts unsent; receiveEventBus or an upload failure later sets the outcome.
        model.setMsg_send_success(0);
        model.setContent(content);
        model.setMsg_type(Integer.parseInt(type));
        model.setSend_type(1);
        model.setStudent_id(otherId);
        // Here only chat type 2 is stored as a group message.
        if (chatType == 2) {
            model.setIs_group(1);
        } else {
            model.setIs_group(0);
        }
        model.setOther_id(Integer.parseInt(userId));
        model.setIsPlay(false);
        model.setParent_type(0);
        model.setProgress(0);//每条信息发送当中
        model.setMsg_created(String.valueOf(System.currentTimeMillis()));
        model.setAvatar(TeacherUtils.getUserDetails(this).getDetails().getAvatar());
        model.setName(TeacherUtils.getUserInfo(this).getName());
        model.setSex(TeacherUtils.getUserDetails(this).getDetails().getSex() + "");
        model.setVoice_length(voiceLength);
        model.setIs_read(true);
        return model;
    }

    /**
     * 刷新消息列表并定位到指定位置
     *
     * @param msgCount 信息数量
     */
    private void refreshMessageList(int msgCount) {
        // Creates the adapter and its resend listener once, on first use; after that only notifies
        // it. It then scrolls to msgCount and ends any refresh animation.
        if (msgAdapter == null) {
            msgAdapter = new MessageAdapter(messages, this);
            msgAdapter.setResendListener(new MessageAdapter.ResendListener() {
                @Override
                public void onResend(int position) {
                    //数据更新
                    String msgId = messages.get(position).getMsg_id();
                    // Resetting progress and flags before the resend makes the row show the
                    // sending state again, and the id is pending again in the service.
                    messages.get(position).setProgress(0);
                    messages.get(position).setMsg_send_success(0);
                    messages.get(position).setIs_resend(0);
                    socketService.addPendingMessage(msgId);
                    // Resends by type: text goes straight back to the socket; image and voice
                    // content that is still a local path is uploaded again, and content that is
                    // already a URL is sent directly.
                    if (String.valueOf(messages.get(position).getMsg_type()).equals("1")) {
                        sendTextMessage(messages.get(position).getContent(), messages.get(position).getMsg_id(), true);
                    } else if (String.valueOf(messages.get(position).getMsg_type()).equals("2")) {
                        // Content beginning with "file" is a local image not yet uploaded;
                        // filePaths is cleared first so uploadImages handles only this message.
                        if (messages.get(position).getContent().startsWith("file")) {
                            filePaths.clear();
                            filePaths.put(messages.get(position).getMsg_id(), messages.get(position).getContent());
                            uploadImages(msgId);
                        } else {//图片已上传成功
                            sendTypedMessage(messages.get(position).getContent(), "2", messages.get(position).getMsg_id(), true);
                        }
                    } else if (String.valueOf(messages.get(position).getMsg_type()).equals("3")) {
                        // Storing the position lets sendTypedMessage read this message's voice
                        // length for the resend; a path starting with "/storage/" still needs
                        // uploading.
                        pendingVoicePos = position;
                        messages.get(position).setMsg_send_success(0);
                        messages.get(position).setIs_resend(0);
                        //立即上传
                        if (messages.get(position).getContent().startsWith("/storage/")) {//本地路径
                            sendAudioLater(messages.get(position).getMsg_id(), messages.get(position).getContent());
                        } else {
                            sendTypedMessage(messages.get(position).getContent(), "3", messages.get(position).getMsg_id(), true);
                        }
                        msgAdapter.notifyDataSetChanged();
                    }
                }
            });
            chatList.setAdapter(msgAdapter);
        } else {
            msgAdapter.notifyDataSetChanged();
        }
        // Selecting position msgCount scrolls there; passing the list size shows the newest
        // message.
        chatList.setSelection(msgCount);
        refreshLayout.finishRefresh();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the PhotoPicker.pick call in onClick; other results and
        // cancellations are ignored.
        if (requestCode == 1
                && resultCode == RESULT_OK) {
            List<String> images = data.getStringArrayListExtra("extra_result_selection_path");
            // Clears earlier entries so only this pick is uploaded.
            if (filePaths.size() != 0)
                filePaths.clear();
            // Each selected image gets a local model, and all of them share the single generated
            // id. filePaths is keyed by that id, so it holds one path for it.
            String msgId = generateMsgId();
            for (int i = 0; i < images.size(); i++) {
                String localPath = "file://" + images.get(i);
                filePaths.put(msgId, localPath);
                SocketMsgModel model = buildMessageModel(localPath, "2", msgId);
                messages.add(model);
                //同时加入数据库
                ChatUtils.insertMessage(this, model);
            }
            refreshMessageList(messages.size());
            // The id is marked pending before the upload starts, so an upload failure can remove
            // it again.
            socketService.addPendingMessage(msgId);
            uploadImages(msgId);
        }
    }

    /**
     * 上传到七牛云
     */
    private void uploadImages(final String msgId) {

        // After a 200 ms delay, uploads each entry in filePaths whose value does not start with
        // "http". On success the message content in the database becomes the URL and the URL is
        // sent. On failure the matching message is marked for resend in memory and in the
        // database, and its pending entry is removed.
        postCallback(new PathCallback() {
            @Override
            public void onPath(String token) {
                for (Map.Entry<String, String> entry : filePaths.entrySet()) {
                    //如果是http就不上传 因为已经上传成功了
                    if (entry.getValue().toString().startsWith("http")) {
                        continue;
                    }
                    // Builds a fresh remote key path for each entry and stores it as the upload
                    // model's url.
                    final String keyPath = buildStoragePath("2");
                    List<QiNiuFileModel> list = new ArrayList<>();
                    QiNiuFileModel dataModel = new QiNiuFileModel();
                    dataModel.setFileHZ(".jpg");//文件格式
                    dataModel.setFileSize("100");//文件大小
                    dataModel.setFrom(0);
                    dataModel.setPath(stripFilePrefix(entry.getValue().toString()));
                    dataModel.setType(TeacherUtils.TYPE.IMG);
                    dataModel.setUrl(keyPath);
                    list.add(dataModel);
                    TeacherUtils.uploadFiles(list, null, new TeacherUtils.UploadCallback() {
                        @Override
                        public void onComplete(List<QiNiuFileModel> qiNiuFileModels) {
                            // Success requires exactly one result flagged as successful; any other
                            // reply goes to the failure branch.
                            if (qiNiuFileModels != null && qiNiuFileModels.size() == 1 && qiNiuFileModels.get(0).isSuccessed()) {
                                //上传成功就发送吧
                                String url = qiNiuFileModels.get(0).getUrl();
                                // Updates the stored content by message id so that a later resend
                                // finds a URL and skips the upload.
                                ChatUtils.updateMessageContent(SocketContactActivity.this, url, entry.getKey().toString()); // 更新信息的数据
                                sendTypedMessage(url, "2", entry.getKey().toString(), false);
                            } else {
                                SnackbarUtils.showShortSnackbar(refreshLayout, "图片上传失败,请重试");
                                //上传失败了
                                for (SocketMsgModel message : messages) {
                                    // The failure branch looks up the message by the msgId
                                    // argument, not by the map key, and stops at the first match.
                                    if (message.getMsg_id().equals(msgId)) {
                                        message.setIs_resend(1);
                                        message.setMsg_send_success(0);
                                        msgAdapter.notifyDataSetChanged();
                                        socketService.removePendingMessage(msgId);
                                        //上传失败的信息更新到数据库以及更新数据库的发送时间
                                        ChatUtils.updateResend(SocketContactActivity.this, msgId, 1);
                                        ChatUtils.updateSendSuccess(SocketContactActivity.this, msgId, 0);
                                        break;
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * @param token   七牛云token
     * @param keyPath 上传路径
     * @param msgId   信息id
     * @param path    本地路径
     */
    private void uploadAudio(@Nullable String token, final String keyPath, final String msgId, String path) {
        // Uploads one recorded file and then sends its URL as a voice message. On failure it marks
        // the message for resend in memory and in the database, like the image path. The remote
        // location comes from TeacherUtils.buildUploadUrl for audio.
        List<QiNiuFileModel> list = new ArrayList<>();
        QiNiuFileModel dataModel = new QiNiuFileModel();
        dataModel.setFileHZ("mp3");//文件格式
        dataModel.setFileSize("100");//文件大小
        dataModel.setFrom(0);
        dataModel.setPath(path);
        dataModel.setType(TeacherUtils.TYPE.AUDIO);
        dataModel.setUrl(TeacherUtils.buildUploadUrl(SocketContactActivity.this, TeacherUtils.TYPE.AUDIO));
        list.add(dataModel);
        TeacherUtils.uploadFiles(list, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onComplete(List<QiNiuFileModel> qiNiuFileModels) {
                // Same success test as the image upload: a single result that reports success.
                if (qiNiuFileModels != null && qiNiuFileModels.size() == 1 && qiNiuFileModels.get(0).isSuccessed()) {
                    //上传成功就发送吧
                    String url = qiNiuFileModels.get(0).getUrl();
                    ChatUtils.updateMessageContent(SocketContactActivity.this, url, msgId); // 更新信息的数据
                    sendTypedMessage(url, "3", msgId, false);
                } else {
                    SnackbarUtils.showShortSnackbar(refreshLayout, "图片上传失败,请重试");
                    //上传失败了
                    for (SocketMsgModel message : messages) {
                        if (message.getMsg_id().equals(msgId)) {
                            message.setIs_resend(1);
                            message.setMsg_send_success(0);
                            msgAdapter.notifyDataSetChanged();
                            socketService.removePendingMessage(msgId);
                            //上传失败的信息更新到数据库以及更新数据库的发送时间
                            ChatUtils.updateResend(SocketContactActivity.this, msgId, 1);
                            ChatUtils.updateSendSuccess(SocketContactActivity.this, msgId, 0);
                            break;
                        }
                    }
                }
            }
        });

    }


    /**
     * Callback run by postCallback; the token argument is always null in this file.
     */
    interface PathCallback {
        void onPath(String token);
    }

    /**
     * Runs the callback on the main thread after 200 ms; handler is an instance field created with
     * the activity, so it is ready here.
     */
    private void postCallback(final PathCallback pathCallback) {
        // 延迟200毫秒后回调
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        pathCallback.onPath(null);
                    }
                }, 200
        );
    }

    /**
     * Computes an audio key path, then uploads the local file after 200 ms on the main thread;
     * finishRecording and the resend listener both call it.
     */
    private void sendAudioLater(final String msgId, final String localPath) {
        final String keyPath = this.buildStoragePath("3");
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        uploadAudio(null, keyPath, msgId, localPath);
                    }
                }, 200
        );
    }

    @Override
    public boolean isHideKeyboardOnTouch() {
        return hideKeyboardOnTouch;
    }

    @Override
    public void setHideKeyboardOnTouch(boolean hide) {
        hideKeyboardOnTouch = hide;
    }

    /**
     * On a touch-down with hideKeyboardOnTouch on, hides the keyboard when the focused EditText is
     * touched outside its bounds. Every event is then still passed to the superclass. initData
     * turns the flag off, so this path is skipped unless it is turned back on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isHideKeyboardOnTouch()) {
                return super.dispatchTouchEvent(ev);
            }
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            // This helper returns true when the touch falls outside the focused EditText.
            if (isTouchInEditText(v, ev)) {
                // 隐藏键盘
                hideKeyboardWindow(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the event coordinates with the view's rectangle in window coordinates, using strict
     * bounds. It returns false for a non-EditText or null view and for touches inside. Example: a
     * view at left 10 with width 100 treats x 50 as inside (false) and x 200 as outside (true).
     */
    private boolean isTouchInEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1], bottom = top + view.getHeight(), right =
                    left + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY()
                    > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token is skipped; HIDE_NOT_ALWAYS leaves the keyboard up when the user opened it
     * explicitly.
     */
    private void hideKeyboardWindow(IBinder windowToken) {
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity
                    .INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Releases the player and reverses each registration made in initData, which are the EventBus
     * subscriber, the service binding and the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //退出的时候停止播放
        AudioPlayer.getInstance().release();
        //注销事件bus
        EventBus.getDefault().unregister(this);
        //服务取消绑定
        unbindService(serviceConnection);
        //取消广播
        unregisterReceiver(socketReceiver);
    }

    /**
     * Dispatches by view id: back, send text, open the voice panel, pick an image, choose a parent
     * to call, or hide the voice panel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            ChatUtils.updateContactTime(this, otherId, "0", String.valueOf(System.currentTimeMillis()));
            PrefsHelper.putString(this, "chat_id", "");
            finish();
        } else if (v.getId() == R.id.chat_send_btn) {//发送文本信息
            //发送文本信息
            inputText = chatInput.getText().toString().trim();
            if (TextUtils.isEmpty(inputText)) {
                SnackbarUtils.showShortSnackbar(chatList, "请输入内容");
                return;
            }
            // The limit counts bytes in the platform default charset, not characters, so with
            // UTF-8 about 341 Chinese characters (3 bytes each) already exceed 1024.
            if (inputText.getBytes().length > 1024) {
                SnackbarUtils.showShortSnackbar(chatList, "输入内容超过字数限制");
                return;
            }
            // The input is cleared only after sendTextMessage has built and queued the message.
            String msgId = generateMsgId();
            sendTextMessage(inputText, msgId, false);//直接发送
            chatInput.setText("");
        } else if (v.getId() == R.id.imAudio) {   //按住说话
            // The voice panel opens only with record permission; either way the keyboard is hidden
            // afterwards.
            if (TeacherUtils.hasRecordPermission()) {
                voiceLayout.setVisibility(View.VISIBLE);
                setVoiceUi(true);
                voiceHintText.setText("按住说话,移到四周取消");
                voiceTimeText.setText("60\"");
            } else {
                SnackbarUtils.showShortSnackbar(chatInput, "没有录音权限,请开启权限");
            }
            //隐藏软键盘
            hideSoftKeyboard(this);
        } else if (v.getId() == R.id.imImage) {   // 选择图片
            // Request code 1 is answered in onActivityResult.
            PhotoPicker.pick(this, 1, 1);
        } else if (v.getId() == R.id.imTel) {   // 打电话
            // Reached only when the phone button is visible, that is chat types other than 1,
            // where phoneNumbers has been loaded.
            if (phoneNumbers.size() == 0) {
                SnackbarUtils.showLongSnackbar(telButton, otherName + "家长还未绑定电话号码");
            } else {
                if (phoneListPending) {// 在家长称呼前加上学生姓名
                    phoneListPending = false;
                    // Rewrites each parent name in place as the student name plus the parent
                    // title, for example "Li" and "Mother" become "LiMother".
                    for (int i = 0; i < parentNames.size(); i++) {
                        String temp = otherName + parentNames.get(i);
                        parentNames.remove(i);
                        parentNames.add(i, temp);
                    }
                    phoneArray = parentNames.toArray(new String[parentNames.size()]);
                }
                // The sheet index chosen by the user maps back to phoneNumbers in
                // onOtherButtonClick.
                showPhoneDialog(phoneArray);
            }
        } else if (v.getId() == R.id.btnHideVoice) {  // 隐藏语音
            voiceLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Main-thread handler shared by the recording timer and the delayed uploads.
     */
    Handler handler = new Handler();
    private int voiceElapsed = 0;
    /**
     * Recording countdown that reposts itself every 500 ms until finishRecording removes it. It
     * shows 60 minus the elapsed seconds and clamps the display at 0. Once more than 60 seconds
     * have passed it stops the recorder and asks the user to release.
     */
    private Runnable voiceTimer = new Runnable() {
        @Override
        public void run() {
            //计时器处理
            Date curDate = new Date();
            long recordTime = curDate.getTime() - recordStartTime;
            // The cast applies to the long before dividing, giving whole seconds: 61500 ms gives
            // 61, so the display shows 0 and the recorder is stopped.
            voiceElapsed = (int) recordTime / 1000;
            if (60 - voiceElapsed > 0) {
                voiceTimeText.setText((60 - voiceElapsed) + "\"");
            } else {
                voiceTimeText.setText("0\"");
            }
            if (voiceElapsed > 60) {
                voiceHintText.setText("录音完成,请松开");
                recorder.stop();
            }
            handler.postDelayed(voiceTimer, 500);
        }
    };


    private com.czt.mp3recorder.MP3Recorder recorder;
    private File recordFile;
    private String recordPath = "";
    /**
     * Wall-clock start of the current recording, used by the timer and to compute the final
     * length.
     */
    private long recordStartTime = 0;

    /**
     * Shows a cancellable sheet with one button per title; clicks come back through
     * onOtherButtonClick.
     */
    private void showPhoneDialog(String[] titles) {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .setOtherButtonTitles(titles)
                .setCancelableOnTouchOutside(true)
                .setListener(SocketContactActivity.this)
                .show();
    }

    /**
     * Opens the dialer with the number at the picked index; the call itself is left to the user in
     * the dialer.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        String phone = phoneNumbers.get(index);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phone);
        intent.setData(data);
        startActivity(intent);
    }


    /**
     * Drives press-and-hold recording on the voice button: down starts recording, move updates the
     * hint, and up or cancel ends it through finishRecording. Coordinates are relative to the
     * button, which is what isInsideVoiceButton expects.
     */
    private class VoiceTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float cur_x = event.getX();
            float cur_y = event.getY();
            switch (event.getAction()) {
                // Stops any playback so it does not mix with the recording, then shows the
                // recording UI.
                case MotionEvent.ACTION_DOWN:
                    //先判断是否在播放音频，如果在播放，那么就停止！
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().stop();
                    }
                    setVoiceUi(true);
                    try {
                        v.setPressed(true);
                        //保持亮屏
                        wakeLock.acquire();
                        // Each press records to a new time-stamped file in the voice directory.
                        recordPath = getVoiceFilePath();
                        recordFile = new File(recordPath);
                        recordStartTime = System.currentTimeMillis();
                        recorder = new com.czt.mp3recorder.MP3Recorder(recordFile);
                        try {
                            recorder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The timer starts even when recorder.start threw, because that inner
                        // catch only prints the error.
                        handler.post(voiceTimer);
                        recorder.getVolume();
                        return true;
                    } catch (Exception e) {
                        // A failure during setup releases the wake lock, stops the recorder and
                        // deletes any partial file, and returns false so later events of this
                        // gesture are not tracked.
                        e.printStackTrace();
                        v.setPressed(false);
                        //释放亮屏
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (recorder != null) {
                            recorder.stop();
                            recorder = null;
                            if (recordFile != null && recordFile.exists() && !recordFile.isDirectory())
                                recordFile.delete();
                        }
                        return false;
                    }
                // The hint changes with whether the finger is still on the button and whether
                // recording time remains; release outside cancels.
                case MotionEvent.ACTION_MOVE:
                    if (60 - voiceElapsed > 0) {
                        if (isInsideVoiceButton(cur_x, cur_y)) {
                            voiceHintText.setText("正在录音");
                        } else {
                            voiceHintText.setText("松开取消录音");
                        }
                    } else {
                        if (isInsideVoiceButton(cur_x, cur_y)) {
                            voiceHintText.setText("录音完成");
                        } else {
                            voiceHintText.setText("松开取消录音");
                        }
                    }
                    return true;
                // Releasing uses the real coordinates, so a release outside the button cancels the
                // recording.
                case MotionEvent.ACTION_UP:
                    return finishRecording(v, cur_x, cur_y);
                // The coordinates -1, -1 are always outside the button, so a cancelled gesture
                // discards the recording.
                case MotionEvent.ACTION_CANCEL:
                    return finishRecording(v, -1, -1);
            }
            return false;
        }
    }


    /**
     * Runs on the main thread because it changes list data and notifies the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEventBus(EventMessage message) {
        // Handles only events with code 700001, which carry a message id and a success flag; other
        // codes are ignored.
        if (message.getCode() == 700001) {
            String msgId = message.getData().getString("msg_id");
            boolean success = message.getData().getBoolean("is_success");
            Logger.logMessage("receiveEventBus msgid = " + msgId);
            if (!TextUtils.isEmpty(msgId)) {
                // Updates only the first message with that id: success clears the resend flag, and
                // failure sets it so the row offers a resend.
                for (SocketMsgModel model : messages) {
                    if (model.getMsg_id().equals(msgId)) {
                        if (success) {
                            model.setMsg_send_success(1);
                            model.setIs_resend(0);
                        } else {
                            model.setMsg_send_success(0);
                            model.setIs_resend(1);//这样就是发送失败了
                        }
                        msgAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Ends a recording gesture by stopping the timer and releasing the wake lock. Inside the
     * button it stops the recorder, works out the length and sends a long enough clip. Outside it
     * deletes the file and shows the cancelled state.
     */
    private boolean finishRecording(View v, float cur_x, float cur_y) {
        v.setPressed(false);
        handler.removeCallbacks(voiceTimer);
        if (wakeLock.isHeld())
            wakeLock.release();
        if (isInsideVoiceButton(cur_x, cur_y)) {
            try {
                if (recorder.isRecording()) {
                    recorder.stop();
                }
                // An existing empty file is deleted and given the length -1011, which fails the
                // check below and shows the "too short" hint.
                if (recordFile != null && recordFile.exists() && recordFile.isFile() && recordFile.length() == 0) {
                    recordFile.delete();
                    voiceLength = -1011; // 录音文件为空
                } else {
                    // Whole seconds since the press: 2500 ms gives 2, while 800 ms gives 0 and is
                    // rejected as too short.
                    voiceLength = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
                }
                if (voiceLength > 0) {
                    // Clips are capped at 60 seconds, matching the countdown.
                    if (voiceLength >= 60) {
                        voiceLength = 60;
                    }
                    setVoiceUi(false);
                    String msgId = generateMsgId();
                    SocketMsgModel model = buildMessageModel(recordPath, "3", msgId);
                    messages.add(model);
                    ChatUtils.insertMessage(SocketContactActivity.this, model);
                    refreshMessageList(messages.size());

                    socketService.addPendingMessage(msgId);
                    sendAudioLater(msgId, recordPath);
                } else {
                    voiceHintText.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//取消录音
            voiceHintText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            if (recorder != null) {
                recorder.stop();
                recorder = null;
                if (recordFile != null && recordFile.exists() && !recordFile.isDirectory())
                    recordFile.delete();
            }
        }
        return true;
    }


    /**
     * Shows the hint and timer while recording; hiding closes the whole voice panel as well.
     */
    private void setVoiceUi(boolean show) {
        if (show) {
            voiceHintText.setVisibility(View.VISIBLE);
            voiceHintText.setText("正在录音");
            voiceTimeText.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceHintText.setVisibility(View.INVISIBLE);
            voiceTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Strict bounds against the button's size in its own coordinates, so 0 and negative values,
     * including the -1 passed for a cancel, count as outside.
     */
    private boolean isInsideVoiceButton(float x, float y) {
        return x > 0 && x < voiceButton.getWidth() && y > 0 && y < voiceButton.getHeight();
    }

    /**
     * Joins schoolCode, userId, otherId and the current milliseconds. For example "S1", "5", "9"
     * and 1000 give "S1591000", so ids created in the same millisecond in the same chat are equal.
     */
    private String generateMsgId() {
        StringBuilder builder = new StringBuilder();
        builder.append(schoolCode);
        builder.append(userId);
        builder.append(otherId);
        return String.valueOf(builder) + System.currentTimeMillis();
    }

    /**
     * The start index always works out to 8 (length minus length plus 7, plus 1), so the first
     * eight characters are dropped whatever the length.
     */
    private String stripFilePrefix(String filePath) {
        int endIndex = filePath.length();
        int startIndex = endIndex - endIndex + 7;
        int trueStart = startIndex + 1;
        return filePath.substring(trueStart, endIndex);
    }

    /**
     * Math.random times 9000 plus 1000 lies in 1000 up to but not including 10000; "%.0f" rounds
     * it, so the text runs from "1000" to "10000".
     */
    private String randomSuffix() {
        int min, max;
        min = 1000;
        max = 9000;
        double number = Math.random() * max + min;
        return String.format("%.0f", number);
    }

    /**
     * Builds the upload key: "img/" or "audio/", then the school code, a formatted timestamp, a
     * dash, a random suffix and ".jpg" or ".mp3". Any other type gives an empty string.
     */
    private String buildStoragePath(String msgType) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HHhhss");
        StringBuffer pathBuffer = new StringBuffer();
        switch (msgType) {
            case "2":
                pathBuffer.append("img/");
                pathBuffer.append(schoolCode);
                pathBuffer.append("/");
                pathBuffer.append(format.format(new Date()));
                pathBuffer.append("-");
                pathBuffer.append(randomSuffix());
                pathBuffer.append(".jpg");
                break;
            case "3":
                pathBuffer.append("audio/");
                pathBuffer.append(schoolCode);
                pathBuffer.append("/");
                pathBuffer.append(format.format(new Date()));
                pathBuffer.append("-");
                pathBuffer.append(randomSuffix());
                pathBuffer.append(".mp3");
                break;
        }
        return pathBuffer.toString();
    }

    /**
     * Swaps the image button for the send button while the input has text, and back again when it
     * is empty.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        // The latest text from onTextChanged; afterTextChanged reads it, and any text change runs
        // onTextChanged first.
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty input hides and disables the send button and shows the image button; any
            // text does the reverse.
            if (temp.toString().length() == 0) {
                //不可以点击
                sendButton.setVisibility(View.GONE);
                imageButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(Color.parseColor("#CCCCCC"));
                sendButton.setClickable(false);
            } else {
                //有内容 可以点击
                sendButton.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
                sendButton.setTextColor(Color.parseColor("#D63E3E"));
                sendButton.setClickable(true);
            }
        }
    };

}
