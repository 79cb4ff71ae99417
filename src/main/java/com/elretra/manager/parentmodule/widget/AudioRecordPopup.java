/*
 * Bottom popup that records an MP3 clip of up to 300 seconds and plays it back, or, when mode is
 * 9, starts ready to play the given url. Clicks on the main button go to handlePlayClick, which
 * dispatches on state: 1 checks permission and starts the MP3Recorder, 2 stops it, and 3 or higher
 * prepares the MediaPlayer once and then toggles pause and resume. Recording time is counted by
 * timerRunnable on handler, while playback progress comes from a TimerTask on timer that posts
 * back to handler. updateUi changes the labels, icon, side buttons and state in one call. Confirm
 * hands the file and seconds to RecordFinishListener, and dismissal releases the player, wake
 * lock, recorder and timer.
 */
package com.elretra.manager.parentmodule.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.czt.mp3recorder.MP3Recorder;
import com.elretra.manager.commonmodule.BaseApplication;
import com.elretra.manager.commonmodule.utils.StorageDirs;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.parentmodule.ParentResources.Drawable;
import com.elretra.manager.parentmodule.ParentResources.Id;
import com.elretra.manager.parentmodule.ParentResources.Layout;
import com.elretra.manager.parentmodule.ParentResources.style;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private TextView timeView;
    private TextView titleView;
    private ImageButton playButton;
    private TextView statusView;
    private ImageButton resetButton;
    private ImageButton confirmButton;
    private RelativeLayout leftLayout, rightLayout;
    private View contentView;
    private IconTextView closeButton;
    String label, duration;
    String elapsedText;
    //按钮状态 1-准备录音，2-正在录音，3-录音完成可播放
    private int state;
    private File audioFile;
    private String audioPath = "";
    private MP3Recorder recorder;
    /**
     * Only the value 9 is tested; it selects the url playback start state and the url as the
     * playback source.
     */
    private int mode;
    /**
     * Stays null when the constructor gets an empty url, and the reset button sets it to an empty
     * string, so later playback uses the recorded file.
     */
    String playbackPath;
    /**
     * Created during construction, so it is bound to the constructing thread's looper; both timers
     * post their view updates through it.
     */
    private Handler handler = new Handler();
    private Context context;

    private RecordFinishListener listener;
    private PowerManager.WakeLock wakeLock;
    /**
     * Seconds counted by timerRunnable during recording; it is incremented after each display, so
     * it ends one above the last shown value and is what the listener receives.
     */
    private int elapsedSeconds = 0;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean isPlaying = false;
    /**
     * True until the player has been prepared for the current source; preparePlayback sets it back
     * to true when preparing fails.
     */
    private boolean isFirstPlay = true;

    private Timer timer = new Timer();
    private TimerTask progressTask;
    /**
     * Alternates on each progress tick while playback is still in its first second, so the display
     * flips between 00:00 and 00:01.
     */
    private boolean toggleFlag = true;
    /**
     * Makes startRecording post timerRunnable only once per recording; the reset button sets it
     * back to true so the next recording starts its counter again.
     */
    private boolean isRecorderPending = true;

    @SuppressLint("InvalidWakeLockTag")
    public AudioRecordPopup(Activity context, String label, String duration, int mode, String url, RecordFinishListener listener) {
        super(context);
        this.mode = mode;
        this.context = context;
        this.listener = listener;
        if (!url.isEmpty()) {
            playbackPath = url;
        }
        setOnDismissListener(this);
        this.label = label;
        this.duration = duration;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "K12Cloud2C");
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(Layout.popupwindow_audio, null);
        timeView = (TextView) contentView.findViewById(Id.lx_detail_video_top);
        titleView = (TextView) contentView.findViewById(Id.lx_detail_video_topt);
        playButton = (ImageButton) contentView.findViewById(Id.lx_detail_video_img);
        statusView = (TextView) contentView.findViewById(Id.lx_detail_video_statxt);
        resetButton = (ImageButton) contentView.findViewById(Id.lx_detail_video_imgl);
        confirmButton = (ImageButton) contentView.findViewById(Id.lx_detail_video_imgr);
        leftLayout = (RelativeLayout) contentView.findViewById(Id.lx_detail_video_layoutl);
        rightLayout = (RelativeLayout) contentView.findViewById(Id.lx_detail_video_layoutr);
        closeButton = (IconTextView) contentView.findViewById(Id.video_close);
        // Mode 9 opens straight in state 3 with the side buttons visible and the caller's duration
        // shown, so the first tap plays. Any other mode opens in state 1, waiting to record.
        if (mode == 9) {
            updateUi("00:00/" + duration, View.INVISIBLE, Drawable.video_play, "播放", View.VISIBLE, View.VISIBLE, 3);
        } else {
            updateUi("准备录音", View.INVISIBLE, Drawable.video_start, "点击开始录音，最长5分钟", View.GONE, View.GONE, 1);
        }
        closeButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(style.AnimationFade);
        // Semi-transparent black backdrop; a PopupWindow needs a background drawable for the focus
        // and outside-touch settings to behave as expected.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setOutsideTouchable(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == Id.lx_detail_video_img) {
            handlePlayClick();
        } else if (id == Id.lx_detail_video_imgl) {
            // 重置状态，重新开始录音
            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (null != progressTask) {
                progressTask.cancel();
            }
            isFirstPlay = true;
            isRecorderPending = true;
            playbackPath = "";
            elapsedSeconds = 0;
            updatePlayState(true);
            isPlaying = false;
            handler.removeCallbacks(timerRunnable);
            updateUi("准备录音", View.INVISIBLE, Drawable.video_start, "点击开始录音，最长5分钟", View.GONE, View.GONE, 1);
        } else if (id == Id.lx_detail_video_imgr) {
            // audioFile is assigned only in startRecording, so if nothing was recorded in this
            // popup it is null here. elapsedSeconds is the counter value, one above the last
            // second shown.
            listener.onRecordFinished(audioFile, elapsedSeconds);
            dismiss();
        } else if (id == Id.video_close) {
            dismiss();
        }
    }

    /**
     * handle audio play/stop/start behavior
     */
    private void handlePlayClick() {
        // The shown code only ever sets states 1, 2 and 3. States 4, 5 and 9 share the playback
        // branch.
        switch (state) {
            case 1:
                // Start recording
                checkRecordPermission();
                break;
            case 2:
                // Stop recording
                recorder.stop();
                handler.removeCallbacks(timerRunnable);
                updateUi("已录制", View.VISIBLE, Drawable.video_play, "点击播放", View.VISIBLE, View.VISIBLE, 3);
                break;
            case 3:
            case 4:
            case 5:
            case 9:
                titleView.setVisibility(View.INVISIBLE);
                // The first tap prepares the player and starts it through preparePlayback. Later
                // taps only flip between pause and start, passing the current isPlaying so
                // togglePlayback inverts it.
                if (isFirstPlay) {
                    isFirstPlay = false;
                    preparePlayback();
                } else {
                    togglePlayback(isPlaying);
                }
                break;
        }
    }

    /**
     * check if the application has the record permission
     */
    private void checkRecordPermission() {
        // When permission is missing, the request uses code 1 and nothing is recorded now. No
        // result is handled in this class, so the user must tap again after granting.
        if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        } else {
            startRecording();
        }
    }

    /**
     * prepare playback
     */
    private void preparePlayback() {
        try {
            mediaPlayer.reset();
            // The url is used only in mode 9 and only while playbackPath is non-empty. Otherwise
            // the recorded file is used, which requires a prior recording.
            if (mode == 9 && !playbackPath.isEmpty()) {
                mediaPlayer.setDataSource(playbackPath);
            } else {
                mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            // With a url, the total shown is the duration string given to the constructor. For a
            // local file it is read from the prepared player in whole seconds.
            if (mode == 9 && !playbackPath.isEmpty()) {
                timeView.setText("00:00/" + duration);
            } else {
                timeView.setText("00:00/" + Utils.formatSeconds(mediaPlayer.getDuration() / 1000));
            }


        } catch (IOException e) {
            // If preparing fails, the player is not started and the next play prepares it again.
            e.printStackTrace();
            isFirstPlay = true;
            return;
        }
        // isPlaying is false after a fresh prepare, so this call starts playback.
        togglePlayback(isPlaying);
    }

    /**
     * 播放、暂停拟态
     *
     * @param paused true shows the play button, false the pause button
     */
    private void updatePlayState(boolean paused) {
        if (paused) {
            statusView.setText("播放");
            playButton.setBackground(context.getResources().getDrawable(Drawable.video_play));
        } else {
            statusView.setText("暂停");
            playButton.setBackground(context.getResources().getDrawable(Drawable.video_pause));
        }
    }

    /**
     * 开始播放、暂停播放操作
     *
     * @param isPlaying play state, true means is playing, otherwise it's not playing
     */
    private void togglePlayback(boolean isPlaying) {
        // The parameter is the state before the click, and the field takes its inverse. For
        // example, passing false starts the player and leaves isPlaying true.
        this.isPlaying = !isPlaying;
        if (isPlaying) {
            updatePlayState(true);
            mediaPlayer.pause();
        } else {
            updatePlayState(false);
            mediaPlayer.start();
        }

        // On completion the progress task stops, the button shows play again, and toggleFlag is
        // reset so a replay starts its display at 00:00.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                progressTask.cancel();
                updatePlayState(true);
                AudioRecordPopup.this.isPlaying = false;
                toggleFlag = true;
            }
        });

        progressTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so it only checks the flag there and posts the view
                // work to handler.
                if (!AudioRecordPopup.this.isPlaying) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer == null) {
                            return;
                        }
                        // Shows the position rounded up to the next second, capped at the
                        // whole-second duration. For a 9800 ms file at 2500 ms, 2+1=3 is not above
                        // 9, so formatSeconds(3) is shown. At 9200 ms, 9+1=10 is above 9, so
                        // formatSeconds(9) is shown. Within the first second the text alternates
                        // between 00:00 and 00:01.
                        if (mediaPlayer.getCurrentPosition() / 1000 == 0) {
                            if (toggleFlag) {
                                elapsedText = "00:00";
                                toggleFlag = false;
                            } else {
                                elapsedText = "00:01";
                                toggleFlag = true;
                            }
                        } else {
                            if ((mediaPlayer.getCurrentPosition() / 1000 + 1) > (mediaPlayer.getDuration() / 1000)) {
                                elapsedText = Utils.formatSeconds(mediaPlayer.getCurrentPosition() / 1000);
                            } else {
                                elapsedText = Utils.formatSeconds((mediaPlayer.getCurrentPosition() / 1000) + 1);
                            }
                        }
                        timeView.setText(elapsedText + "/" + Utils.formatSeconds(mediaPlayer.getDuration() / 1000));
                    }
                });
            }
        };

        // Ticks start immediately and repeat every 1000 ms on the shared timer, which onDismiss
        // cancels.
        timer.schedule(progressTask, 0, 1000);
    }


    /**
     * titleVisibility sets the visibility of titleView. visibilityL and visibilityR apply to the
     * reset and confirm layouts. The last argument becomes the new button state.
     */
    private void updateUi(String time, int titleVisibility, int img, String status, int visibilityL, int visibilityR, int state) {
        timeView.setText(time);
        titleView.setVisibility(titleVisibility);
        playButton.setBackground(context.getResources().getDrawable(img));
        statusView.setText(status);
        leftLayout.setVisibility(visibilityL);
        rightLayout.setVisibility(visibilityR);
        this.state = state;
    }

    /**
     * begin of audio record
     */
    private void startRecording() {
        try {
            // An earlier recording that produced an empty file is deleted before a new file is
            // made. Non-empty earlier files are left on disk.
            if (audioFile != null && audioFile.exists()) {
                if (audioFile.isFile() && audioFile.length() == 0) {
                    audioFile.delete();
                }
            }

            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            // The wake lock keeps the screen dim-awake while recording. It is released on failure
            // below or in onDismiss.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            audioPath = getAudioFilePath();
            audioFile = new File(audioPath);
            recorder = new MP3Recorder(audioFile);
            try {
                recorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            // The busy wait blocks the calling thread until recorder.isRecording() returns true.
            // timerRunnable is posted only once for each pending cycle.
            recorder.getVolume();

            // 等待录音真正开始后再启动计时
            while (isRecorderPending) {
                if (recorder.isRecording()) {
                    handler.post(timerRunnable);
                    isRecorderPending = false;
                }
            }
            // Reached only after the recorder reports that it is recording, so the state moves to
            // 2 together with the running counter.
            updateUi("正在录音", View.VISIBLE, Drawable.video_stop, "点击完成录音", View.GONE, View.GONE, 2);
        } catch (Exception e) {
            e.printStackTrace();
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Runs once a second on handler. It shows elapsedSeconds, then increments it. The run that
     * shows 300 raises it to 301, which stops the recorder and switches to state 3, matching the
     * five-minute limit. It also overwrites the duration field with the shown text.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            //每秒更新界面UI
            duration = Utils.formatSeconds(elapsedSeconds);
            titleView.setText(duration);
            elapsedSeconds += 1;
            //表示超时
            if (elapsedSeconds > 300) {
                updateUi("已录制", View.VISIBLE, Drawable.video_play, "点击播放", View.VISIBLE, View.VISIBLE, 3);
                recorder.stop();
                handler.removeCallbacks(timerRunnable);
            } else {
                handler.postDelayed(timerRunnable, 1000);
            }
        }
    };

    /**
     * get audio path
     */
    public String getAudioFilePath() {
        // Files go into the voice directory from StorageDirs, named by buildFileName with a fixed
        // prefix.
        String fileName = buildFileName("k12_2c");
        String path = StorageDirs.getInstance().getVoiceDir() + "/" + fileName;
        return path;
    }


    /**
     * 格式化文件名称：标识符 + 年月日T时分秒
     */
    public String buildFileName(String prefix) {
        Time t = new Time();
        t.setToNow();
        // The first 15 characters of Time.toString() are the timestamp to the second that the
        // comment above describes. Two recordings started in the same second therefore get the
        // same name.
        String fileName = prefix + t.toString().substring(0, 15) + ".mp3";
        return fileName;
    }


    @Override
    public void onDismiss() {
        // After this the player is released and the timer is cancelled, so a dismissed popup
        // cannot play or schedule again and should not be shown anew.
        mediaPlayer.release();
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (recorder != null) {
            recorder.stop();
        }
        if (null != progressTask) {
            progressTask.cancel();
        }
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * Receives the recorded file and the counted seconds when the confirm button is pressed.
     */
    public interface RecordFinishListener {
        public void onRecordFinished(File file, int duration);
    }

}
