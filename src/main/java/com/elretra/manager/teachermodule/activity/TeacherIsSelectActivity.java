/*
 * Lets a user send one message, as text, a picture or a voice recording, to every teacher checked
 * on the previous screen. initData binds WebSocketService, registers a broadcast receiver, reads
 * the teacher list from the launching bundle and copies the checked entries into a removable list.
 * Text goes straight into a JSON frame. Pictures and recordings first pass through
 * TeacherUtils.uploadFiles, and only successful uploads become frames that carry the returned url.
 * Every frame goes out through the bound service with recipient ids built from the selected list.
 * Recording is driven by a touch listener: a press starts the recorder, the wake lock and a
 * countdown, and the release decides whether to send or cancel.
 */
package com.elretra.manager.teachermodule.activity;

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
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.PhotoPicker;

import com.czt.mp3recorder.MP3Recorder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.adapter.SelectedTeacherAdapter;
import com.elretra.manager.teachermodule.audio.AudioPlayer;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.service.WebSocketService;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 代码实现1对多聊天功能
 */

public class TeacherIsSelectActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, View.OnFocusChangeListener {
    /**
     * View references, assigned in initView from the layout returned by getLayoutId; the click
     * handlers and the voice and input listeners read these fields.
     */
    IconTextView backButton;
    MarqueeTextView titleText;
    IconTextView rightButton;
    RelativeLayout selectedContainer;
    TextView selectedCountText;
    ListView selectedListView;
    IconTextView voiceButton;
    IconTextView imageButton;
    IconTextView telButton;
    TextView sendButton;
    EditText chatInput;
    ImageButton hideVoiceButton;
    RelativeLayout voiceLayout;
    ImageButton voicePressButton;
    TextView voiceMsgText;
    TextView voiceTimeText;

