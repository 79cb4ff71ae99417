/*
 * Runs a one-to-one chat screen between the signed-in parent, identified by the student uid, and
 * one teacher whose id comes from the launching intent. Every message lives in the shared list
 * `messages`, which the adapter renders oldest first. History comes from the server in pages,
 * falling back to the local database when the first request fails or returns nothing. Text goes
 * straight out through the bound WebSocketService, while images and recorded MP3 clips are stored
 * locally, uploaded over HTTP, then sent as their returned URL. Incoming frames arrive by
 * broadcast and delivery acknowledgements mark messages sent; every send relies on
 * `webSocketService`, which is set only in onServiceConnected.
 */
package com.elretra.manager.parentmodule.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.czt.mp3recorder.MP3Recorder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.BaseApplication;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.adapter.ChatMessageAdapter;
import com.elretra.manager.parentmodule.audio.AudioPlayer;
import com.elretra.manager.parentmodule.greenDao.helper.DBHelper;
import com.elretra.manager.parentmodule.greenDao.ormModel.Message;
import com.elretra.manager.parentmodule.greenDao.ormModel.Teacher;
import com.elretra.manager.parentmodule.greenDao.ormModel.Unread;
import com.elretra.manager.parentmodule.response.HistoryModel;
import com.elretra.manager.commonmodule.response.UploadFileModel;
import com.elretra.manager.parentmodule.service.WebSocketService;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class P_SocketContactActirvity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private MarqueeTextView titleText;
    private MaterialRefreshLayout refreshLayout;
    private ListView chatListView;
    private IconTextView audioButton;
    private IconTextView imageButton;
    private TextView sendButton;
    private EditText inputEditText;
    private ImageButton hideVoiceButton;
    private TextView voiceMsgText;
    private TextView voiceTimeText;
    private RelativeLayout voiceLayout;
    private ImageButton voiceButton;
    private RelativeLayout rootLayout;
    private LinearLayout bottomLayout;
    /**
     * Looked up in loadTeacher from the id in the intent extras; gives the title text and is
     * handed to the adapter.
     */
    private Teacher teacher;
    private Bundle extras;
    private String teacherId;
    private ChatMessageAdapter chatAdapter;
    private DBHelper dbHelper;
    /**
     * Shared by the adapter, the resend listener, the socket handler and the history loaders; it
     * is kept in date order and adapter positions index straight into it.
     */
    private List<Message> messages = new ArrayList();
    /**
     * Length in seconds of the last clip, measured in stopRecording; any value not above zero
     * takes the "too short" branch there, and values above 60 are capped to 60 when sent.
     */
    private int recordSeconds;
    private File recordFile;
    /**
     * Page index for the local database history; it moves forward only on pull-to-refresh once
     * historyFromLocal is on.
     */
    private int historyPage = 0;
    /**
     * Turned on by loadLocalHistory and never turned off; it decides whether pull-to-refresh reads
     * database pages or asks the server again.
     */
    private boolean historyFromLocal = false;
    /**
     * Server paging cursor sent as "offset" on each request and replaced by the offset in each
     * response; the refresh handler treats "-1" as having no older pages.
     */
    private String historyOffset = "0";
    private Map<String, String> pendingFilePaths = new HashMap();
    /**
     * Filled with the server URL of each uploaded image, keyed by client message id, in the upload
     * success callback; uploadedAudioUrls below does the same for voice clips.
     */
    private HashMap<String, String> uploadedImageUrls = new HashMap<String, String>();
    private HashMap<String, String> uploadedAudioUrls = new HashMap<String, String>();
    /**
     * Dim-screen wake lock acquired on ACTION_DOWN of the record button and released on release,
     * on cancel, or when starting the recording throws.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Path of the clip being recorded, rebuilt on each press; sendVoice uses it when no message in
     * the list carries the id.
     */
    private String recordPath = "";
    private int studentUid;
    private MP3Recorder mp3Recorder;
    /**
     * Counts non-null history responses; the first response stores new rows with
     * insertMessage2Table and later ones with insertMsgOnly.
     */
    private int historyRequestCount = 0;
    private String sendText;
    protected WebSocketService webSocketService;
    SensorManager sensorManager = null;
    Sensor proximitySensor = null;
    /**
     * Wall-clock millis at ACTION_DOWN; the timer task and stopRecording both measure elapsed time
     * from it.
     */
    private long recordStartTime = 0;
    /**
     * Whole seconds recorded so far, updated by the timer task; ACTION_MOVE reads it to show the
     * finished text once past 60.
     */
    private int recordElapsed = 0;

    @Override
    public int getLayoutId() {
        return R.layout.p_activity_socket_contact;
    }

    @Override
    public void initData() {
        // The event bus registration pairs with the unregister in onDestroy; receiverEventBus
        // needs it to get message updates.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        requestAudioPermission();
        // dbHelper must be set before loadTeacher, and the teacher must be loaded before the title
        // is set, so these lines keep this order.
        dbHelper = DBHelper.getInstance(getApplicationContext());
        extras = this.getIntent().getExtras();
        // The student uid acts as this side's identity: it is the sendid of outgoing messages and
        // the recid of incoming ones.
        studentUid = ParentUtils.getUserInfo(this).getDetails().getStudent_uid();
        loadTeacher();
        titleText.setText(teacher.getName());
        Intent serviceIntent = new Intent(this, WebSocketService.class);
        // Binding is asynchronous; webSocketService is only assigned later in serviceConnection,
        // once the service connects.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        // Runs before the record button gets its own touch listener below, because a view keeps
        // only one touch listener and the later call replaces the keyboard-hiding one set here.
        setupUI(rootLayout);
        setupListeners();
        // 从服务器拉取历史消息
        fetchHistory(true);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; RecordTouchListener acquires it when a recording starts.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass()
                .getName());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Press-and-hold recording is handled in RecordTouchListener, which replaces the listener
        // setupUI attached to this button.
        voiceButton.setOnTouchListener(new RecordTouchListener());
    }

    @Override
    public void initViews() {
        super.initViews();
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        refreshLayout = (MaterialRefreshLayout) findView(R.id.im_refresh);
        chatListView = (ListView) findView(R.id.lvChatMsg);
        audioButton = (IconTextView) findView(R.id.imAudio);
        imageButton = (IconTextView) findView(R.id.imImage);
        sendButton = (TextView) findView(R.id.chat_send_btn);
        inputEditText = (EditText) findView(R.id.imChatInput);
        hideVoiceButton = (ImageButton) findView(R.id.btnHideVoice);
        voiceLayout = (RelativeLayout) findView(R.id.im_voice);
        voiceButton = (ImageButton) findView(R.id.voice_btn);
        voiceMsgText = (TextView) findView(R.id.voice_msg);
        voiceTimeText = (TextView) findView(R.id.voice_time);
        rootLayout = (RelativeLayout) findView(R.id.rootView);
        bottomLayout = (LinearLayout) findView(R.id.im_bottom);
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        hideVoiceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) finish();
        if (v.getId() == R.id.chat_send_btn) {
            // Text is trimmed before checking, so input of only spaces counts as empty; a
            // 341-character message is refused and 340 is accepted.
            sendText = inputEditText.getText().toString().trim();
            if (TextUtils.isEmpty(sendText)) {
                SnackbarUtils.showShortSnackbar(chatListView, "请输入内容");
                return;
            } else if (sendText.length() > 340) {
                SnackbarUtils.showShortSnackbar(chatListView, "不能超过340字");
                return;
            } else {
                String clientMsgId = generateMsgId();
                sendTextMessage(sendText, clientMsgId, false);
                // The box is cleared only after a valid send; its text watcher then hides the send
                // button again.
                inputEditText.setText("");
            }
        }
        if (v.getId() == R.id.imAudio) {
            voiceLayout.setVisibility(View.VISIBLE);
            Utils.hideSoftKeyboard(P_SocketContactActirvity.this);
        }
        if (v.getId() == R.id.imImage) {
            // The request code 1 here is the one onActivityResult checks for.
            PhotoPicker.start(P_SocketContactActirvity.this, 1, 1);
        }
        if (v.getId() == R.id.btnHideVoice) {
            voiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                List<String> images = data.getStringArrayListExtra("extra_result_selection_path");
                // Clearing the map first means the upload pass only sees the images picked this
                // time.
                if (pendingFilePaths.size() != 0)
                    pendingFilePaths.clear();
                for (int i = 0; i < images.size(); i++) {
                    Logger.logMessage("picFiles_url" + images.get(i));
                    String clientMsgId = generateMsgId();
                    pendingFilePaths.put(clientMsgId, "file://" + images.get(i));
                    Message msg = createMessage(images.get(i), "2", clientMsgId, 0);
                    messages.add(msg);
                    dbHelper.insertMessage2Table(msg);
                    webSocketService.startResendTimer(clientMsgId);
                }
                refreshMessageList(messages.size());
                uploadPendingFiles();
            }
        }
    }

    /**
     * Asks for RECORD_AUDIO only when it is not already granted, with request code 100.
     */
    private void requestAudioPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
        }
    }

    private void loadTeacher() {
        // Reads the "teacher_id" extra; the teacher must already be stored in the database for
        // getTeacherById to find it.
        teacherId = extras.getString("teacher_id");
        teacher = dbHelper.getTeacherById(teacherId);
    }

    /**
     * 构建录音文件路径
     */
    public String buildRecordPath() {
        // Places the generated MP3 name inside the voice directory given by StorageDirs.
        return StorageDirs.getInstance().getVoiceDir() + "/" + this.generateFileName("k12_2c");
    }

    /**
     * 生成文件名
     */
    public String generateFileName(String prefix) {
        // Takes the first 15 characters of Time.toString(), the compact date, a 'T' and the time
        // to the second, so two recordings in the same second get the same name; the result is
        // prefix + stamp + ".mp3".
        Time time = new Time();
        time.setToNow();
        String timeStr = time.toString().substring(0, 15);
        return prefix + timeStr + ".mp3";
    }

    /**
     * Called on ACTION_UP. It stops the timer, releases the wake lock, and then either sends the
     * clip or cancels it, depending on where the finger was lifted. It always returns true so the
     * touch counts as consumed.
     */
    private boolean stopRecording(View v, float x, float y) {
        v.setPressed(false);
        handler.removeCallbacks(recordTimerTask);
        if (wakeLock.isHeld()) wakeLock.release();
        // Lifting inside the button sends the clip; lifting outside cancels it and deletes the
        // file.
        if (isInsideVoiceButton(x, y)) {
            try {
                mp3Recorder.stop();
                // A file that exists but has zero bytes is deleted and recordSeconds is forced
                // negative, so the "too short" branch below runs.
                if (recordFile != null && recordFile.exists() && recordFile.isFile() && recordFile.length() == 0) {
                    recordFile.delete();
                    recordSeconds = -1011;
                } else {
                    // The cast applies to the millisecond difference before dividing, giving whole
                    // seconds rounded down: 2500 ms gives 2, and 900 ms gives 0, which is reported
                    // as too short.
                    recordSeconds = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
                }
                if (recordSeconds > 0) {
                    setRecordingState(false);
                    String clientMsgId = generateMsgId();
                    // The stored length and the length sent are both capped at 60, so a 65-second
                    // press is recorded as 60.
                    Message msg = createMessage(recordPath, "3", clientMsgId, (recordSeconds > 60 ? 60 : recordSeconds));
                    messages.add(msg);
                    dbHelper.insertMessage2Table(msg);
                    refreshMessageList(messages.size());
                    webSocketService.startResendTimer(clientMsgId);
                    sendVoice(clientMsgId, recordSeconds > 60 ? 60 : recordSeconds);
                } else {
                    voiceMsgText.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Cancel path: the recorder is stopped and dropped, and a partly written file is
            // deleted.
            voiceMsgText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            if (mp3Recorder != null) {
                mp3Recorder.stop();
                mp3Recorder = null;
                if (recordFile != null && recordFile.exists() && !recordFile.isDirectory()) {
                    recordFile.delete();
                }
            }
        }
        return true;
    }

    private boolean isInsideVoiceButton(float x, float y) {
        // Uses coordinates relative to the button itself with strict bounds, so the edges count as
        // outside: with a width of 200, x = 200 is outside and x = 199.5 is inside.
        return (x > 0) && (x < voiceButton.getWidth())
                && (y > 0) && (y < voiceButton.getHeight());
    }

    private String generateMsgId() {
        // Joins school code, user id, teacher id and the current millis; two ids created in the
        // same millisecond for the same teacher would be equal.
        return ParentUtils.getAccountInfo(this).getSchool_code() + ParentUtils.getUserInfo(this).getUser_id() + teacherId + System.currentTimeMillis();
    }

    /**
     * true shows the recording prompt and countdown; false also hides the whole voice panel, which
     * happens after a successful send.
     */
    private void setRecordingState(boolean recording) {
        if (recording) {
            voiceMsgText.setVisibility(View.VISIBLE);
            voiceMsgText.setText("正在录音");
            voiceTimeText.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceMsgText.setVisibility(View.INVISIBLE);
            voiceTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reposts itself every 500 ms until stopRecording or ACTION_CANCEL removes it. It shows the
     * seconds left as 60 minus elapsed, so 12.4 s elapsed displays 48". Past 60 s it shows the
     * finished text and stops the recorder.
     */
    private Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            recordElapsed = (int) (new Date().getTime() - recordStartTime) / 1000;
            voiceTimeText.setText((60 - recordElapsed) + "\"");
            if (recordElapsed > 60) {
                voiceMsgText.setText("录音完成");
                voiceTimeText.setVisibility(View.INVISIBLE);
                P_SocketContactActirvity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mp3Recorder.stop();
                    }
                });
            }
            handler.postDelayed(recordTimerTask, 500);
        }
    };

    private void setupListeners() {
        inputEditText.addTextChangedListener(textWatcher);
        // Only pull-down refresh is used, to load older messages; load-more at the bottom is
        // switched off.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout m) {
                if (historyFromLocal) {
                    // In local mode, further pages load until historyPage reaches the stored
                    // message count for this teacher; with no stored messages the prompt appears
                    // at once.
                    if (historyPage >= dbHelper.getMessageCountById(teacherId)) {
                        SnackbarUtils.showShortSnackbar(chatListView, "无历史消息");
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                            }
                        }, 500);
                    } else {
                        historyPage++;
                        loadHistoryPage();
                    }
                } else {
                    // In server mode, "-1" in historyOffset stops further requests; any other
                    // offset fetches the next older page with fromLocal false, so a failure does
                    // not switch to local data.
                    if ("-1".equals(historyOffset)) {
                        SnackbarUtils.showShortSnackbar(chatListView, "无历史消息");
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                            }
                        }, 500);
                    } else {
                        fetchHistory(false);
                    }
                }
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout v) {
                super.onRefreshLoadMore(v);
            }
        });
    }

    /**
     * Shows the send button and hides the picture button whenever the box holds text, and the
     * reverse when it is empty; lastText is set in onTextChanged and read in afterTextChanged.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence lastText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text also greys the send button and makes it unclickable.
            if (lastText.toString().length() == 0) {
                sendButton.setVisibility(View.GONE);
                imageButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(Color.parseColor("#CCCCCC"));
                sendButton.setClickable(false);
            } else {
                sendButton.setVisibility(View.VISIBLE);
                imageButton.setVisibility(View.GONE);
                sendButton.setTextColor(Color.parseColor("#D63E3E"));
                sendButton.setClickable(true);
            }
        }
    };

    /**
     * Walks the view tree depth-first and gives every view that is not a TextView (EditText
     * included) a touch listener that hides the soft keyboard. The listener returns false so the
     * touch still reaches the view's normal handling.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText) && !(view instanceof TextView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideSoftKeyboard(P_SocketContactActirvity.this);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Created when the activity is constructed, so its posts run on the activity's main thread; it
     * drives the record timer and the delayed voice upload.
     */
    private Handler handler = new Handler();

    /**
     * Press-and-hold recording: DOWN starts the recorder and timer, MOVE updates the prompt by
     * finger position, UP sends or cancels through stopRecording, and CANCEL stops everything and
     * resets recordSeconds.
     */
    private class RecordTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Any clip that is playing is stopped before a new recording starts.
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().stop();
                    }
                    setRecordingState(true);
                    try {
                        v.setPressed(true);
                        wakeLock.acquire();
                        // A fresh path and file are made on every press, so each recording writes
                        // its own file.
                        recordPath = buildRecordPath();
                        recordFile = new File(recordPath);
                        recordStartTime = System.currentTimeMillis();
                        mp3Recorder = new MP3Recorder(recordFile);
                        try {
                            mp3Recorder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.post(recordTimerTask);
                        mp3Recorder.getVolume();
                        // Returning true on ACTION_DOWN makes the view keep receiving the MOVE and
                        // UP events of this gesture.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld()) wakeLock.release();
                        if (isInsideVoiceButton(x, y)) {
                            voiceMsgText.setText("正在录音");
                        } else {
                            voiceMsgText.setText("松开取消录音");
                        }
                        // Returning false after a failure means this gesture sends no further
                        // events here, so stopRecording is not reached.
                        return false;
                    }
                case MotionEvent.ACTION_UP:
                    return stopRecording(v, x, y);
                case MotionEvent.ACTION_MOVE:
                    if (isInsideVoiceButton(x, y)) {
                        // Inside the button the prompt shows the finished text once more than 60 s
                        // have passed, or the recording text before that.
                        if (recordElapsed > 60) {
                            voiceMsgText.setText("录音完成");
                        } else {
                            voiceMsgText.setText("正在录音");
                        }
                    } else {
                        voiceMsgText.setText("松开取消录音");
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture stops the timer, wake lock and recorder and sets
                    // recordSeconds to 0; unlike a release outside the button, this path does not
                    // delete the file.
                    handler.removeCallbacks(recordTimerTask);
                    if (wakeLock.isHeld()) wakeLock.release();
                    if (mp3Recorder != null) {
                        mp3Recorder.stop();
                    }
                    recordSeconds = 0;
                    return false;
            }
            return false;
        }
    }

    /**
     * Stores the service instance from the local binder once binding completes; until then
     * webSocketService stays null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            WebSocketService.LocalBinder localBinder = (WebSocketService.LocalBinder) binder;
            webSocketService = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "WEBSOCKET_ACTION" broadcasts with a non-empty "message" extra are passed on to
            // handleSocketMessage.
            if ("WEBSOCKET_ACTION".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        handleSocketMessage(message);
                    }
                }
            }
        }
    };

    /**
     * Stops onStart from registering the receiver twice when the activity is restarted; it stays
     * registered until onDestroy.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter("WEBSOCKET_ACTION");
            registerReceiver(socketReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        unregisterReceiver(socketReceiver);
    }

    /**
     * Parses one socket frame. For "fromMsg" it builds a received message, adds it to the visible
     * list when it belongs to this teacher, and stores it if its id is new. For "sendStatus" with
     * status 1 it marks the matching local message as sent. Parse errors are printed and otherwise
     * ignored.
     */
    protected void handleSocketMessage(String message) {
        JSONObject json;
        try {
            json = new JSONObject(message);
            String cmd = json.optString("cmd");
            if ("fromMsg".equals(cmd)) {
                int recType = json.optInt("sendtype");
                String sender = json.optString("sendid");
                String msgId = json.optString("msgid");
                String msgType = json.optString("type");
                String recipient = json.optString("tid");
                Message msg = new Message();
                msg.setMsgid(json.optString("msgid"));
                msg.setContent(json.optString("data"));
                msg.setType(msgType);
                msg.setStatus(1);
                msg.setIsResend(false);
                msg.setIsGroup(1);
                msg.setSendType(1);
                msg.setIsPlay(false);
                msg.setPType(json.optInt("ptype"));
                msg.setVoice_length(json.optInt("voice_length"));
                msg.setProgress(100);
                // sendtype 1 marks a message from the other side, sent by sendid to this student;
                // any other value is treated as from this account, with tid as recipient.
                if (recType == 1) {
                    msg.setFromMe(false);
                    msg.setSendid(sender);
                    msg.setRecid(String.valueOf(studentUid));
                } else {
                    msg.setFromMe(true);
                    msg.setSendid(String.valueOf(studentUid));
                    msg.setRecid(recipient);
                }
                // Voice messages (type "3") start unplayed with isRead 0; all other types start as
                // read.
                if (msgType.equals("3")) {
                    msg.setIsRead(0);
                } else {
                    msg.setIsRead(1);
                }
                msg.setDate(String.valueOf(System.currentTimeMillis()));
                if (recType == 1) {
                    // Only messages whose teacher matches this screen join the visible list. An
                    // Unread row with count 0 is added when dbHelper.isHaveSendId reports the
                    // teacher.
                    if (sender.equals(teacherId)) {
                        messages.add(msg);
                        if (dbHelper.isHaveSendId(sender)) {
                            Unread unread = new Unread(sender, msgId, 0);
                            dbHelper.insertUnread2Table(unread);
                        }
                    }
                } else {
                    if (recipient.equals(teacherId)) {
                        messages.add(msg);
                        if (dbHelper.isHaveSendId(recipient)) {
                            Unread unread1 = new Unread(recipient, msgId, 0);
                            dbHelper.insertUnread2Table(unread1);
                        }
                    }
                }
                // Storing is not limited to this teacher, so frames for other conversations still
                // reach the database when their id is new.
                if (!dbHelper.isHaveMsgId(msgId)) {
                    dbHelper.insertMessage2Table(msg);
                }
                refreshMessageList(messages.size());
            } else if ("sendStatus".equals(cmd)) {
                try {
                    String msgId = json.optString("msgid");
                    int status = json.optInt("status");
                    // Only status 1 is acted on: the first message with that id goes from pending
                    // to sent, loses its resend flag, is persisted, shows full progress, and is
                    // inserted if the database lacks it.
                    if (status == 1) {
                        for (Message msg : messages) {
                            if (msgId.equals(msg.getMsgid())) {
                                if (msg.getStatus() == 0) msg.setStatus(1);
                                if (msg.getIsResend()) msg.setIsResend(false);
                                dbHelper.updateMsgStatusOrResend(msg);
                                msg.setProgress(100);
                                if (chatAdapter != null) {
                                    chatAdapter.notifyDataSetChanged();
                                }
                                if (!dbHelper.isHaveMsgId(msgId)) {
                                    dbHelper.insertMessage2Table(msg);
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the adapter and its resend listener on the first call and only notifies it
     * afterwards. It then selects the given index and closes the refresh spinner after 500 ms.
     * Appending callers pass messages.size() to jump to the end; prepending callers pass size
     * minus the number added, so 10 old plus 20 new selects index 10.
     */
    private void refreshMessageList(int position) {
        if (chatAdapter == null) {
            chatAdapter = new ChatMessageAdapter(messages, teacher, this);
            chatAdapter.setOnResendListener(new ChatMessageAdapter.OnResendListener() {
                @Override
                public void onResend(int position) {
                    if (messages.get(position).getType().equals("1")) {
                        sendTextMessage(messages.get(position).getContent(), messages.get(position).getMsgid(), true);
                    } else {
                        if (messages.get(position).getType().equals("2")) {
                            String resendContent = messages.get(position).getContent();
                            if (resendContent.startsWith("file") || resendContent.startsWith("/")) {
                                // Cleared so the upload pass only handles this one image.
                                pendingFilePaths.clear();
                                pendingFilePaths.put(messages.get(position).getMsgid(), resendContent.startsWith("/") ? "file://" + resendContent : resendContent);
                                for (Message msg : messages) {
                                    if (messages.get(position).getMsgid().equals(msg.getMsgid())) {
                                        webSocketService.startResendTimer(messages.get(position).getMsgid());
                                        msg.setStatus(0);
                                        msg.setIsResend(false);
                                        msg.setProgress(0);
                                        dbHelper.updateMsgStatusOrResend(msg);
                                        chatAdapter.notifyDataSetChanged();
                                        uploadPendingFiles();
                                        break;
                                    }
                                }
                            } else {
                                webSocketService.startResendTimer(messages.get(position).getMsgid());
                                sendMessage(messages.get(position).getContent(), messages.get(position).getMsgid(), "2", 0, true);
                            }
                        } else {
                            if (messages.get(position).getType().equals("3")) {
                                webSocketService.startResendTimer(messages.get(position).getMsgid());
                                // Voice content starting with "/storage/" is a local file, so it
                                // is uploaded again; any other content is taken as an uploaded URL
                                // and resent directly.
                                if (messages.get(position).getContent().startsWith("/storage/")) {
                                    for (Message msg : messages) {
                                        if (messages.get(position).getMsgid().equals(msg.getMsgid())) {
                                            msg.setStatus(0);
                                            msg.setIsResend(false);
                                            msg.setProgress(0);
                                            dbHelper.updateMsgStatusOrResend(msg);
                                            chatAdapter.notifyDataSetChanged();
                                            //重新上传一遍语音
                                            sendVoice(messages.get(position).getMsgid(), messages.get(position).getVoice_length());
                                            break;
                                        }
                                    }

                                } else {
                                    //发送失败，只重发
                                    webSocketService.startResendTimer(messages.get(position).getMsgid());
                                    sendMessage(messages.get(position).getContent(),
                                            messages.get(position).getMsgid(), "3", messages.get(position).getVoice_length(), true);
                                }
                            }
                        }
                    }
                }
            });
            chatListView.setAdapter(chatAdapter);
        } else {
            chatAdapter.notifyDataSetChanged();
        }
        chatListView.setSelection(position);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.finishRefresh();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 event) {
        int eventCode = event.getCode();
        if (eventCode == 10013) {
            Message msg = (Message) event.getBundle().getSerializable("msg");
            if (msg == null) return;
            int i = 0;
            for (Message message : messages) {
                if (message.getMsgid().equals(msg.getMsgid())) {
                    messages.set(i, msg);
                    chatAdapter.notifyDataSetChanged();
                    break;
                }
                i++;
            }
        }
    }

    /**
     * Keeps the first copy of each message as judged by Message's equals and hashCode and keeps
     * the list order; the list object itself is reused, so the adapter's reference stays valid.
     */
    private void removeDuplicateMessages() {
        Set<Message> set = new HashSet<>();
        List<Message> newList = new ArrayList<>();
        for (Message data : messages) {
            if (set.add(data)) {
                newList.add(data);
            }
        }
        messages.clear();
        messages.addAll(newList);
    }

    /**
     * Starts a new thread so preparing and uploading images begins off the main thread.
     */
    private void uploadPendingFiles() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFileMessages();
            }
        });
        thread.start();
    }

    /**
     * For each pending entry whose value does not start with "http", prepares the image from its
     * local path and uploads the prepared file. On success it records the URL, writes it to the
     * database under the client id, and sends a type "2" socket message. Failures are printed or
     * ignored, leaving the message pending.
     */
    private void uploadFileMessages() {
        for (final Map.Entry<String, String> entry : pendingFilePaths.entrySet()) {
            try {
                if (!entry.getValue().toString().startsWith("http")) {
                    ParentUtils.prepareImage(this, toLocalPath(entry.getValue().toString()), new ParentUtils.OnImageReadyListener() {
                        @Override
                        public void onImageReady(String filePath) {
                            HttpRequests.createTokenPostRequest(P_SocketContactActirvity.this, ParentUtils.getUploadUrl(P_SocketContactActirvity.this))
                                    .file(filePath)
                                    .upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<UploadFileModel> response) {
                                            handleUploadResponse(response);
                                        }

                                        public void handleUploadResponse(BaseModel<UploadFileModel> fileBean) {
                                            if (fileBean == null) {
                                                return;
                                            }
                                            // entry is captured as final, so the asynchronous
                                            // callback still knows which client id the URL belongs
                                            // to.
                                            uploadedImageUrls.put(entry.getKey().toString(), fileBean.getData().getUrl());
                                            dbHelper.updateImgOrAudioUrl(entry.getKey().toString(), fileBean.getData().getUrl());
                                            sendMessage(fileBean.getData().getUrl(), entry.getKey().toString(), "2", 0, false);
                                        }

                                        @Override
                                        public void onFail(ws_ret errMsg) {
                                        }
                                    });
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发送文字消息
     * 文字消息直接走 socket 通信
     */
    private void sendTextMessage(String content, String clientMsgId, boolean isResend) {
        Log.i("test2", "msgId=" + clientMsgId);
        // The resend timer is started under the client id before the frame goes out, on both first
        // sends and resends.
        webSocketService.startResendTimer(clientMsgId);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", BaseApplication.getInstance().getClientId());
            jsonObject.put("data", content);
            jsonObject.put("type", "1");
            jsonObject.put("rectype", "1");
            jsonObject.put("recid", teacherId);
            jsonObject.put("msgid", clientMsgId);
            jsonObject.put("is_group", "1");
            jsonObject.put("voice_length", 0);
            webSocketService.sendMessage(jsonObject.toString());//发送消息
            // A first send creates, stores and shows a new pending message; a resend finds the
            // existing one by id and resets it to pending.
            if (!isResend) {
                Message message = createMessage(content, "1", clientMsgId, 0);
                //1.添加到界面中
                messages.add(message);
                dbHelper.insertMessage2Table(message);//2.保存到数据库
                refreshMessageList(messages.size());//3.界面刷新
            } else {
                for (Message msg : messages) {
                    if (clientMsgId.equals(msg.getMsgid())) {
                        msg.setStatus(0);
                        msg.setIsResend(false);
                        dbHelper.updateMsgStatusOrResend(msg);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an outgoing message from this student to the current teacher: pending (status 0),
     * zero progress, marked read, dated now in millis as a string; sortByDate later parses that
     * string as a long.
     */
    private Message createMessage(String content, String type, String clientMsgId, int voiceLength) {
        Message message = new Message();
        message.setMsgid(clientMsgId);
        message.setFromMe(true);
        message.setIsResend(false);
        message.setSendid(String.valueOf(studentUid));
        message.setRecid(teacherId);
        message.setStatus(0);
        message.setContent(content);
        message.setType(type);
        message.setSendType(0);
        message.setIsGroup(0);
        message.setIsPlay(false);
        message.setProgress(0);
        message.setPType(ParentUtils.getUserInfo(this).getDetails().getIdentity());
        message.setIsRead(1);
        message.setVoice_length(voiceLength);
        message.setDate(String.valueOf(System.currentTimeMillis()));
        return message;
    }

    private String toLocalPath(String filePath) {
        return filePath.substring(8, filePath.length());
    }

    /**
     * Sends the same socket frame as sendTextMessage but with the given type and voice length.
     * Only a resend touches local state, resetting the matching message to pending with zero
     * progress; first sends come from upload callbacks whose message already exists.
     */
    private void sendMessage(String content, String clientMsgId, String type, int voiceLength, boolean isResend) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", BaseApplication.getInstance().getClientId());
            jsonObject.put("data", content);
            jsonObject.put("type", type);
            jsonObject.put("rectype", "1");
            jsonObject.put("recid", teacherId);
            jsonObject.put("msgid", clientMsgId);
            jsonObject.put("is_group", "1");
            jsonObject.put("voice_length", voiceLength);
            Logger.logMessage("sendMsg = " + jsonObject.toString());
            webSocketService.sendMessage(jsonObject.toString());//发送消息
            if (isResend) {
                for (Message msg : messages) {
                    if (clientMsgId.equals(msg.getMsgid())) {
                        msg.setStatus(0);
                        msg.setIsResend(false);
                        msg.setProgress(0);
                        dbHelper.updateMsgStatusOrResend(msg);
                        chatAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendVoice(final String msgId, final int voiceLength) {
        // Uses the content of the message with this id as the file path, since resends pass an
        // older message's id, and falls back to recordPath when no message matches. The upload is
        // posted 200 ms later on the main handler.
        final String filePrefix = ParentUtils.getFilePrefix(P_SocketContactActirvity.this, "2");
        String path = recordPath;
        for (Message msg : messages) {
            if (msgId.equals(msg.getMsgid())) {
                path = msg.getContent();
                break;
            }
        }
        final String voicePath = path;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadVoiceFile(voicePath, filePrefix, msgId, voiceLength);
            }
        }, 200);
    }

    /**
     * Uploads the clip with the token request. On a non-null response it records the URL, writes
     * it to the database under the message id, and sends a type "3" frame carrying the voice
     * length; onFail does nothing.
     */
    private void uploadVoiceFile(String filePath, final String filePrefix, final String msgId, final int voiceLength) {
        HttpRequests.createTokenPostRequest(P_SocketContactActirvity.this, ParentUtils.getUploadUrl(P_SocketContactActirvity.this))
                .file(filePath)
                .upload(new BaseHttpCallback<BaseModel<UploadFileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UploadFileModel> response) {
                        handleUploadResponse(response);
                    }

                    public void handleUploadResponse(final BaseModel<UploadFileModel> fileBean) {
                        if (fileBean == null) {
                            return;
                        }
                        uploadedAudioUrls.put(msgId, fileBean.getData().getUrl());
                        dbHelper.updateImgOrAudioUrl(msgId, fileBean.getData().getUrl());
                        sendMessage(fileBean.getData().getUrl(), msgId, "3", voiceLength, false);
                    }

                    @Override
                    public void onFail(ws_ret errMsg) {
                    }
                });
    }

    /**
     * 加载分页历史数据（本地缓存）
     */
    private void loadHistoryPage() {
        // Adds one database page in front of the current list, drops duplicates, and keeps the
        // selection near the earlier messages.
        List<Message> dbData = dbHelper.getHistoryMessage(teacherId, historyPage);
        messages.addAll(0, dbData);
        removeDuplicateMessages();
        refreshMessageList(messages.size() - dbData.size());
    }

    /**
     * 从本地数据库加载历史消息
     */
    private void loadLocalHistory() {
        // Switches pull-to-refresh to local paging for the rest of this screen's life, then shows
        // the first page scrolled to the end.
        historyFromLocal = true;//只走一次本地缓存
        List<Message> dbData = dbHelper.getHistoryMessage(teacherId, historyPage);
        messages.addAll(0, dbData);
        removeDuplicateMessages();
        refreshMessageList(messages.size());
    }


    /**
     * 拉去历史缓存数据
     */
    private void fetchHistory(final boolean fromLocal) {
        // Posts to "message/gethistory.json" with the current offset, the teacher as recid and the
        // student uid as sendid. onAfter closes the refresh spinner 500 ms later. When fromLocal
        // is true, a failure or an empty result falls back to the database; otherwise an empty
        // result only shows a prompt.
        HttpRequests.createFileRequest(P_SocketContactActirvity.this, "message/gethistory.json")
                .with(this)
                .addParams("is_group", "1")
                .addParams("offset", historyOffset)
                .addParams("recid", teacherId)
                .addParams("sendid", String.valueOf(studentUid))//家长端的sendid为学生的uid
                .addParams("school_code", ParentUtils.getUserInfo(this).getSchool_code())
                .addParams("token", ParentUtils.getAccountInfo(this).getSchool_token())
                .addParams("uid", String.valueOf(ParentUtils.getAccountInfo(this).getUser_id()))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<HistoryModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HistoryModel> response) {
                        onHistoryLoaded(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        refreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefreshing();
                            }
                        }, 500);
                    }

                    @Override
                    public void onFail(ws_ret errMsg) {
                        if (fromLocal) loadLocalHistory();
                    }

                    @Override
                    public void onNoData(ws_ret errMsg) {
                        if (fromLocal) {
                            loadLocalHistory();
                        } else {
                            SnackbarUtils.showShortSnackbar(chatListView, "暂无历史消息");
                        }
                    }
                });
    }

    private void onHistoryLoaded(BaseModel<HistoryModel> response) {
        if (response == null) {
            return;
        }
        // Counted before handling, so the first response sees a count of 1 and stores its rows
        // with insertMessage2Table.
        historyRequestCount++;
        handleHistoryResponse(response);
    }

    private void handleHistoryResponse(BaseModel<HistoryModel> response) {
        // The offset is saved before the list is converted, so the next pull-to-refresh asks for
        // the page after this one.
        historyOffset = response.getData().getOffset();
        List<Message> msgList = new ArrayList<>();
        for (int i = 0; i < response.getData().getList().size(); i++) {
            Message msg = new Message();
            String msgType = String.valueOf(response.getData().getList().get(i).getType());
            String msgId = response.getData().getList().get(i).getMsgid();
            msg.setMsgid(msgId);
            msg.setContent(response.getData().getList().get(i).getData());
            msg.setDate(response.getData().getList().get(i).getCreated());
            // An empty voice_length becomes 0; otherwise the text is parsed as an int.
            if (!TextUtils.isEmpty(response.getData().getList().get(i).getVoice_length())) {
                msg.setVoice_length(Integer.parseInt(response.getData().getList().get(i).getVoice_length()));
            } else {
                msg.setVoice_length(0);
            }
            msg.setPType(response.getData().getList().get(i).getPtype());
            msg.setStatus(1);
            msg.setIsGroup(1);
            msg.setIsResend(false);
            msg.setIsPlay(false);
            msg.setProgress(100);
            msg.setType(msgType);
            // ptype 0 marks a message the teacher sent to the student; any other ptype is treated
            // as sent by this side to the teacher.
            if (response.getData().getList().get(i).getPtype() == 0) {
                msg.setFromMe(false);
                msg.setSendType(1);
                msg.setRecid(String.valueOf(studentUid));
                msg.setSendid(teacherId);
            } else {
                msg.setFromMe(true);
                msg.setSendType(2);
                msg.setRecid(teacherId);
                msg.setSendid(String.valueOf(studentUid));
            }
            // For voice messages, the played flag is copied from the stored copy when one exists,
            // so a clip already listened to stays read after reloading history; new ones start
            // unread.
            if ("3".equals(msgType)) {
                Message historyMsg = DBHelper.getInstance(this).getMessageById(msgId);
                if (historyMsg != null) {
                    msg.setIsRead(historyMsg.getIsRead());
                } else {
                    msg.setIsRead(0);
                }
            } else {
                msg.setIsRead(1);
            }
            msgList.add(msg);
        }
        if (!msgList.isEmpty()) {
            messages.addAll(0, msgList);
            // Collections.sort works in place and sortByDate returns the same list, so the adapter
            // still holds the object that was sorted.
            messages = sortByDate(messages);
            for (int i = 0; i < messages.size(); i++) {
                if (!dbHelper.isHaveMsgId(messages.get(i).getMsgid())) {
                    // Every message in the list that has no row yet is written, not only the new
                    // page; the first response uses insertMessage2Table and later ones use
                    // insertMsgOnly.
                    if (historyRequestCount > 1) {
                        dbHelper.insertMsgOnly(messages.get(i));
                    } else {
                        dbHelper.insertMessage2Table(messages.get(i));
                    }
                }
            }
            refreshMessageList(messages.size() - msgList.size());
            // 更新未读信息
            boolean hasRespond = dbHelper.isHaveSendId(teacherId);
            if (hasRespond) {
                dbHelper.updateUnreadNum(teacherId);
            }
        }
    }

    /**
     * Sorts in ascending order of the date string parsed as a long, so "9000" comes before "10000"
     * even though string order would reverse them. Collections.sort is stable, so equal times keep
     * their order, and a date that is not numeric throws.
     */
    private static List<Message> sortByDate(List<Message> messages) {
        Collections.sort(messages, new Comparator() {
            public int compare(Object o1, Object o2) {
                Message m1 = (Message) o1;
                Message m2 = (Message) o2;
                return compareMessages(m1, m2);
            }

            public int compareMessages(Message s1, Message s2) {
                Long l1 = Long.parseLong(s1.getDate());
                Long l2 = Long.parseLong(s2.getDate());
                if (l1 > l2) return 1;
                if (l1.equals(l2)) return 0;
                return -1;
            }
        });
        return messages;
    }

}
