/*
 * Lets the user record up to five voice clips by pressing and holding a button, play or delete
 * them in a list, and return the list to the caller. A press takes a wake lock, starts the
 * recorder and starts a countdown task that reposts itself. Lifting inside the button stops and
 * keeps the clip, and lifting outside or a cancel event discards it. When the countdown reaches 60
 * seconds it goes through the same release path. Clips live in audioList, which feeds the adapter
 * and the remaining-count label, and play through the shared AudioPlayer, which proximity readings
 * restart while something plays. The list arrives and leaves under the intent key "entity".
 */
package com.elretra.manager.teachermodule.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.AudioProgressView;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.audio.AudioPlayer;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.AudioRecorder;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordAudiosActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {


    IconTextView backButton;

    MarqueeTextView titleText;

    IconTextView rightButton;

    RecyclerView recyclerView;

    TextView leftCountText;

    ImageView voiceButton;

    TextView voiceTimeText;

    TextView voiceMsgText;


    /**
     * Holds at most five clips, a limit enforced by TouchListener. It is filled from the intent,
     * grown by addAudio, shrunk by the row delete buttons, and returned by submitAudios.
     */
    private List<JiaXiaoPublishModel.AudioEntity> audioList;
    private TouchListener touchListener;
    private AudioRecorder recorder;
    /**
     * Path returned by recorder.start on the last press. handleRelease passes it to addAudio when
     * the clip is kept.
     */
    private String audioPath = "";
    float lastSensorValue;
    SensorManager sensorManager = null;
    Sensor proximitySensor = null;
    /**
     * Row whose clip was last started, or -1 before any play. It is used only to clear that row's
     * playing flag when another row starts.
     */
    int playingIndex = -1;
    private int recordSeconds;
    NormalAdapter audioAdapter;
    private PowerManager.WakeLock wakeLock;


    /**
     * Passed to AudioRecorder. handleMessage has no body, so any message the recorder posts is
     * dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_record_audios;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.record_audio);
        leftCountText = (TextView) findView(ResourceIds.IdRes2.record_audio_left_count);
        voiceButton = (ImageView) findView(ResourceIds.IdRes2.voice_btn);
        voiceTimeText = (TextView) findView(ResourceIds.IdRes2.voice_time);
        voiceMsgText = (TextView) findView(ResourceIds.IdRes2.voice_msg);
    }

    @Override
    public void initData() {
        // With no "entity" extra the list falls back to an empty one, so the screen starts with
        // five free slots.
        audioList = (List<JiaXiaoPublishModel.AudioEntity>) getIntent().getExtras().getSerializable("entity");
        if (audioList == null) {
            audioList = new ArrayList<>();
        }
        setupTopBar();
        initRecorder();
        refreshAudioList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the microphone only when it is not yet granted. The answer comes back to
        // onRequestPermissionsResult under the same request code 0x65.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0x65);
        }
    }

    private void setupTopBar() {
        titleText.setText("音频");
        rightButton.setText("完成");
        rightButton.setVisibility(View.VISIBLE);
        backButton.setText("取消");
        backButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._d63e3e));
        backButton.setOnClickListener(this);
        rightButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._d63e3e));
        rightButton.setClickable(true);
        rightButton.setOnClickListener(this);
        backButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._d63e3e));
        titleText.setTextColor(getResources().getColor(ResourceIds.ColorRes.font_color));
        RelativeLayout allTopbar = (RelativeLayout) findViewById(ResourceIds.IdRes2.all_topbar);
        allTopbar.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.white));
    }

    /**
     * The first call builds the adapter and attaches it to the RecyclerView. Later calls only
     * notify it of changes. Every call refreshes the remaining-count label, which is why add and
     * delete both end here.
     */
    final void refreshAudioList() {
        if (audioAdapter == null) {
            audioAdapter = new NormalAdapter<JiaXiaoPublishModel.AudioEntity>(audioList, ResourceIds.LayoutRes2.item_jiaxiao_publish_audio) {
                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    TextView audioName = (TextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_publish_audio_icon);
                    AudioProgressView audioView = (AudioProgressView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_publish_audio_title);
                    IconTextView delete = (IconTextView) holder.getView(ResourceIds.IdRes2.item_jiaxiao_publish_audio_delete);
                    audioName.setText("音频" + (position + 1));
                    audioView.setAudioLength(items.get(position).getLength());
                    audioView.setClickable(true);
                    // The animation follows the item's playing flag, which the playback callbacks
                    // below set and clear before they refresh the list.
                    if (items.get(position).isPlaying()) {
                        audioView.setStartAnim(true);
                    } else {
                        audioView.setStartAnim(false);
                    }

                    audioView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The range check covers a stale index, for example after rows were
                            // deleted and the list grew shorter.
                            if (playingIndex >= 0 && playingIndex < items.size()) {
                                items.get(playingIndex).setPlaying(false);
                            }
                            playingIndex = position;
                            // Type 0 is a clip recorded on this screen (addAudio creates it with
                            // type 0 and a local path). Any other type is played from the cached
                            // copy of its url.
                            String path = items.get(position).getType() == 0 ? items.get(position).getPath() : Utils.getCachedPath(v.getContext(), items.get(position).getUrl());
                            if (AudioPlayer.getInstance().isPlaying()) {
                                AudioPlayer.getInstance().stop();
                            }
                            // The callbacks capture position from bind time. Each one checks the
                            // size first because the row may have been deleted while the clip was
                            // loading.
                            AudioPlayer.getInstance().configure(v.getContext(), path, true)
                                    .setListener(new AudioPlayer.PlaybackListener() {

                                        @Override
                                        public void onCompletion() {
                                            if (items.size() > position) {
                                                items.get(position).setPlaying(false);
                                                audioAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onPrepared() {
                                            if (items.size() > position) {
                                                items.get(position).setPlaying(true);
                                                audioAdapter.notifyDataSetChanged();
                                            }
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            if (items.size() > position) {
                                                items.get(position).setPlaying(false);
                                                audioAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }).play();
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stops playback first when the clip being removed is the one playing.
                            if (items.get(position).isPlaying()) {
                                AudioPlayer.getInstance().stopQuietly();
                            }
                            items.remove(position);
                            // Removing shifts later rows up. The refresh rebinds them, so each
                            // row's captured position and its "音频N" label are renumbered.
                            refreshAudioList();
                        }
                    });

                }


            };

            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.addItemDecoration(decoration);
            recyclerView.setAdapter(audioAdapter);
        } else {
            audioAdapter.notifyDataSetChanged();
        }
        // Example: with 2 clips the label reads "还可以发布3条音频". It reaches 0 at the five-clip cap.
        leftCountText.setText("还可以发布" + (5 - audioList.size()) + "条音频");
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initRecorder() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 获取系统电源服务
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // 声明一个唤醒锁WakeLock对象
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "K12Cloud2B");
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        // 获取传感器的实例
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        recorder = new AudioRecorder(uiHandler);
        if (touchListener == null) {
            touchListener = new TouchListener();
        }
        // 获取录音权限
        if (!TeacherUtils.hasRecordPermission()) {
            SnackbarUtils.showShortSnackbar(voiceButton, "没有录音权限,请开启权限");
            voiceButton.setClickable(false);
        } else {
            voiceButton.setClickable(true);
            voiceButton.setOnTouchListener(touchListener);
        }
    }


    private void showRecordingState(boolean show) {
        if (show) {
            voiceMsgText.setVisibility(View.VISIBLE);
            voiceMsgText.setText("正在录音");
            voiceTimeText.setVisibility(View.VISIBLE);
        } else {
            voiceMsgText.setVisibility(View.INVISIBLE);
            voiceTimeText.setVisibility(View.INVISIBLE);
        }
    }

    private class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Every touch event on the button first stops any clip that is playing, so playback
            // never overlaps a recording.
            if (AudioPlayer.getInstance().isPlaying()) {
                AudioPlayer.getInstance().stop();
            }
            // The cap is checked on every event, so once five clips exist no new recording can
            // start.
            if (audioList.size() >= 5) {
                showSnackbar(recyclerView, "最多可以录制5条音频");
                return false;
            }
            final float currentX = event.getX();
            final float currentY = event.getY();

            switch (event.getAction()) {
                // 手指按下
                case MotionEvent.ACTION_DOWN:
                    showRecordingState(true);
                    try {
                        view.setPressed(true);
                        // The wake lock is held only while recording. It is released in
                        // handleRelease, in cancelRecording or in the failure path below.
                        wakeLock.acquire();

                        // Keeps the returned path so that a later release inside the button can
                        // store this clip.
                        audioPath = recorder.start(null, "k12_2b", getApplication());
                        // Runs the first countdown tick at once. The task then reposts itself
                        // every 500 ms.
                        timerHandler.post(timerTask);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Undoes the press: the lock and the recorder are rolled back, and
                        // returning false ends the handling of this event.
                        view.setPressed(false);
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        if (recorder != null) {
                            recorder.cancel();
                        }

                        return false;
                    }

                    break;

                // 手指抬起
                case MotionEvent.ACTION_UP:
                    // The coordinates are relative to the button, and handleRelease uses them to
                    // choose between keeping and discarding the clip.
                    return handleRelease(view, currentX, currentY);

                case MotionEvent.ACTION_MOVE:// 滑动手指

                    // Only the prompt changes while dragging. Whether the clip is kept is decided
                    // by where the finger lifts.
                    if (isInsideButton(currentX, currentY)) {
                        voiceMsgText.setText("正在录音");
                    } else {
                        voiceMsgText.setText("松开取消录音");
                    }
                    break;

                // Stops the timer, drops the recording and hides the status texts.
                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    cancelRecording();
                    showRecordingState(false);
                    break;

                default:
                    return false;
            }

            return true;
        }

    }

    /**
     * Uses the view's own coordinates with strict bounds, so the edges count as outside. Example:
     * for a 100×100 button, (50, 50) is inside and (100, 50) is outside.
     */
    private boolean isInsideButton(float currX, float currY) {
        return currX > 0 && currX < voiceButton.getWidth()
                && currY > 0 && currY < voiceButton.getHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so readings arrive only while the screen is
        // in the foreground.
        sensorManager.registerListener(this, proximitySensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        // 停止播放
        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        // Removing the task stops the countdown display and the 60-second automatic submit while
        // the screen is paused.
        timerHandler.removeCallbacks(timerTask);
    }

    /**
     * recorder.cancel runs only while the wake lock is held. That is true from a successful press
     * until a release, a cancel or a failure releases it.
     */
    private void cancelRecording() {
        timerHandler.removeCallbacks(timerTask);
        if (wakeLock.isHeld()) {
            wakeLock.release();
            recorder.cancel();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Acts only while a clip plays. A reading equal to the sensor's maximum range takes the
        // first branch, and any other reading takes the second.
        lastSensorValue = event.values[0];
        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
            if (lastSensorValue == proximitySensor.getMaximumRange()) {
                audioPlayer.playLooped(true);
            } else {
                audioPlayer.playLooped(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            submitAudios();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        }
    }

    /**
     * Needs at least one clip. The list goes back under the same "entity" key that initData reads.
     */
    private void submitAudios() {
        if (audioList.size() == 0) {
            showSnackbar(recyclerView, "请至少录制一条");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("entity", (Serializable) audioList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Serves both a finger lift and the timer's automatic submit. A clip is kept only when the
     * release point is inside the button and recorder.stop reports 1 to 60 seconds. Example: 12 is
     * added, 0 shows the too-short prompt, and 61 shows the 60-second limit without adding.
     */
    private boolean handleRelease(View view, final float currentX, final float currentY) {
        view.setPressed(false);
        // The countdown stops before the recorder does, so the timer cannot fire handleRelease a
        // second time for the same press.
        timerHandler.removeCallbacks(timerTask);

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // 提交
        if (isInsideButton(currentX, currentY)) {
            try {
                recordSeconds = recorder.stop();
                if (recordSeconds > 60) {
                    showSnackbar(recyclerView, "录音时间最多60秒");
                } else if (recordSeconds > 0) {
                    showRecordingState(false);
                    addAudio(recordSeconds, audioPath);
                } else {
                    voiceMsgText.setText("时间过短，请重试");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logMessage(e.toString());
            }
        } else { // 取消
            voiceMsgText.setText("取消录音");
            voiceTimeText.setVisibility(View.INVISIBLE);
            recorder.cancel();
        }
        return true;
    }

    private void addAudio(int length, String path) {
        JiaXiaoPublishModel.AudioEntity audio = new JiaXiaoPublishModel.AudioEntity(length, 0, path);
        // Appends at the end, so a new clip becomes the last row and gets the next "音频N" label.
        audioList.add(audioList.size(), audio);
        refreshAudioList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.getInstance().stopQuietly();
        // Releases the wake lock and drops the recording if the screen closes while a press is
        // still active.
        cancelRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0x65) {
            // Only the first result is read, which matches the single permission requested in
            // onCreate.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("权限被禁止,可能会造成部分功能无法使用,可在设置->权限管理中重新开启该权限", Toast.LENGTH_SHORT);
            } else {
                // Attaches the same touch listener that initRecorder attaches when the permission
                // is already granted.
                voiceButton.setClickable(true);
                voiceButton.setOnTouchListener(touchListener);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showToast(String msg, int length) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }


    private Handler timerHandler = new Handler();

    /**
     * The first run comes from the post in ACTION_DOWN, and each run then schedules the next one.
     */
    private Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            if (recorder != null) {

                // Elapsed whole seconds since the recording began. After 12,300 ms, elapsedSeconds
                // is 12 and the display shows 48".
                int elapsedSeconds = (int) (new Date().getTime() - recorder.startTime) / 1000;
                // The label counts down, so it reads 0" when the limit is reached.
                voiceTimeText.setText((60 - elapsedSeconds) + "\"");
                // At 60 seconds the task returns without reposting, and handleRelease finishes the
                // recording on the UI thread.
                if (elapsedSeconds >= 60) {
                    // 时间到,自动提交
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The point (10, 10) falls inside any button wider and taller than 10
                            // px, so the timeout counts as a release to keep the clip, not to
                            // cancel it.
                            handleRelease(voiceButton, 10F, 10F);
                        }
                    });
                    return;
                }
            }
            // Reschedules itself every 500 ms, so the countdown updates twice per second. It stops
            // when removeCallbacks runs or when the 60 s limit is reached.
            timerHandler.postDelayed(timerTask, 500);
        }
    };
}
