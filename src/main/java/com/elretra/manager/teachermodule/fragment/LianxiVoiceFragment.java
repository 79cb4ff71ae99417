/*
 * Shows one student's recorded voice answer to an exercise, plays it through a single MediaPlayer
 * with a seek bar and elapsed and total times, and lets a teacher grade it A to D. afterView
 * copies the arguments and builds the player, then loadAnswers fetches the answer; its callback
 * copies the first detail of the first question into fields, and showAnswer picks the visible
 * panels from power, evaluateResult, teacherType and nextStudentId. Play taps drive the flags
 * isPlaying, isPrepared, isVoiceReady and isSeeking, which are shared with the prepare listener,
 * the completion listener and a one-second timer task. Submitting a grade posts it, then either
 * reloads in place for the next student id or closes the host activity.
 */
package com.elretra.manager.teachermodule.fragment;

import android.app.Activity;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.LianxiStudentAnswerResultModel;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class LianxiVoiceFragment extends BaseFragment implements View.OnClickListener {
    SeekBar seekBar;
    SimpleDraweeView coverImage;

    TextView studentName;
    LinearLayout playLayout;
    RelativeLayout evaluateLayout;
    RelativeLayout markLayout;
    RelativeLayout noEvaluateLayout;
    TextView optionA;
    TextView optionB;
    TextView optionC;
    TextView optionD;
    TextView nextButton;
    TextView finishButton;
    LinearLayout editButton;
    TextView playText;
    TextView startTime;
    TextView endTime;
    TextView evaluateText;
    TextView markText;
    /**
     * Student whose answer is shown; submitMark replaces it with the next student id so that
     * loadAnswers fetches that student.
     */
    private int studentId;
    private int questionItemId;
    /**
     * Next student id from the last response; zero or below means this is the last student, which
     * shows the finish button instead of next.
     */
    private int nextStudentId;
    private int power;  //老师权限 1：有，0：无
    private String exerciseId;
    private String classId;
    private String classGroupId;
    private int teacherType;
    /**
     * Letter A to D chosen by the teacher and sent as if_evaluate; an empty value means nothing is
     * chosen, and both submit buttons refuse to send.
     */
    private String selectedOption = "";
    private String voiceKey;
    private String voiceSize;
    /**
     * Grade already stored for this answer; a non-empty value makes showAnswer show the evaluation
     * panel instead of the marking panel.
     */
    private String evaluateResult;
    private MediaPlayer mediaPlayer;
    /**
     * Set as soon as playback is wanted, even before the player is prepared; onPrepared reads it
     * to decide whether to start.
     */
    private boolean isPlaying = false;
    /**
     * True once the completion listener and progress timer are set up for the current playback
     * round; completion and resetPlayer clear it, so the next play tap prepares and schedules
     * again.
     */
    private boolean isPrepared = false;
    /**
     * Set only in onPrepared and cleared at the start of prepareVoice, so the play and pause taps
     * call start or pause on the player only after it has prepared.
     */
    private boolean isVoiceReady = false;
    private LianxiStudentAnswerResultModel answerResult;
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * True while the user drags the seek bar, so timer ticks don't move the thumb under their
     * finger.
     */
    private boolean isSeeking = false;

    /**
     * Carries work from the Timer thread back to the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared by every formatTime call; the Formatter appends into this builder, so formatTime
     * clears it before each use.
     */
    StringBuilder formatBuilder = new StringBuilder();
    Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
    /**
     * Host activity, cast in onAttach, which receives the page title.
     */
    OnTitleSetListener listener;

    /**
     * Packs the arguments that initPlayer reads back under the same keys; teacherType is stored
     * under the key mTeacherType.
     */
    public static LianxiVoiceFragment newInstance(String exerciseId, int studentId, int power, String classId, String classGroupId, int teacherType) {
        Bundle args = new Bundle();
        args.putString("exercise_id", exerciseId);
        args.putInt("student_id", studentId);
        args.putInt("power", power);
        args.putInt("mTeacherType", teacherType);
        args.putString("class_id", classId);
        args.putString("class_group_id", classGroupId);
        LianxiVoiceFragment fragment = new LianxiVoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_lianxi_voice;
    }

    @Override
    public void bindView(View v) {
        seekBar = (SeekBar) $(v, (R.id.mSeekBar));
        coverImage = (SimpleDraweeView) $(v, (R.id.simpleView));
        studentName = (TextView) $(v, (R.id.stident_name));
        playLayout = (LinearLayout) $(v, (R.id.bofang));
        playText = (TextView) $(v, (R.id.tv_bofang));
        startTime = (TextView) $(v, (R.id.start));
        endTime = (TextView) $(v, (R.id.end));
        evaluateLayout = (RelativeLayout) $(v, (R.id.liner_pingjia));
        markLayout = (RelativeLayout) $(v, (R.id.liner_piyue));
        noEvaluateLayout = (RelativeLayout) $(v, (R.id.liner_pingjia_nopi));
        optionA = (TextView) $(v, (R.id.tv_A));
        optionB = (TextView) $(v, (R.id.tv_B));
        optionC = (TextView) $(v, (R.id.tv_C));
        optionD = (TextView) $(v, (R.id.tv_D));
        nextButton = (TextView) $(v, (R.id.bnt_piyue_next));
        finishButton = (TextView) $(v, (R.id.bnt_finish));
        editButton = (LinearLayout) $(v, (R.id.xiugai));

        evaluateText = (TextView) $(v, (R.id.tv_pingjia));
        markText = (TextView) $(v, (R.id.tv_piyue));
        // setOnClickListener replaces any earlier listener, so setting the same listeners again in
        // initPlayer and showAnswer has no extra effect.
        playLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        optionA.setOnClickListener(this);
        optionB.setOnClickListener(this);
        optionC.setOnClickListener(this);
        optionD.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        // initPlayer must run first, because loadAnswers sends classId, classGroupId, studentId
        // and exerciseId, which initPlayer copies from the arguments.
        initPlayer();
        loadAnswers();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement OnTitleSetListener; any other activity fails here at attach time
        // rather than later, when showAnswer sets the title.
        try {
            listener = (OnTitleSetListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    public void initPlayer() {
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        classGroupId = getArguments().getString("class_group_id");
        studentId = getArguments().getInt("student_id");
        //权限
        teacherType = getArguments().getInt("mTeacherType");

        power = getArguments().
                getInt("power");
        playLayout.setOnClickListener(this);
        // One player is created per fragment and reused for every student; prepareVoice resets it
        // before each new data source.
        mediaPlayer = new MediaPlayer();
        coverImage.setImageURI(new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(R.drawable.group))
                .build());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The dragged position is applied only while audio is playing; after a drag while
                // paused, the player resumes from where it stopped and the next tick moves the
                // thumb back there.
                int progress = seekBar.getProgress();
                isSeeking = false;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(progress);
                }
            }
        });
    }

    public void loadAnswers() {
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/my_answers");
        // class_group_id takes precedence; class_id is sent only when there is no group id, and
        // neither is sent when both are empty.
        if (TextUtils.isEmpty(classGroupId)) {
            if (!TextUtils.isEmpty(classId)) {
                builder.addParams("class_id", classId);
            }
        } else {
            builder.addParams("class_group_id", classGroupId);
        }
        builder.addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build().execute(new BaseHttpCallback<BaseModel<LianxiStudentAnswerResultModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> response) {
                handleResponse(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            // Only the first detail of the first question is used; its voice key, size, stored
            // grade and item id feed playback, showAnswer and submitMark. An empty question list
            // goes to onNoData instead.
            public void handleResponse(BaseModel<LianxiStudentAnswerResultModel> result) {
                answerResult = result.getData();
                if (result != null && result.getData() != null && answerResult.getQuestion() != null && answerResult.getQuestion().size() > 0)
                {
                    voiceKey = answerResult.getQuestion().get(0).getDetails().get(0).getVoice_key();
                    voiceSize = answerResult.getQuestion().get(0).getDetails().get(0).getVoice_size();

                    evaluateResult = answerResult.getQuestion().get(0).getDetails().get(0).getIf_evaluate();

                    questionItemId = answerResult.getQuestion().get(0).getDetails().get(0).getQuestion_item_id();
                    nextStudentId = answerResult.getNext_student_id();
                    showAnswer();
                }
                else onNoData(new ws_ret(0, "暂无数据"));


            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                super.onNoData(ws_ret);
            }

            @Override
            public void onFail(ws_ret ws_ret) {

            }
        });
    }


    public void showAnswer() {
        startTime.setText("00:00");
        seekBar.setProgress(0);
        // Starts loading the new student's audio at once, so the total time can appear before play
        // is tapped.
        prepareVoice();
        // The end time shows "00:00" until the player reports it is prepared. prepareVoice
        // swallows its exceptions, so a failed prepare leaves it there.
        endTime.setText("00:00");

        studentName.setText(answerResult.getStudent_name() + "的语音作业");
        listener.setTitle(answerResult.getStudent_name() + "的作答卷");
        editButton.setOnClickListener(this);
        optionA.setOnClickListener(this);
        optionB.setOnClickListener(this);
        optionC.setOnClickListener(this);
        optionD.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // With power 1 the teacher can grade: a stored grade shows the evaluation panel, otherwise
        // the marking panel. For teacherType 0, a nextStudentId of zero or below shows finish and
        // a positive id shows next; other teacher types get neither button. Without power, a
        // stored grade is shown read-only, and an ungraded answer shows the not-graded panel.
        if (power == 1) {
            if (!evaluateResult.equals("")) {
                markLayout.setVisibility(View.GONE);
                evaluateLayout.setVisibility(View.VISIBLE);
                noEvaluateLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                showEvaluation();
            } else {
                markLayout.setVisibility(View.VISIBLE);
                if (teacherType == 0) {
                    if (nextStudentId < 0 || nextStudentId == 0) {
                        nextButton.setVisibility(View.GONE);
                        finishButton.setVisibility(View.VISIBLE);
                    } else {
                        nextButton.setVisibility(View.VISIBLE);
                        finishButton.setVisibility(View.GONE);
                    }
                } else {
                    nextButton.setVisibility(View.GONE);
                    finishButton.setVisibility(View.GONE);
                }
                evaluateLayout.setVisibility(View.GONE);
                noEvaluateLayout.setVisibility(View.GONE);
            }
        } else {
            if (!evaluateResult.equals("")) {
                markLayout.setVisibility(View.GONE);
                evaluateLayout.setVisibility(View.VISIBLE);
                showEvaluation();
                editButton.setVisibility(View.GONE);
                noEvaluateLayout.setVisibility(View.GONE);
            } else {
                markLayout.setVisibility(View.GONE);
                evaluateLayout.setVisibility(View.GONE);
                noEvaluateLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    public void showEvaluation() {
        evaluateText.setText(evaluateResult);
        // A, B and C each get their own colour; any other value, D included, gets the last colour.
        if (evaluateResult.equals("A")) {
            evaluateText.setTextColor(ContextCompat.getColor(getActivity(), R.color._69B06C));
        } else if (evaluateResult.equals("B")) {
            evaluateText.setTextColor(ContextCompat.getColor(getActivity(),R.color. _3D9AFF));
        } else if (evaluateResult.equals("C")) {
            evaluateText.setTextColor(ContextCompat.getColor(getActivity(),   R.color._FF9500));
        } else {
            evaluateText.setTextColor(ContextCompat.getColor(getActivity(), R.color._FE8380));
        }

    }

    @Override
    public void onClick(View v) {
        // The play button toggles. The first tap after loading, completion or reset sets up a new
        // playback round; later taps only start or pause.
        if (v.getId() == R.id.bofang) {
            if (TextUtils.isEmpty(voiceKey)) {
                Toast.makeText(getActivity(), "无法连接音频地址", Toast.LENGTH_LONG).show();
            } else {
                if (!isPlaying) {
                    playText.setBackgroundResource(R.drawable.group5);
                    if (!isPrepared) {
                        startTime.setText("00:00");
                        // Prepares again even though showAnswer already did. The reset inside
                        // prepareVoice clears isVoiceReady, so starting waits for onPrepared,
                        // which sees isPlaying set to true below.
                        prepareVoice();
                        endTime.setText("00:00");
                        // On completion the elapsed label jumps to the full duration and the thumb
                        // snaps to the whole-second end that matches the seek bar's maximum. The
                        // tick task stops, and clearing isPrepared makes the next tap prepare
                        // again and schedule a new timer.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                if (mediaPlayer != null) {
                                    startTime.setText(formatTime(mediaPlayer.getDuration(), "1"));
                                    LianxiVoiceFragment.this.mediaPlayer.pause();
                                    isPlaying = false;
                                    isPrepared = false;
                                    seekBar.setProgress((mediaPlayer.getDuration() / 1000) * 1000);
                                    playText.setBackgroundResource(R.drawable.bofang);
                                    progressTask.cancel();

                                }
                            }
                        });
                        progressTimer = new Timer();
                        // Runs on the Timer's own thread every second, starting at once. Progress
                        // is floored to whole seconds, so a position of 12750 ms sets 12000. The
                        // label update is posted to the main looper and skipped at position 0, so
                        // the label keeps its 00:00.
                        progressTask = new TimerTask() {
                            @Override
                            public void run() {
                                // While the user is dragging, the whole tick is skipped, the label
                                // update included.
                                if (isSeeking == true) {
                                    return;
                                }
                                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                                    seekBar.setProgress((mediaPlayer.getCurrentPosition() / 1000) * 1000);

                                }
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
                                            startTime.setText(formatTime(mediaPlayer.getCurrentPosition(), "1"));
                                        }
                                    }
                                });
                            }
                        };
                        progressTimer.schedule(progressTask, 0, 1000);
                        isPrepared = true;
                    }

                    // Until the player is prepared, onPrepared starts it if play is still wanted.
                    if (isVoiceReady) {
                        mediaPlayer.start();
                    }
                    isPlaying = true;
                } else if (isPlaying) {
                    playText.setBackgroundResource(R.drawable.bofang);
                    // The player is paused only once it is prepared; before that, clearing
                    // isPlaying stops onPrepared from starting it.
                    if (isVoiceReady) {
                        mediaPlayer.pause();
                    }
                    isPlaying = false;
                }
            }

        } else if (v.getId() == R.id.xiugai) {
            // Edit reopens the marking panel over a shown grade and picks finish or next from the
            // next student id, as showAnswer does, but without checking teacherType.
            if (nextStudentId < 0 || nextStudentId == 0) {
                //显示提交
                evaluateLayout.setVisibility(View.GONE);
                markLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                finishButton.setVisibility(View.VISIBLE);
            } else {
                //显示下一位
                evaluateLayout.setVisibility(View.GONE);
                markLayout.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                finishButton.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.tv_A) {
            // The letter is what gets submitted; the digit only chooses which option selectOption
            // highlights.
            selectedOption = "A";
            selectOption("1");
        } else if (v.getId() == R.id.tv_B) {
            selectedOption = "B";
            selectOption("2");
        } else if (v.getId() == R.id.tv_C) {
            selectedOption = "C";
            selectOption("3");
        } else if (v.getId() == R.id.tv_D) {
            selectedOption = "D";
            selectOption("4");
        } else if (v.getId() == R.id.bnt_piyue_next) {
            //显示下一位
            if (selectedOption.equals("")) {
                Toast.makeText(getActivity(), "请对学生进行评价", Toast.LENGTH_SHORT).show();
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                submitMark();

            }

        } else if (v.getId() == R.id.bnt_finish) {
            if (selectedOption.equals("")) {
                Toast.makeText(getActivity(), "请对学生进行评价", Toast.LENGTH_SHORT).show();
            } else {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                submitMark();

            }
        }
    }

    public void submitMark() {
        showWaitingProgress();
        HttpRequests.createSchoolRequest(getActivity(), "exercise_new/voice_set")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(studentId))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("question_item_id", String.valueOf(questionItemId))
                .addParams("if_evaluate", String.valueOf(selectedOption))
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Closes the waiting dialog that submitMark opened with
                        // showWaitingProgress.
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        Logger.logMessage("上传失败");
                    }

                    public void handleResponse(BaseModel  result) {
                        // Only status 200 counts as saved; any other status keeps the selection,
                        // so the teacher can submit again.
                        if (result.getStatus() == 200) {
                            Toast.makeText(getActivity(), "批阅成功", Toast.LENGTH_SHORT).show();
                            Logger.logMessage("上传成功");
                            selectedOption = "";
                            // A positive next id reloads this fragment in place: highlights are
                            // cleared, the player is stopped but kept for reuse, and the next
                            // answer is fetched. Zero or below releases the player, posts event
                            // 220 and closes the activity.
                            studentId = answerResult.getNext_student_id();
                            if (studentId > 0) {
                                selectOption("0");
                                resetPlayer();
                                loadAnswers();
                            } else {
                                stopPlayback();
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage(220, null));
                                getActivity().finish();
                            }

                        } else {
                            Toast.makeText(getActivity(), "批阅结果上传失败", Toast.LENGTH_SHORT).show();
                            Logger.logMessage("上传失败---------》" + result.getMsg());
                        }

                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        super.onNoData(ws_ret);
                    }
                });
    }

    /**
     * Type "1" takes the input as milliseconds and drops the remainder; any other type takes it as
     * seconds. Hours appear only when non-zero, so 83450 ms gives 01:23 and 3725000 ms gives
     * 1:02:05.
     */
    private String formatTime(int timeMs, String type) {
        if (type.equals("1")) {
            timeMs = timeMs / 1000;
        }
        int seconds = timeMs % 60;
        int minutes = (timeMs / 60) % 60;
        int hours = (timeMs / 3600);
        formatBuilder.setLength(0);
        if (hours > 0) {
            // format returns the Formatter itself, and its toString gives the builder's content,
            // which was cleared just above.
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Resets the shared player and prepares it in the background from the URL built from voiceKey.
     * prepareAsync() returns at once; onPrepared shows the duration and starts playback if play
     * was tapped meanwhile. Failures are only passed to printStackTrace, leaving the player unprepared.
     */
    public void prepareVoice() {
        try {
            isVoiceReady = false;
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(Utils.getFileUrl(getActivity(), voiceKey));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    isVoiceReady = true;
                    // Prepared duration is rounded down to whole seconds so the bar's maximum
                    // matches the whole-second positions the timer writes, e.g. 83450 ms gives
                    // a max of 83000.
                    seekBar.setMax(mp.getDuration() / 1000 * 1000);
                    // getDuration returns a value of zero or below when the length is unknown, and
                    // then the total stays at 00:00.
                    if (mp.getDuration() <= 0) {
                        endTime.setText("00:00");
                    } else {
                        endTime.setText(formatTime(mp.getDuration(), "1"));
                    }
                    if (isPlaying) {
                        mp.start();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * "0" clears all four options; "1" to "4" highlight A to D and grey out the rest; any other
     * value changes nothing.
     */
    public void selectOption(String option) {
        switch (option) {
            case "0":
                optionA.setBackgroundResource(R.drawable.bg_xuanze);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionB.setBackgroundResource(R.drawable.bg_xuanze);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionC.setBackgroundResource(R.drawable.bg_xuanze);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionD.setBackgroundResource(R.drawable.bg_xuanze);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                break;
            case "1":
                optionA.setBackgroundResource(R.drawable.bg_voice_checked);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._FFFFFF));
                optionB.setBackgroundResource(R.drawable.bg_xuanze);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionC.setBackgroundResource(R.drawable.bg_xuanze);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionD.setBackgroundResource(R.drawable.bg_xuanze);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                break;
            case "2":
                optionA.setBackgroundResource(R.drawable.bg_xuanze);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionB.setBackgroundResource(R.drawable.bg_voice_checked);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._FFFFFF));
                optionC.setBackgroundResource(R.drawable.bg_xuanze);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionD.setBackgroundResource(R.drawable.bg_xuanze);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                break;
            case "3":
                optionA.setBackgroundResource(R.drawable.bg_xuanze);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionB.setBackgroundResource(R.drawable.bg_xuanze);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionC.setBackgroundResource(R.drawable.bg_voice_checked);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._FFFFFF));
                optionD.setBackgroundResource(R.drawable.bg_xuanze);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                break;
            case "4":
                optionA.setBackgroundResource(R.drawable.bg_xuanze);
                optionA.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionB.setBackgroundResource(R.drawable.bg_xuanze);
                optionB.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionC.setBackgroundResource(R.drawable.bg_xuanze);
                optionC.setTextColor(ContextCompat.getColor(getActivity(), R.color._9B9B9B));
                optionD.setBackgroundResource(R.drawable.bg_voice_checked);
                optionD.setTextColor(ContextCompat.getColor(getActivity(), R.color._FFFFFF));
                break;
        }
    }

    /**
     * Implemented by the host activity; showAnswer passes it a title built from the student's
     * name.
     */
    public interface OnTitleSetListener {
        public void setTitle(String title);
    }

    /**
     * Frees the player and sets the field to null, so the null checks in other methods skip it
     * afterwards; the playback flags are cleared as well.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = false;
            isPrepared = false;
        }
    }

    /**
     * Unlike releasePlayer, keeps the player instance so the next prepareVoice can reset and reuse
     * it. It cancels the tick task and restores the play button's background.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (progressTask != null) {
                progressTask.cancel();
            }
            isPlaying = false;
            isPrepared = false;
            playText.setBackgroundResource(R.drawable.bofang);
        }
    }

    /**
     * Used when no next student remains; it also cancels the tick task, which releasePlayer does
     * not do.
     */
    public void stopPlayback() {
        releasePlayer();
        if (progressTask != null) {
            progressTask.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer stops the audio first if it is still playing.
        releasePlayer();
    }
}