    private SelectedTeacherAdapter selectedAdapter;
    /**
     * Acquired when a press on the record button begins, and released in handleVoiceRelease or
     * when starting the recording fails.
     */
    private PowerManager.WakeLock wl;//电源管理控制对象
    private String schoolCode;
    private MP3Recorder mp3Recorder;
    private String chatText;
    private File voiceFile;
    /**
     * Most recent proximity reading, set in onSensorChanged and compared there against the
     * sensor's maximum range.
     */
    float lastSensorValue = 0;
    /**
     * Null until onServiceConnected runs, so a send before the bind completes throws inside the
     * senders' try blocks and is only logged.
     */
    protected WebSocketService webSocketService;
    /**
     * Copies of the checked entries from teacherList; the adapter shows these, and getRecipientIds
     * builds the recid field from them.
     */
    private List<TeacherModel.TeacherEntity> selectedTeachers = new ArrayList<>();
    private List<TeacherModel.TeacherEntity> teacherList;
    /**
     * Count of checked teachers, taken from the bundle and decremented on each removal; it is
     * shown through selectedNumFormat and passed back when the selection screen is reopened.
     */
    private int checkedNum;
    private String selectedNumFormat;
    /**
     * Path of the current recording, replaced on every press and handed to uploadVoice when a
     * recording is sent.
     */
    private String voicePath = "";
    /**
     * Duration in seconds of the latest recording (0 to 60), or -1011 when the file came out
     * empty; every outgoing frame copies it into voice_length.
     */
    private int length = 0;
    SensorManager sm = null;
    Sensor sensor = null;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private Map<String, String> picPaths = new HashMap<>();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.is_selected_lt) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("teacherList", (ArrayList) teacherList);
            bundle.putInt("checkNum", checkedNum);
            Intent intent = new Intent(this, TeacherSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        } else if (v.getId() == R.id.chat_send_btn) {
            chatText = chatInput.getText().toString().trim();
            if (TextUtils.isEmpty(chatText)) {
                SnackbarUtils.showShortSnackbar(selectedListView, "请输入内容");
                return;
            }
            // The limit is on encoded bytes, not characters; with Android's default UTF-8, 400
            // Chinese characters take 1200 bytes and are rejected, while 1000 ASCII characters
            // pass.
            if (chatText.getBytes().length > 1024) {
                SnackbarUtils.showShortSnackbar(selectedListView, "输入内容超过字数限制");
                return;
            }
            sendTextMessage(chatText, createMsgId());
            // The input is cleared only after the send attempt, so a rejected message stays in the
            // box for editing.
            chatInput.setText("");
        } else if (v.getId() == R.id.imAudio) {
            // Only opens the recording panel; recording itself starts on a press of
            // voicePressButton, handled by RecordTouchListener.
            boolean permission = TeacherUtils.hasRecordPermission();
            if (permission) {
                voiceLayout.setVisibility(View.VISIBLE);
                setVoiceUiVisible(true);
                voiceMsgText.setText("按住说话,移到四周取消");
                voiceTimeText.setText("60\"");
            } else {
                SnackbarUtils.showShortSnackbar(chatInput, "没有录音权限,请开启权限");
            }
        } else if (v.getId() == R.id.imImage) {
            // Request code 1 is what onActivityResult matches to read the picked files.
            PhotoPicker.start(this, 1, 1);
        } else if (v.getId() == R.id.btnHideVoice) {
            voiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_teacher_is_select;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
        selectedContainer = (RelativeLayout) findView(R.id.is_selected_lt);
        selectedCountText = (TextView) findView(R.id.is_selected_tv);
        selectedListView = (ListView) findView(R.id.is_selected_listview);
        voiceButton = (IconTextView) findView(R.id.imAudio);
        imageButton = (IconTextView) findView(R.id.imImage);
        telButton = (IconTextView) findView(R.id.imTel);
        sendButton = (TextView) findView(R.id.chat_send_btn);
        chatInput = (EditText) findView(R.id.imChatInput);
        hideVoiceButton = (ImageButton) findView(R.id.btnHideVoice);
        voiceLayout = (RelativeLayout) findView(R.id.im_voice);
        voicePressButton = (ImageButton) findView(R.id.voice_btn);
        voiceMsgText = (TextView) findView(R.id.voice_msg);
        voiceTimeText = (TextView) findView(R.id.voice_time);
        backButton.setOnClickListener(this);
        selectedContainer.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        hideVoiceButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = new Intent(this, WebSocketService.class);
        // BIND_AUTO_CREATE starts the service if needed; webSocketService is assigned only later,
        // in onServiceConnected. Both this bind and the receiver below are undone in onDestroy.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        IntentFilter iFilter = new IntentFilter("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION");
        registerReceiver(messageReceiver, iFilter);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // Asks for the microphone at entry; the voice button checks again through
            // TeacherUtils.hasRecordPermission before opening the panel.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0X65);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Turns off the tap-outside keyboard hiding in dispatchTouchEvent for this screen.
        setKeyboardHideEnabled(false);
        schoolCode = TeacherUtils.getUserInfo(this).getSchool_code();
        titleText.setText(getResources().getString(R.string.group_send));
        backButton.setText(getResources().getString(R.string.icon_cancel));
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The launching Intent must carry a "bundle" extra holding a "teacherList" ArrayList;
        // without it these lines throw during setup.
        teacherList = (ArrayList<TeacherModel.TeacherEntity>) bundle.getSerializable("teacherList");
        checkedNum = bundle.getInt("checkNum", 0);
        selectedNumFormat = getResources().getString(R.string.is_selected_num);
        telButton.setVisibility(View.GONE);
        telButton.setClickable(false);
        PowerManager pm = (PowerManager) this.getSystemService(this.POWER_SERVICE);// 创建PowerManager对象
        // The dim wake lock keeps the screen from sleeping while a voice button press is held.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getName());
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        voicePressButton.setOnTouchListener(new RecordTouchListener());
        chatInput.setOnFocusChangeListener(this);
        chatInput.addTextChangedListener(new ChatInputWatcher());
        // Must run before setupAdapter so the adapter starts with the copied selection.
        copyCheckedTeachers();
        setupAdapter();
    }

    /**
     * Builds fresh entities rather than reusing the originals, so removing a row here changes
     * teacherList only through the explicit user_id match in onItemRemove.
     */
    private void copyCheckedTeachers() {
        for (TeacherModel.TeacherEntity entity : teacherList) {
            if (entity.isChecked()) {
                TeacherModel.TeacherEntity teacher = new TeacherModel.TeacherEntity();
                teacher.setIsChecked(entity.isChecked());
                teacher.setFirst_letter(entity.getFirst_letter());
                teacher.setName(entity.getName());
                teacher.setAvatar(entity.getAvatar());
                teacher.setSex(entity.getSex());
                teacher.setUser_id(entity.getUser_id());
                selectedTeachers.add(teacher);
            }
        }
    }

    private void setupAdapter() {
        selectedCountText.setText(String.format(selectedNumFormat, checkedNum));
        selectedAdapter = new SelectedTeacherAdapter(this, selectedTeachers);
        selectedListView.setAdapter(selectedAdapter);
        selectedAdapter.setOnItemRemoveListener(new SelectedTeacherAdapter.OnItemRemoveListener() {
            @Override
            public void onItemRemove(int position) {
                int userId = selectedTeachers.get(position).getUser_id();
                for (TeacherModel.TeacherEntity entity : teacherList) {
                    if (entity.getUser_id() == userId) {
                        entity.setIsChecked(false);
                        checkedNum--;
                        break;
                    }
                }
                selectedTeachers.remove(position);
                selectedAdapter.notifyDataSetChanged();
                selectedCountText.setText(String.format(selectedNumFormat, checkedNum));
            }
        });
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Request code 1 matches PhotoPicker.start(this, 1, 1) in onClick.
        if (res == RESULT_OK) {
            if (req == 1) {
                List<String> picFiles = data.getStringArrayListExtra("extra_result_selection_path");

                // Only the latest picker result is sent; earlier entries would otherwise be
                // uploaded again.
                if (picPaths.size() != 0) picPaths.clear();
                for (int i = 0; i < picFiles.size(); i++) {
                    Logger.logMessage("picFiles_url" + picFiles.get(i));
                    // Each picture gets its own key from createMsgId, which ends in the current
                    // millisecond time.
                    String key = createMsgId();
                    picPaths.put(key, "file://" + picFiles.get(i));
                }
                showLoadingDialog("发送中...", (LoadingDialog) null);
                // The 200 ms post runs sendPictures after the loading dialog has been shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendPictures();
                    }
                }, 200);
            }
        }
    }

    private boolean isKeyboardHideEnabled = true;

    public boolean isKeyboardHideEnabled() {
        return isKeyboardHideEnabled;
    }

    public void setKeyboardHideEnabled(boolean isKeyboardHideEnabled) {
        this.isKeyboardHideEnabled = isKeyboardHideEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on ACTION_DOWN, and always passes the event on to super, so hiding the
        // keyboard never consumes the touch.
        if (MotionEvent.ACTION_DOWN == event.getAction()) {
            if (!isKeyboardHideEnabled()) return super.dispatchTouchEvent(event);
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, event)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Compares the window-relative touch point with the focused EditText's window bounds; the
     * inequalities are strict, so a touch on the exact edge counts as outside. A null or
     * non-EditText focus returns false, so no keyboard hiding happens.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] loc = {0, 0};
            view.getLocationInWindow(loc);
            int x0 = loc[0];
            int x1 = x0 + view.getWidth();
            int y0 = loc[1];
            int y1 = y0 + view.getHeight();
            return !(event.getX() > x0 && event.getX() < x1 && event.getY() > y0 && event.getY() < y1);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the binder to be the service's LocalBinder, which holds when
            // binding locally to WebSocketService.
            webSocketService = ((WebSocketService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg;
            if ("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    msg = bundle.getString("message");
                    // Null or empty payloads are dropped before the onMessageReceived hook; here
                    // that hook has an empty body.
                    if (msg == null || "".equals(msg)) return;
                    Logger.logMessage("BaseCommuncationActivity onReceive = " + msg);
                    onMessageReceived(msg);
                }
            }
        }
    };

    protected void onMessageReceived(String message) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with bindService and registerReceiver in initData; each may run only once per
        // registration.
        unbindService(serviceConnection);
        unregisterReceiver(messageReceiver);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        lastSensorValue = event.values[0];
        AudioPlayer sMediaPlayerInstance = AudioPlayer.getInstance();
        if (sMediaPlayerInstance.isPlaying()) {
            sMediaPlayerInstance.stop();
            // A reading other than the sensor's maximum range counts as near; playback is stopped
            // and restarted looped with the negated flag, and only while audio is already playing.
            boolean isEar = (lastSensorValue != sensor.getMaximumRange());
            sMediaPlayerInstance.playLooped(!isEar);
        }
    }

    /**
     * Builds one IMG upload entry per stored path, each with the same ".jpg" suffix, fixed size
     * "100" and an upload url from buildFileUrl, then uploads the whole batch in one call.
     */
    private void sendPictures() {
        List<QiNiuFileModel> mUploadList = new ArrayList<>();
        for (Map.Entry<String, String> entry : picPaths.entrySet()) {
            QiNiuFileModel mQiNiuFileModel = new QiNiuFileModel();
            mQiNiuFileModel.setFileHZ(".jpg");
            mQiNiuFileModel.setPath(stripFilePrefix(entry.getValue().toString()));
            mQiNiuFileModel.setIsuploaded(false);
            mQiNiuFileModel.setSuccessed(false);
            // The origin, type and size set here are the same for every entry in the batch.
            mQiNiuFileModel.setFrom(0);
            mQiNiuFileModel.setType(TeacherUtils.TYPE.IMG);
            mQiNiuFileModel.setFileSize("100");
            mQiNiuFileModel.setUrl(TeacherUtils.buildFileUrl(this, TeacherUtils.TYPE.IMG));
            mUploadList.add(mQiNiuFileModel);
        }
        TeacherUtils.uploadFiles(mUploadList, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onUploadComplete(List<QiNiuFileModel> QiNiuFileModels) {
                // Only pictures that uploaded successfully are sent, each with a new message id;
                // failures are skipped and "sent" is shown only if at least one picture went out.
                boolean anySent = false;
                for (int i = 0; i < QiNiuFileModels.size(); i++) {
                    if (QiNiuFileModels.get(i).isSuccessed()) {
                        String key = createMsgId();
                        sendMediaMessage(QiNiuFileModels.get(i).getUrl(), key, "2");
                        anySent = true;
                    }
                }
                hideLoadingDialog();
                SnackbarUtils.showLongSnackbar(selectedListView, anySent ? "已发送" : "发送失败");
            }
        });
    }

    /**
     * Shared by ACTION_UP and ACTION_CANCEL: it stops the countdown and frees the wake lock first,
     * then sends if the finger is still on the button, or deletes the recording if not.
     */
    private boolean handleVoiceRelease(View v, float x, float y) {
        v.setPressed(false);
        mHandler.removeCallbacks(mRunnable);
        if (wl.isHeld()) {
            wl.release();
        }
        if (isInsideVoiceButton(x, y)) {
            try {
                if (mp3Recorder.isRecording()) {
                    mp3Recorder.stop();
                }
                // An existing empty file means nothing was captured; it is deleted and -1011 set
                // as length so the check below fails and the too-short message shows.
                if (voiceFile != null && voiceFile.exists() && voiceFile.isFile() && voiceFile.length() == 0) {
                    voiceFile.delete();
                    length = -1011;
                } else {
                    // The cast applies to the millisecond difference before dividing, so 4500 ms
                    // gives 4 and 900 ms gives 0, which counts as too short.
                    length = (int) (System.currentTimeMillis() - startTime) / 1000;
                }
                if (length > 0) {
                    // The countdown stops the recorder once more than 60 seconds pass, so a
                    // slightly longer hold is still reported as 60.
                    if (length >= 60) {
                        length = 60;
                    }
                    setVoiceUiVisible(false);
                    String key = createMsgId();
                    showLoadingDialog("发送中...", (LoadingDialog) null);
                    // The message id is made now, but upload and sending start 200 ms later
                    // through sendVoiceDelayed.
                    sendVoiceDelayed(key, voicePath);
                } else {
                    voiceMsgText.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Leaving the button before release discards the recording: the recorder is stopped
            // and dropped, and its file is deleted.
            voiceMsgText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            if (mp3Recorder != null) {
                mp3Recorder.stop();
                mp3Recorder = null;
                if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                    voiceFile.delete();
                }
            }
        }
        return true;
    }

    /**
     * Showing resets the prompt and timer text for a new recording; hiding closes the whole voice
     * panel as well as the texts.
     */
    private void setVoiceUiVisible(boolean show) {
        if (show) {
            voiceMsgText.setVisibility(View.VISIBLE);
            voiceMsgText.setText("正在录音");
            voiceTimeText.setVisibility(View.VISIBLE);
        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceMsgText.setVisibility(View.INVISIBLE);
            voiceTimeText.setVisibility(View.INVISIBLE);
        }
    }

    private class RecordTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                // Starting a recording acquires the wake lock, makes a new timestamped file, notes
                // startTime, starts the recorder and posts the countdown runnable.
                case MotionEvent.ACTION_DOWN:
                    setVoiceUiVisible(true);
                    try {
                        v.setPressed(true);
                        wl.acquire();//电源管理启动
                        voicePath = buildAudioFilePath();
                        voiceFile = new File(voicePath);
                        startTime = System.currentTimeMillis();
                        mp3Recorder = new MP3Recorder(voiceFile);
                        // A start failure is only logged, so the press still counts as a recording
                        // and handleVoiceRelease later finds an empty or missing file.
                        try {
                            mp3Recorder.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mHandler.post(mRunnable);
                        mp3Recorder.getVolume();
                    } catch (Exception e) {
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wl.isHeld()) wl.release();
                        if (mp3Recorder != null) {
                            mp3Recorder.stop();
                            mp3Recorder = null;
                            if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                                voiceFile.delete();
                            }
                        }
                        return false;
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Uses the second value kept by the countdown runnable; at 0 or below the
                    // prompt changes from recording to recording complete while the finger is
                    // still on the button.
                    int LENGTH = 60 - second;
                    if (LENGTH > 0) {
                        if (isInsideVoiceButton(x, y)) {
                            voiceMsgText.setText("正在录音");
                        } else {
                            voiceMsgText.setText("松开取消录音");
                        }
                    } else {
                        if (isInsideVoiceButton(x, y)) {
                            voiceMsgText.setText("录音完成");
                        } else {
                            voiceMsgText.setText("松开取消录音");
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    return handleVoiceRelease(v, x, y);
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture passes -1,-1, which isInsideVoiceButton treats as
                    // outside, so the recording is discarded and never sent.
                    return handleVoiceRelease(v, -1, -1);
                default:
                    return false;
            }
        }
    }

    /**
     * Start time of the current recording in milliseconds; both the countdown and the length
     * computed on release measure from it.
     */
    private long startTime = 0;
    private int second = 0;
    private Handler mHandler = new Handler();
    /**
     * Runs every 500 ms from a press until handleVoiceRelease removes it. After 61 seconds it
     * stops the recorder, but it keeps rescheduling and showing 0 until release.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            // Elapsed whole seconds, where 59.9 s gives 59 and the display shows 1 second
            // remaining.
            second = (int) (new Date().getTime() - startTime) / 1000;
            int LENGTH = 60 - second;
            if (LENGTH > 0) {
                voiceTimeText.setText(LENGTH + "\"");
            } else {
                voiceTimeText.setText("0\"");
            }
            if (second > 60) {
                voiceMsgText.setText("录音完成,请松开");
                mp3Recorder.stop();
            }
            mHandler.postDelayed(mRunnable, 500);
        }
    };

    /**
     * x and y are relative to the button itself, so the press counts as inside only within 0 < x <
     * width and 0 < y < height; the edges and negative values count as outside.
     */
    private boolean isInsideVoiceButton(float x, float y) {
        if (!(x > 0 && x < voicePressButton.getWidth() && y > 0 && y < voicePressButton.getHeight())) {
            return false;
        }
        return true;
    }

    private void sendVoiceDelayed(final String msgId, final String path) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadVoice(msgId, path);
            }
        }, 200);
    }

    /**
     * Uploads the single recording as AUDIO and, on success, sends its url as type "3" using the
     * message id made on release; the loading dialog is hidden whatever the result.
     */
    private void uploadVoice(final String msgId, String path) {
        List<QiNiuFileModel> mUploadList = new ArrayList<>();
        QiNiuFileModel mQiNiuFileModel = new QiNiuFileModel();
        mQiNiuFileModel.setFileHZ("mp3");
        mQiNiuFileModel.setPath(path);
        mQiNiuFileModel.setIsuploaded(false);
        mQiNiuFileModel.setSuccessed(false);
        mQiNiuFileModel.setFrom(0);
        mQiNiuFileModel.setType(TeacherUtils.TYPE.AUDIO);
        mQiNiuFileModel.setFileSize("100");
        mQiNiuFileModel.setUrl(TeacherUtils.buildFileUrl(this, TeacherUtils.TYPE.AUDIO));
        mUploadList.add(mQiNiuFileModel);
        TeacherUtils.uploadFiles(mUploadList, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onUploadComplete(List<QiNiuFileModel> QiNiuFileModels) {
                hideLoadingDialog();
                // Success needs exactly one returned model marked successful; a null list, a
                // different count or a failed upload shows the failure snackbar and sends nothing.
                if (QiNiuFileModels != null && QiNiuFileModels.size() == 1 && QiNiuFileModels.get(0).isSuccessed()) {
                    sendMediaMessage(QiNiuFileModels.get(0).getUrl(), msgId, "3");
                    SnackbarUtils.showLongSnackbar(selectedListView, "已发送");
                } else {
                    SnackbarUtils.showLongSnackbar(selectedListView, "发送失败");
                }
            }
        });
    }

    /**
     * Text goes as type 1 to every selected teacher; the snackbar confirms only that the frame was
     * handed to the service, and any JSON or send exception skips it.
     */
    private void sendTextMessage(String data, String msgId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", TeacherUtils.getClientId(this));
            jsonObject.put("data", data);
            jsonObject.put("is_group", 0);
            jsonObject.put("type", 1);
            jsonObject.put("rectype", 1);
            jsonObject.put("recid", getRecipientIds());
            jsonObject.put("msgid", msgId);
            // voice_length copies the length field as it stands, from the last recording or its
            // initial 0.
            jsonObject.put("voice_length", length);
            webSocketService.sendMessage(jsonObject.toString());
            SnackbarUtils.showLongSnackbar(selectedListView, "已发送");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pictures (type "2") and recordings (type "3") share this frame; type is sent as a string,
     * while text frames send it as an int.
     */
    private void sendMediaMessage(String data, String msgId, String type) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "message");
            jsonObject.put("client_id", TeacherUtils.getClientId(this));
            jsonObject.put("data", data);
            jsonObject.put("type", type);
            jsonObject.put("rectype", 1);
            jsonObject.put("recid", getRecipientIds());
            jsonObject.put("msgid", msgId);
            jsonObject.put("is_group", 0);
            jsonObject.put("voice_length", length);
            webSocketService.sendMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deduplicates through a HashSet, so entries that compare equal under TeacherEntity's equals
     * and hashCode give one id each, and the order follows the set rather than the list. Ids 12
     * and 34 give "12,34" after the trailing comma is cut.
     */
    private String getRecipientIds() {
        Set<TeacherModel.TeacherEntity> set = new HashSet<>(selectedTeachers);
        List<TeacherModel.TeacherEntity> listWithoutDuplicates = new ArrayList<>();
        listWithoutDuplicates.addAll(set);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < listWithoutDuplicates.size(); i++) {
            sb.append(listWithoutDuplicates.get(i).getUser_id()).append(",");
        }
        Logger.logMessage("getRecIds = " + sb.toString());
        return sb.substring(0, sb.length() - 1).toString();
    }

    /**
     * School code, user id and the current millisecond time run together with no separators.
     */
    private String createMsgId() {
        return schoolCode + TeacherUtils.getUserInfo(this).getUser_id() + System.currentTimeMillis();
    }

    private String stripFilePrefix(String str) {
        return str.substring(8, str.length());
    }

    /**
     * Time.toString() starts with a compact date and time such as yyyyMMddTHHmmss; its first 15
     * characters give the name a stamp accurate to the second.
     */
    public String buildAudioFileName(String from) {
        Time t = new Time();
        t.setToNow();
        String date = t.toString().substring(0, 15);
        return from + date + ".mp3";
    }

    /**
     * Recordings go into the shared voice directory from StorageDirs under the "k12_2b" prefix.
     */
    public String buildAudioFilePath() {
        return StorageDirs.getInstance().getVoiceDir() + "/" + this.buildAudioFileName("k12_2b");
    }

    /**
     * Focus shows the send button and hides the picture button; losing focus swaps them back.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            sendButton.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    private class ChatInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Reads the field's full text rather than s; an empty box hides and disables the send
         * button and brings the picture button back.
         */
        @Override
        public void afterTextChanged(Editable s) {
            int length = chatInput.getText().toString().length();
            if (length == 0) {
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
    }
}
