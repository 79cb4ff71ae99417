/*
 * Lets the user send one message to a set of parents picked on an earlier screen. It reads the
 * group list with its checked flags from the intent, copies the checked parents into selectedList,
 * and shows them in a pinned-header expandable list where parents can be removed. Text goes
 * straight to the bound WebSocketService as JSON. Pictures and voice recordings are first uploaded
 * through TeacherUtils.uploadFiles, and then their URLs are sent the same way. Every message's
 * recid is built from selectedList, and removals keep selectedList, groupList and selectedCount in
 * step. Recording state is shared by the touch listener, the countdown task and finishVoiceRecord.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.adapter.ParentGroupAdapter;
import com.elretra.manager.teachermodule.audio.AudioPlayer;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ImParentModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.service.WebSocketService;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.PinnedHeaderExpandableListView;

import cn.k12cloud.k12photopicker.PhotoPicker;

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
 * One instance is the listener for its own clicks, focus changes, proximity readings and pinned
 * headers, so every callback below works on the fields of this activity.
 */
public class ParentIsSelectedActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, View.OnFocusChangeListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    /**
     * 返回按钮
     */
    IconTextView backIcon;
    /**
     * 标题
     */
    MarqueeTextView titleText;
    /**
     * 右侧按钮
     */
    IconTextView rightIcon;
    /**
     * 已选择布局
     */
    RelativeLayout selectedLayout;
    /**
     * 已选择数字显示
     */
    TextView selectedText;
    /**
     * 已选择列表显示
     */
    PinnedHeaderExpandableListView listView;
    /**
     * 录音按钮
     */
    IconTextView audioButton;
    /**
     * 图片按钮
     */
    IconTextView imageButton;
    /**
     * 电话按钮
     */
    IconTextView telButton;
    /**
     * 聊天输入框
     */
    EditText chatInput;
    /**
     * 发送按钮
     */
    TextView sendButton;
    /**
     * 隐藏语音按钮
     */
    ImageButton hideVoiceButton;
    /**
     * 录音提醒布局
     */
    RelativeLayout voiceLayout;
    /**
     * 录音按钮
     */
    ImageButton voiceButton;
    /**
     * 录音提醒文字
     */
    TextView voiceMsgText;
    /**
     * 录音计时文字
     */
    TextView voiceTimeText;

    /**
     * Holds the trimmed input from the last send click; only onClick reads it.
     */
    private String chatText;
    //已选家长群组数据
    private ArrayList<ImParentModel> selectedList = new ArrayList<>();
    //群组所有家长数据
    private ArrayList<ImParentModel> groupList;
    //群组适配器
    private ParentGroupAdapter groupAdapter;
    /**
     * Read from the user info in initData; it forms the start of every id made by generateMsgId.
     */
    private String schoolCode;
    /**
     * Taken from the "selectNumber" extra, shown through selectedNumFormat, lowered by one for
     * each removed parent, and passed back to ParentSelectActivity.
     */
    private int selectedCount = 0;
    /**
     * A new recorder is built on each ACTION_DOWN of voiceButton; the countdown and
     * finishVoiceRecord stop it, and the cancel paths set it to null.
     */
    private com.czt.mp3recorder.MP3Recorder recorder;//录音器
    private String voiceFilePath = "";//录音存放路径
    /**
     * Seconds in the last recording, clamped to 60, or -1011 when the file came out empty; every
     * outgoing JSON message carries its current value as voice_length, which is 0 before any
     * recording.
     */
    private int voiceLength;//录音时长
    private File voiceFile;
    /**
     * Created in initData and held from ACTION_DOWN on voiceButton until finishVoiceRecord or the
     * failure path releases it; isHeld is checked before each release.
     */
    private PowerManager.WakeLock wakeLock;//声音锁屏
    /**
     * Format string with one integer slot that String.format fills with selectedCount.
     */
    private String selectedNumFormat;
    //距离传感器的值
    float sensorValue;
    /**
     * Both are looked up in initData; onSensorChanged compares each reading with proximitySensor's
     * maximum range.
     */
    SensorManager sensorManager = null;
    Sensor proximitySensor = null;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Stays null until serviceConnection.onServiceConnected sets it; both send methods call it
     * inside a try whose catch prints and swallows any exception.
     */
    protected WebSocketService webSocketService;
    private Map<String, String> picPaths = new HashMap<>();//不重复的id对应一个图片地址
    /**
     * initData sets this to false, so dispatchTouchEvent skips hiding the keyboard until
     * setSoftInputEnabled(true) is called.
     */
    private boolean softInputEnabled = true;
    //录音计时
    private Handler timerHandler = new Handler();
    //记录录音开始时间
    private long recordStartTime = 0;
    //记录录音经过时间
    private int elapsedSeconds = 0;
    //录音计时线程
    private Runnable timerTask = new Runnable() {
        // Runs on the main thread every 500 ms from ACTION_DOWN until finishVoiceRecord removes
        // it. The cast applies to the millisecond difference before the division, so 2,500 ms
        // gives 2 elapsed seconds and the label reads 58".
        @Override
        public void run() {
            //计算现在和开始时间时间差
            elapsedSeconds = (int) (new Date().getTime() - recordStartTime) / 1000;

            //提示60秒剩余时间
            if (60 - elapsedSeconds > 0)
                voiceTimeText.setText((60 - elapsedSeconds) + "\"");
            else
                voiceTimeText.setText(0 + "\"");

            //超出60秒结束录音
            if (elapsedSeconds > 60) {
                // This branch needs more than 60 seconds, so at exactly 60 the label already shows
                // 0" while recording goes on until a later tick sees 61.
                voiceMsgText.setText("录音完成,请松开");
                recorder.stop();
            }
            // The task reposts itself on every run, so ticks continue after the recorder stops;
            // only removeCallbacks in finishVoiceRecord ends them.
            timerHandler.postDelayed(timerTask, 500);
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the six views that initViews registers with this listener.
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            //返回按钮
            finish();

        } else if (v.getId() == ResourceIds.IdRes2.is_selected_lt) {
            //已选布局
            Bundle bundle = new Bundle();
            // Returns the full group list, with its current checked flags, and the count to
            // ParentSelectActivity; CLEAR_TOP closes the activities above an existing
            // ParentSelectActivity in the task, this one included.
            bundle.putSerializable("grouplist", groupList);
            Intent intent = new Intent(this, ParentSelectActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("grouplist", bundle);
            intent.putExtra("from", "ParentIsSelectedActivity");
            intent.putExtra("selectNumber", selectedCount);
            startActivity(intent);

        } else if (v.getId() == ResourceIds.IdRes2.chat_send_btn) {
            //发送文字按钮
            chatText = chatInput.getText().toString().trim();
            if (TextUtils.isEmpty(chatText)) {
                SnackbarUtils.showShortSnackbar(listView, "请输入内容");
            } else {
                // The limit counts bytes in the platform default encoding, not characters; for
                // example, 342 characters of three bytes each already make 1,026 bytes and are
                // refused.
                if (chatText.getBytes().length > 1024)
                    SnackbarUtils.showShortSnackbar(listView, "输入内容超过字数限制");
                else {
                    sendTextMessage(chatText, generateMsgId());
                    // The input is cleared only on the path that attempts a send.
                    chatInput.setText("");
                }
            }

        } else if (v.getId() == ResourceIds.IdRes2.imAudio) {
            // The panel opens only when TeacherUtils.hasRecordPermission reports true; recording
            // itself starts later, on ACTION_DOWN of voiceButton.
            if (TeacherUtils.hasRecordPermission())
            {
                voiceLayout.setVisibility(View.VISIBLE);
                showVoiceState(true);
                voiceMsgText.setText("按住说话,移到四周取消");
                voiceTimeText.setText("60\"");

            } else {
                SnackbarUtils.showShortSnackbar(chatInput, "没有录音权限,请开启权限");
            }
        } else if (v.getId() == ResourceIds.IdRes2.imImage) {
            //照片
            PhotoPicker.start(this, 1, 1);

        } else if (v.getId() == ResourceIds.IdRes2.btnHideVoice) {
            //隐藏语音条
            voiceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_parent_is_select;
    }

    @Override
    public void initViews() {
        backIcon = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightIcon = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        selectedLayout = (RelativeLayout) findView(ResourceIds.IdRes2.is_selected_lt);
        selectedText = (TextView) findView(ResourceIds.IdRes2.is_selected_tv);
        listView = (PinnedHeaderExpandableListView) findView(ResourceIds.IdRes2.is_selected_listview);
        audioButton = (IconTextView) findView(ResourceIds.IdRes2.imAudio);
        imageButton = (IconTextView) findView(ResourceIds.IdRes2.imImage);
        telButton = (IconTextView) findView(ResourceIds.IdRes2.imTel);
        chatInput = (EditText) findView(ResourceIds.IdRes2.imChatInput);
        sendButton = (TextView) findView(ResourceIds.IdRes2.chat_send_btn);
        hideVoiceButton = (ImageButton) findView(ResourceIds.IdRes2.btnHideVoice);
        voiceLayout = (RelativeLayout) findView(ResourceIds.IdRes2.im_voice);
        voiceButton = (ImageButton) findView(ResourceIds.IdRes2.voice_btn);
        voiceMsgText = (TextView) findView(ResourceIds.IdRes2.voice_msg);
        voiceTimeText = (TextView) findView(ResourceIds.IdRes2.voice_time);

        backIcon.setOnClickListener(this);
        selectedLayout.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        hideVoiceButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Binding completes later, so webSocketService is null until onServiceConnected runs;
        // onDestroy undoes both this bind and the receiver registered next.
        bindService(new Intent(this, WebSocketService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter intentFilter = new IntentFilter("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION");
        registerReceiver(socketReceiver, intentFilter);

        // No permission result is handled in this class; the audio button checks again through
        // TeacherUtils.hasRecordPermission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With this false, dispatchTouchEvent passes every touch on without hiding the keyboard.
        setSoftInputEnabled(false);

        schoolCode = TeacherUtils.getUserInfo(this).getSchool_code();

        // The launching intent must carry the "grouplist" bundle; without it, bundle is null and
        // the next line throws.
        Bundle bundle = getIntent().getBundleExtra("grouplist");
        groupList = (ArrayList<ImParentModel>) bundle.getSerializable("grouplist");
        selectedCount = getIntent().getIntExtra("selectNumber", 0);

        selectedNumFormat = getResources().getString(ResourceIds.StringRes.is_selected_num);

        titleText.setText(getResources().getString(ResourceIds.StringRes.group_send));
        backIcon.setText(getResources().getString(ResourceIds.StringRes.icon_cancel));

        telButton.setVisibility(View.GONE);
        telButton.setClickable(false);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A SCREEN_DIM lock keeps the screen on, possibly dimmed, while it is held during a
        // recording; the class name serves as its tag.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getName());

        //获取距离传感器
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        voiceButton.setOnTouchListener(new VoiceTouchListener());
        // Order matters: initSelectedGroups fills selectedList from groupList before initAdapter
        // hands that list to the adapter and expands its groups.
        initSelectedGroups();
        initAdapter();
    }

    /**
     * 去掉图片父级路径前缀
     */
    private String stripFilePrefix(String picFiles_url) {
        int prefixLength = "file:///".length();
        return picFiles_url.substring(prefixLength, picFiles_url.length());
    }

    /**
     * 上传图片
     */
    private void uploadPictures() {
        // Builds one upload entry per picked picture; only the map values are read, and HashMap
        // iteration decides the order of the entries.
        List<QiNiuFileModel> qiNIUFiles = new ArrayList<>();
        for (Map.Entry<String, String> entry : picPaths.entrySet()) {
            QiNiuFileModel model = new QiNiuFileModel();
            model.setFileHZ(".jpg");
            model.setPath(stripFilePrefix(entry.getValue().toString()));
            model.setIsuploaded(false);
            model.setSuccessed(false);
            model.setFrom(0);
            model.setType(TeacherUtils.TYPE.IMG);
            model.setFileSize("100");
            model.setUrl(TeacherUtils.getUploadUrl(ParentIsSelectedActivity.this, TeacherUtils.TYPE.IMG));
            qiNIUFiles.add(model);
        }
        TeacherUtils.uploadFiles(qiNIUFiles, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onUploaded(List<QiNiuFileModel> qiNIUFiles) {
                // Only files that uploaded successfully are sent. Each one gets its own message id
                // and message type "2". Failures produce no message, and "sent" shows only if at
                // least one picture went out.
                boolean anySent = false;
                for (int i = 0; i < qiNIUFiles.size(); i++) {
                    if (qiNIUFiles.get(i).isSuccessed()) {
                        sendTypedMessage(qiNIUFiles.get(i).getUrl(), generateMsgId(), "2");
                        anySent = true;
                    }
                }
                dismissLoadingDialog();
                SnackbarUtils.showLongSnackbar(listView, anySent ? "已发送" : "发送失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            ArrayList<String> selectedPhotos = data.getStringArrayListExtra("extra_result_selection_path");
            // Each new pick replaces the previous set instead of adding to it.
            if (picPaths.size() != 0) {
                picPaths.clear();
            }
            for (int i = 0; i < selectedPhotos.size(); i++) {
                Logger.logMessage("picFiles_url" + selectedPhotos.get(i));
                String id = generateMsgId();
                picPaths.put(id, "file://" + selectedPhotos.get(i));
            }
            showLoadingDialog("发送中...", null);
            // The upload runs 200 ms later through a Handler on the main thread; the loading
            // dialog shown just before is dismissed in uploadPictures' callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadPictures();
                }
            }, 200);
        }
    }

    @Override
    public boolean isSoftInputEnabled() {
        return softInputEnabled;
    }

    @Override
    public void setSoftInputEnabled(boolean spEnabled) {
        this.softInputEnabled = spEnabled;
    }

    /**
     * 触摸收起软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and every event, including that one, still goes through
        // super.dispatchTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!isSoftInputEnabled()) {
                return super.dispatchTouchEvent(ev);
            }
            View v = getCurrentFocus();
            // isOutsideEditText is false for a null focus or a focus that is not an EditText, so
            // the keyboard is hidden only when an EditText has focus and the touch lands outside
            // it.
            if (isOutsideEditText(v, ev)) {
                hideSoftKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOutsideEditText(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Compares the touch coordinates the activity receives with the view's location in its
            // window. Because the comparisons are strict, edges count as outside: for a field at
            // left 0 and top 1000 that is 1080 by 120, a touch at y 900 is outside and a touch at
            // y 1060 is inside.
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideSoftKeyboard(IBinder token) {
        // A null token, meaning no focused view, does nothing.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Text messages use the integer type 1; is_group and rectype are fixed at 1 and 2 for every
     * send from this screen, and recid lists the selected parent ids. Any exception, including one
     * from getRecIds or the service call, is printed and swallowed, and then no snackbar appears.
     */
    private void sendTextMessage(String text, String msgId) {
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "message");
            object.put("client_id", TeacherUtils.getClientId(this));
            object.put("data", text);
            object.put("is_group", 1);
            object.put("type", 1);
            object.put("rectype", 2);
            object.put("recid", getRecIds());
            object.put("msgid", msgId);
            object.put("voice_length", voiceLength);
            webSocketService.sendMessage(object.toString());
            SnackbarUtils.showShortSnackbar(listView, "已发送");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as sendTextMessage, except that data is an uploaded file URL and type is a
     * string passed in: "2" for pictures and "3" for voice.
     */
    private void sendTypedMessage(String url, String msgId, String type) {
        try {
            JSONObject object = new JSONObject();
            object.put("cmd", "message");
            object.put("client_id", TeacherUtils.getClientId(this));
            object.put("data", url);
            object.put("type", type);
            object.put("rectype", 2);
            object.put("recid", getRecIds());
            object.put("msgid", msgId);
            object.put("is_group", 1);
            object.put("voice_length", voiceLength);
            webSocketService.sendMessage(object.toString());
            SnackbarUtils.showLongSnackbar(listView, "已发送");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String generateMsgId() {
        // Joins school code, user id and the current millisecond with no separator, so two ids
        // made in the same millisecond are equal.
        return schoolCode + TeacherUtils.getUserInfo(this).getUser_id() + System.currentTimeMillis();
    }

    private String getRecIds() {
        // A HashSet over selectedList drops entries that ImParentModel's equals and hashCode treat
        // as the same, and the set's iteration order, not the list order, decides the order of the
        // groups.
        Set<ImParentModel> set = new HashSet<ImParentModel>(selectedList);
        List<ImParentModel> allSelectedList = new ArrayList<>();
        allSelectedList.addAll(set);
        StringBuilder sb = new StringBuilder();
        // Appends each parent id with a trailing comma: groups holding a, b and c give "a,b,c,",
        // and the cut below returns "a,b,c".
        for (int i = 0; i < allSelectedList.size(); i++) {
            for (int j = 0; j < allSelectedList.get(i).getParentModels().size(); j++) {
                sb.append(allSelectedList.get(i).getParentModels().get(j).getId());
                sb.append(",");
            }
        }
        Logger.logMessage("getRecIds = " + sb.toString());
        return sb.substring(0, sb.length() - 1).toString();
    }

    /**
     * Calls groupAdapter, so this must run after initAdapter has created it.
     */
    public void initListeners() {
        chatInput.setOnFocusChangeListener(this);
        chatInput.addTextChangedListener(new ChatInputWatcher());
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning true consumes every group click, so the groups stay expanded as
                // initAdapter left them.
                return true;
            }
        });
        listView.setOnHeaderUpdateListener(this);
        groupAdapter.setOnChildRemoveListener(new ParentGroupAdapter.OnChildRemoveListener() {
            @Override
            public void onChildRemove(int clickGroupPostion, int clickChildPostion) {
                Logger.logMessage("groupPosition = " + clickGroupPostion + " childPosition = " + clickChildPostion);
                //已选完整群组重新适配
                int groupPosition = clickGroupPostion;
                int childPosition = clickChildPostion;
                // Positions refer to selectedList, whose parents are copies, so the id is kept to
                // find the matching original in groupList.
                String removedParentId = selectedList.get(groupPosition).getParentModels().get(childPosition).getId();
                selectedList.get(groupPosition).getParentModels().remove(childPosition);

                //修改群组原始数据
                int originalGroupIndex = groupPosition;
                // Scans groupList for the first parent with that id and unchecks it; if none
                // matches, originalGroupIndex keeps groupPosition.
                ee:
                for (int i = 0; i < groupList.size(); i++) {
                    for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                        //判断选中的模型在群组原始数据中的下标
                        if (removedParentId.equals(groupList.get(i).getParentModels().get(j).getId())) {
                            groupList.get(i).getParentModels().get(j).setIsChecked(false);
                            originalGroupIndex = i;
                            break ee;
                        }
                    }
                }

                //更改选中数量
                selectedCount--;
                // The label and the list are refreshed after every removal, and the count falls by
                // exactly one each time.
                selectedText.setText(String.format(selectedNumFormat, selectedCount));
                groupAdapter.notifyDataSetChanged();


                //判断是否需要已选择模型是否需要联动删除
                boolean isChecked = true;
                // Recomputes the original group's flag as true only when every parent in it is
                // still checked; right after an uncheck in that group, for example one of three
                // parents, it comes out false.
                ff:
                for (int j = 0; j < groupList.get(originalGroupIndex).getParentModels().size(); j++) {
                    if (!groupList.get(originalGroupIndex).getParentModels().get(j).isChecked()) {
                        isChecked = false;
                        break ff;
                    }
                }
                if (isChecked) {
                    groupList.get(originalGroupIndex).setIsChecked(true);
                } else {
                    groupList.get(originalGroupIndex).setIsChecked(false);
                }

            }
        });
    }

    /**
     * Fills selectedList with new objects that hold copies of only the checked parents, so
     * removing from selectedList never touches groupList's lists directly. For example, a checked
     * group of 3 with all 3 checked gives an entry of 3 marked checked; a group with 1 of 4
     * checked gives an entry of 1 marked unchecked; a group with none checked gives no entry.
     */
    private void initSelectedGroups() {
        for (int i = 0; i < groupList.size(); i++) {
            // A group that is checked itself is copied even when none of its parents are checked;
            // an unchecked group is copied only if at least one parent is checked.
            if (groupList.get(i).isChecked()) {// 当 i 模型 isChecked 等于true
                ImParentModel groupModel = new ImParentModel();
                groupModel.setIsChecked(true);
                groupModel.setClassId(groupList.get(i).getClassId());
                groupModel.setClassName(groupList.get(i).getClassName());
                ArrayList<ImParentModel.ParentModel> parentModels = new ArrayList<>();
                for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                    if (groupList.get(i).getParentModels().get(j).isChecked()) {
                        ImParentModel.ParentModel model = new ImParentModel.ParentModel();
                        model.setIsChecked(true);
                        model.setAvartar(groupList.get(i).getParentModels().get(j).getAvartar());
                        model.setId(groupList.get(i).getParentModels().get(j).getId());
                        model.setSex(groupList.get(i).getParentModels().get(j).getSex());
                        model.setName(groupList.get(i).getParentModels().get(j).getName());
                        parentModels.add(model);
                    }
                }
                groupModel.setParentModels(parentModels);
                selectedList.add(groupModel);
            } else {
                ArrayList<ImParentModel.ParentModel> parentModels = new ArrayList<>();
                boolean isNeedAdd = false;
                for (int j = 0; j < groupList.get(i).getParentModels().size(); j++) {
                    if (groupList.get(i).getParentModels().get(j).isChecked()) {
                        isNeedAdd = true;
                        ImParentModel.ParentModel submodel = new ImParentModel.ParentModel();
                        submodel.setIsChecked(true);
                        submodel.setAvartar(groupList.get(i).getParentModels().get(j).getAvartar());
                        submodel.setId(groupList.get(i).getParentModels().get(j).getId());
                        submodel.setSex(groupList.get(i).getParentModels().get(j).getSex());
                        submodel.setName(groupList.get(i).getParentModels().get(j).getName());
                        parentModels.add(submodel);
                    }
                }
                if (isNeedAdd) {
                    ImParentModel groupModel = new ImParentModel();
                    groupModel.setIsChecked(false);
                    groupModel.setClassId(groupList.get(i).getClassId());
                    groupModel.setClassName(groupList.get(i).getClassName());
                    groupModel.setParentModels(parentModels);
                    selectedList.add(groupModel);
                }
            }
        }
    }

    void initAdapter() {
        // The shown count comes from the intent extra, not from counting selectedList.
        selectedText.setText(String.format(selectedNumFormat, (selectedCount)));
        groupAdapter = new ParentGroupAdapter(this, selectedList);
        listView.setAdapter(groupAdapter);
        // Expands every group; together with the consumed group clicks in initListeners, no group
        // can be collapsed by tapping.
        for (int i = 0; i < selectedList.size(); i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the bind and the receiver registration from initData; each call throws
        // IllegalArgumentException if its counterpart never ran.
        unbindService(serviceConnection);
        unregisterReceiver(socketReceiver);
    }

    /**
     * Empty hook; every non-empty message that socketReceiver accepts ends up here.
     */
    protected void onReceiveMessage(String message) {
    }

    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Accepts only the action used in initData's filter, and ignores missing extras and a
            // null or empty "message".
            if ("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String msg = bundle.getString("message");
                    if (null == msg || "".equals(msg)) {
                        return;
                    }
                    Logger.logMessage("BaseCommuncationActivity onReceive = " + msg);
                    onReceiveMessage(msg);
                }
            }
        }
    };

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Expects the binder to be WebSocketService.LocalBinder; any other binder type makes
            // the cast throw.
            webSocketService = ((WebSocketService.LocalBinder) service).getService();
        }

        // A disconnection leaves webSocketService pointing at the old instance.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Focus on chatInput shows the send button in place of the picture button;
        // ChatInputWatcher toggles the same pair by text length, so whichever event comes last
        // decides.
        if (hasFocus) {
            sendButton.setVisibility(View.VISIBLE);
            imageButton.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createGroupHeaderView() {
        // The header is inflated without a parent, so its layout params are set here: full width
        // and 48 dp high.
        View view = getLayoutInflater().inflate(ResourceIds.LayoutRes2.item_group_im_parent, null);
        view.setLayoutParams(new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(this, 48)));
        return view;
    }

    @Override
    public void bindGroupHeader(View headerView, int position) {
        // Shows the class name of the group at position and hides the icon on every header.
        ImParentModel model = (ImParentModel) groupAdapter.getGroup(position);
        TextView classNameText = (TextView) headerView.findViewById(ResourceIds.IdRes2.item_class_name);
        classNameText.setText(model.getClassName());
        IconTextView img = (IconTextView) headerView.findViewById(ResourceIds.IdRes2.item_icon_img);
        img.setVisibility(View.GONE);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        sensorValue = event.values[0];
        // 贴近手机
        AudioPlayer ap = AudioPlayer.getInstance();
        // Acts only while AudioPlayer is playing: it stops playback and restarts it with
        // playLooped(true) when the reading equals the sensor's maximum range and with
        // playLooped(false) otherwise.
        if (ap.isPlaying()) {
            ap.stop();
            if (sensorValue == proximitySensor.getMaximumRange()) {
                ap.playLooped(true);
            } else {
                ap.playLooped(false);
            }
        }
    }

    private class VoiceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Coordinates are relative to voiceButton, which is how isInsideVoiceButton compares
            // them with the button's own width and height.
            float downX = event.getX();//相对于组件的X坐标
            float downY = event.getY();//相对于组件的Y坐标

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {//手指按下
                    // On press: show the recording state, acquire the lock, create a new file and
                    // recorder, note the start time, then post the countdown. A failure in
                    // recorder.start is only printed, and the countdown still starts.
                    showVoiceState(true);

                    try {
                        v.setPressed(true);//按钮按下状态
                        wakeLock.acquire();//息屏锁丢弃屏幕

                        voiceFilePath = buildVoiceFilePath();
                        voiceFile = new File(voiceFilePath);

                        //当前时间
                        recordStartTime = System.currentTimeMillis();

                        recorder = new com.czt.mp3recorder.MP3Recorder(voiceFile);
                        try {
                            recorder.start();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        timerHandler.post(timerTask);//倒计时

                        recorder.getVolume();
                    } catch (Exception e) {
                        // Any other failure undoes the press: it releases the lock, stops and
                        // drops the recorder, deletes the partial file, and returns false so later
                        // events of this gesture do not reach the listener.
                        e.printStackTrace();
                        v.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (recorder != null) {
                            recorder.stop();
                            recorder = null;
                            if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                                voiceFile.delete();
                            }
                        }
                        return false;
                    }
                    return true;
                }

                case MotionEvent.ACTION_UP: {//松开按钮事件
                    // Where the finger lifts decides the outcome: inside the button sends and
                    // outside discards.
                    return finishVoiceRecord(v, downX, downY);//发送录音
                }

                case MotionEvent.ACTION_MOVE: {
                    // Picks the hint from the time left and the finger position; outside the
                    // button the hint is always the cancel text.
                    if (60 - elapsedSeconds > 0) {
                        if (isInsideVoiceButton(downX, downY))
                            voiceMsgText.setText("正在录音");
                        else
                            voiceMsgText.setText("松开取消录音");
                    } else {
                        if (isInsideVoiceButton(downX, downY))
                            voiceMsgText.setText("录音完成");
                        else
                            voiceMsgText.setText("松开取消录音");
                    }
                    return true;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // The point -1, -1 lies outside the button, so a cancelled gesture always
                    // takes the discard path.
                    return finishVoiceRecord(v, -1, -1);
                }
                default:
                    return false;
            }
        }
    }

    private boolean finishVoiceRecord(View v, float downX, float downY) {
        v.setPressed(false);
        // The countdown stops and the lock is released on both paths, before any send or discard.
        timerHandler.removeCallbacks(timerTask);//关闭线程
        if (wakeLock.isHeld())
            wakeLock.release();

        if (isInsideVoiceButton(downX, downY)) {
            try {
                if (recorder.isRecording()) {
                    recorder.stop();
                }

                // An empty file is deleted and voiceLength becomes -1011, which the check below
                // treats as too short, like any value under 1.
                if (voiceFile != null && voiceFile.exists() && voiceFile.isFile() && voiceFile.length() == 0) {
                    voiceFile.delete();
                    voiceLength = -1011;//录音失败
                } else {
                    // Whole seconds since ACTION_DOWN: 800 ms gives 0 and shows the too-short
                    // hint, while 75,000 ms gives 75, which is clamped to 60.
                    voiceLength = (int) (System.currentTimeMillis() - recordStartTime) / 1000;
                }

                if (voiceLength > 0) {
                    if (voiceLength >= 60)
                        voiceLength = 60;

                    showVoiceState(false);
                    String msgId = generateMsgId();
                    showLoadingDialog("发送中...", null);
                    // The loading dialog shown just before is dismissed in uploadVoice's callback
                    // on both outcomes.
                    sendVoiceDelayed(msgId, voiceFilePath);
                } else {
                    voiceMsgText.setText("时间过短，请重试");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Discard path: stops and drops the recorder and deletes its file; the method returns
            // true on both paths.
            voiceMsgText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            if (recorder != null) {
                recorder.stop();
                recorder = null;
                if (voiceFile != null && voiceFile.exists() && !voiceFile.isDirectory()) {
                    voiceFile.delete();
                }
            }
        }
        return true;
    }

    /**
     * 录音状态显示
     */
    private void showVoiceState(boolean isShow) {
        // true shows the hint and countdown without changing voiceLayout; false also hides
        // voiceLayout.
        if (isShow) {
            voiceMsgText.setVisibility(View.VISIBLE);
            voiceMsgText.setText("正在录音");
            voiceTimeText.setVisibility(View.VISIBLE);

        } else {
            voiceLayout.setVisibility(View.GONE);
            voiceMsgText.setVisibility(View.INVISIBLE);
            voiceTimeText.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isInsideVoiceButton(float downX, float downY) {
        // Uses strict bounds, so a point on an edge, or the -1, -1 passed for ACTION_CANCEL,
        // counts as outside.
        return !(downX <= 0 || downX >= voiceButton.getWidth() || downY <= 0 || downY >= voiceButton.getHeight());
    }

    private void sendVoiceDelayed(final String msgId, final String voiceFilePath) {
        // The Handler uses the calling thread's looper, the main thread from the touch listener,
        // and runs the upload 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadVoice(msgId, voiceFilePath);
            }
        }, 200);
    }

    /**
     * 上传语音
     */
    private void uploadVoice(final String msgId, String voiceFilePath) {
        List<QiNiuFileModel> qiNIUFiles = new ArrayList<QiNiuFileModel>();
        QiNiuFileModel model = new QiNiuFileModel();
        model.setFileHZ("mp3");
        model.setPath(voiceFilePath);
        model.setIsuploaded(false);
        model.setSuccessed(false);
        model.setFrom(0);
        model.setType(TeacherUtils.TYPE.AUDIO);
        model.setFileSize("100");
        model.setUrl(TeacherUtils.getUploadUrl(this, TeacherUtils.TYPE.AUDIO));
        qiNIUFiles.add(model);
        TeacherUtils.uploadFiles(qiNIUFiles, null, new TeacherUtils.UploadCallback() {
            @Override
            public void onUploaded(List<QiNiuFileModel> qiNIUFiles) {
                dismissLoadingDialog();
                // Success requires exactly one returned entry that is marked successful; the voice
                // URL then goes out as type "3".
                if (qiNIUFiles != null && qiNIUFiles.size() == 1 && qiNIUFiles.get(0).isSuccessed()) {
                    sendTypedMessage(qiNIUFiles.get(0).getUrl(), msgId, "3");
                    SnackbarUtils.showLongSnackbar(listView, "已发送");
                } else {
                    SnackbarUtils.showLongSnackbar(listView, "发送失败");
                }
            }
        });
    }

    public String makeVoiceFileName(String prefix) {
        Time time = new Time();
        time.setToNow();
        // Builds the name from the prefix, the first 15 characters of Time.toString (date and time
        // to the second, as yyyyMMdd'T'HHmmss) and ".mp3"; two recordings started in the same
        // second get the same name.
        return prefix + time.toString().substring(0, 15) + ".mp3";
    }

    public String buildVoiceFilePath() {
        // Places the file in StorageDirs' voice directory, with names that start "k12_2b".
        return StorageDirs.getInstance().getVoiceDir() + "/" + makeVoiceFileName("k12_2b");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private class ChatInputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the send button, greys it out and makes it unclickable, and shows
            // the picture button; any text shows an enabled send button in red instead.
            if (chatInput.getText().toString().length() == 0) {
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
