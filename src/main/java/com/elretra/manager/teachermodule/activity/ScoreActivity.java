/*
 * Drives a landscape screen where a teacher scores one question of a student's answer sheet,
 * fetched from and posted to the school marking endpoints. loadTask fetches the current task,
 * fills shared fields (student, position, flags, the selected list entry), starts
 * loadStudentAnswer for the answer image and rebuilds the scoring UI; submitPaper posts the
 * per-item scores, and the reply decides whether to load the next paper, show a completion dialog
 * or close. Per-item scores live in childScores, where -1 marks an unscored item; the left list,
 * the step list, the numeric keypad and the total all read and write it around selectedIndex.
 * Navigation and dialogs set or clear studentId, markingPosition, taskId and typeValue before
 * calling loadTask again, so those fields carry request state between calls.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.jiang.com.library.ws_ret;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.dialog.MessageDialog2;
import com.elretra.manager.teachermodule.adapter.fragmentadapter.ViewPagerAdapter;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.PiYueDaTiModel;
import com.elretra.manager.teachermodule.response.WenTiJuanModel;
import com.elretra.manager.teachermodule.response.YueJuanStudentDaTiModel;
import com.elretra.manager.teachermodule.response.YueJuanTaskModel;
import com.elretra.manager.teachermodule.response.YueJuanTaskPiYueModel;
import com.elretra.manager.parentmodule.widget.HackyViewPager;
import com.elretra.manager.teachermodule.widget.PhotoView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 批阅答题卡界面
 */
public class ScoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog, whose positive button switches on them;
     * DIALOG_RELOAD_NEXT_ANSWER+2 (103) is a further id that swaps groupType between marking and
     * arbitration.
     */
    private static final int DIALOG_CALLBACK_TO_RANK = 0;               // 关闭当前界面
    private static final int DIALOG_RELOAD_NEXT_ANSWER = 101;           // 加载下一题
    private static final int DIALOG_CALLBACK_MARK_ARGUE_STATE = 102;    // 标记为问题卷
    /**
     * Request code for DaFenSheZhiActivity; onActivityResult reacts only to this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_SCORE_SETTINGS = 1000;             // 打开评分设置界面

    /**
     * settingsPanel is the menu toggled by the set button; jianpanLayout holds the keypad and
     * zhankaiLayout the button that reopens it after it is collapsed.
     */
    private LinearLayout settingsPanel, noYuejuanLayout, jianpanLayout, zhankaiLayout, pingLayout;
    private RelativeLayout contentLayout;
    private LinearLayout wentijuanLayout, oneLayout, threeLayout, twoLayout, setLayout;

    private PhotoView photoView;
    private IconTextView cancelIcon;
    private LinearLayout scoreRightLayout;
    private RelativeLayout allPaperLayout;
    private TextView markLabel, wentijuanName, yipingScore, yipingTeach, erpingTeach, erpingScore;
    private TextView erpingFen;
    private TextView scoreText, timuText, manfenText;
    private IconTextView leftIcon;
    private TextView textOne, submitButton, noTaskText;
    private ImageView imgOne, dajuanLast, dajuanNext, scoreSetIcon;
    private RecyclerView leftRecycler, rightRecycler, jianpanRecycler;
    private HackyViewPager paperPager;
    private IconTextView backIcon, jianpanBackIcon;
    private TextView jianpanSubmit, jianpanMan, jianpanEdit;

    /**
     * Holds the answer image URL; cleared on each student-answer reply and refilled by
     * initPaperPager.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private YueJuanTaskModel taskData;
    private YueJuanTaskModel.ListEntity currentListEntity;
    /**
     * Index into the current entry's child items being scored; reset to 0 on every task reply and
     * score reply, so scoring starts from the first item.
     */
    private int selectedIndex = 0;
    private PiYueDaTiModel piyueData;
    /**
     * Selectable scores for the selected child: 0, then multiples of scoreStep, capped at the
     * child's full score, as built by buildScoreSteps.
     */
    private ArrayList<Float> scoreSteps = new ArrayList<>();
    /**
     * Request state kept between calls: typeValue is '1' for the previous paper and '0' for the
     * next, as the arrow and swipe handlers set it; markingPosition and studentId are copied from
     * the last task reply; inputScore is the keypad text.
     */
    private String typeValue = "", markingPosition = "", inputScore = "", markingPaperId, taskId, groupType;
    private String studentId = "";
    /**
     * One entry per child item of currentListEntity, in the same order; score -1 means not yet
     * scored, and -2 blocks submission and shows a bare '分' in the left list.
     */
    private ArrayList<YueJuanTaskPiYueModel> childScores;
    /**
     * scoredCount counts items scored in order from the first, and the step list advances
     * selectedIndex automatically only while selectedIndex equals it; zoomCount counts double taps
     * on the paper, and its value modulo 3 gives the zoom level.
     */
    private int scoreMode, arbitrationFlag, completedCount, haveReadCount, scoredCount = 0, zoomCount;
    private float scoreStep;
    private YueJuanStudentDaTiModel answerData;
    /**
     * 1 lets the teacher score and submit; 0 (a problem paper or an arbitrated one in the marking
     * group) greys the controls, and every scoring handler returns early.
     */
    private int editable = 1;
    private BaseAdapter leftAdapter, rightAdapter, keypadAdapter;
    private ArrayList<String> keypadLabels;
    private AlertDialog.Builder alertBuilder;
    /**
     * Set only by the failed-submit dialog, so the next task reply in its no-work-left branch
     * shows a completion dialog instead of the empty-state layout; cleared at the end of that
     * branch.
     */
    private boolean reloadFlag = false;
    /**
     * touchFlag marks that the start X of the current pager swipe has been recorded; touchDownX
     * and touchUpX hold the swipe's two ends for comparison.
     */
    private boolean touchFlag = false;
    private float touchDownX = 0, touchUpX = 0;
    private int problemFlag;
    private int problemMarkState = 0;   // 为1时不再允许标记问题卷
    /**
     * Scratch reference used while building childScores; after initChildScores it points at the
     * last child's model.
     */
    private YueJuanTaskPiYueModel currentScoreModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_score;
    }

    @Override
    public void initView() {
        findViews();
    }

    @Override
    public void initData() {
        // Order matters: initParams must fill the intent ids and saved scoring preferences before
        // loadTask sends them, and the keypad labels must exist before initKeypad binds them on
        // the first task reply.
        initParams();
        initKeypadLabels();
        showLoading();
        loadTask();
    }

    /**
     * Binds every view and registers this activity as the click listener; onClick dispatches on
     * view id, so a view added here needs a matching branch there.
     */
    public void findViews() {
        settingsPanel = (LinearLayout) findViewById(R.id.linear);
        noYuejuanLayout = (LinearLayout) findViewById(R.id.linear_no_yuejuan);
        jianpanLayout = (LinearLayout) findViewById(R.id.linear_jianpan);
        zhankaiLayout = (LinearLayout) findViewById(R.id.linear_zhankai);
        pingLayout = (LinearLayout) findViewById(R.id.linear_ping);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        wentijuanLayout = (LinearLayout) findViewById(R.id.linear_wentijuan);
        oneLayout = (LinearLayout) findViewById(R.id.linear_one);
        threeLayout = (LinearLayout) findViewById(R.id.linear_three);
        twoLayout = (LinearLayout) findViewById(R.id.linear_two);
        setLayout = (LinearLayout) findViewById(R.id.linear_set);
        zhankaiLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);

        photoView = (PhotoView) findViewById(R.id.photoView);
        cancelIcon = (IconTextView) findViewById(R.id.icon_cancel);
        scoreRightLayout = (LinearLayout) findViewById(R.id.score_right_linear);
        allPaperLayout = (RelativeLayout) findViewById(R.id.all_paper);
        markLabel = (TextView) findViewById(R.id.biaoji);
        wentijuanName = (TextView) findViewById(R.id.wentijuan_name);
        yipingScore = (TextView) findViewById(R.id.yiping_score);
        yipingTeach = (TextView) findViewById(R.id.yiping_teach);
        erpingTeach = (TextView) findViewById(R.id.erping_teach);
        erpingScore = (TextView) findViewById(R.id.erping_score);
        erpingFen = (TextView) findViewById(R.id.erping_fen);
        scoreText = (TextView) findViewById(R.id.score);
        timuText = (TextView) findViewById(R.id.timu);
        manfenText = (TextView) findViewById(R.id.manfen);
        leftIcon = (IconTextView) findViewById(R.id.left_icon);
        textOne = (TextView) findViewById(R.id.text_one);
        submitButton = (TextView) findViewById(R.id.tijiao);
        noTaskText = (TextView) findViewById(R.id.no_task_str);
        imgOne = (ImageView) findViewById(R.id.img_one);
        dajuanLast = (ImageView) findViewById(R.id.dajuan_last);
        dajuanNext = (ImageView) findViewById(R.id.dajuan_next);
        leftRecycler = (RecyclerView) findViewById(R.id.left_recycler);
        rightRecycler = (RecyclerView) findViewById(R.id.right_recycler);
        paperPager = (HackyViewPager) findViewById(R.id.hackViewPager);
        backIcon = (IconTextView) findViewById(R.id.score_back);
        scoreSetIcon = (ImageView) findViewById(R.id.score_set);
        jianpanRecycler = (RecyclerView) findViewById(R.id.jianpan_recycler);
        jianpanSubmit = (TextView) findViewById(R.id.jianpan_tijiao);
        jianpanMan = (TextView) findViewById(R.id.jianpan_man);
        jianpanEdit = (TextView) findViewById(R.id.jianpan_edit);
        jianpanBackIcon = (IconTextView) findViewById(R.id.jianpan_back);
        jianpanSubmit.setOnClickListener(this);
        jianpanBackIcon.setOnClickListener(this);
        jianpanMan.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        dajuanLast.setOnClickListener(this);
        dajuanNext.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        oneLayout.setOnClickListener(this);
        twoLayout.setOnClickListener(this);
        threeLayout.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        // These three intent extras are sent as request keys to every endpoint below.
        markingPaperId = getIntent().getStringExtra("marking_paper_id");
        taskId = getIntent().getStringExtra("id");
        groupType = getIntent().getStringExtra("group");

        // Step size and scoring mode saved under 'buchang' and 'type', both defaulting to 1, which
        // selects the step list with whole-point steps; mode 0 is the keypad.
        scoreStep = PrefsHelper.getFloat(this, "buchang", 1);
        scoreMode = PrefsHelper.getInt(this, "type", 1);
    }

    /**
     * 把所有值生成分数步长
     */
    private void buildScoreSteps() {
        // Reads the full score of child selectedIndex, a string parsed to float, so
        // currentListEntity must have at least one child. Example with step 0.5 and full score 2:
        // 0, 0.5, 1, 1.5, 2. With step 1.5 and full score 4, the sum 4.5 overshoots, so the list
        // ends 0, 1.5, 3, 4 with the full score itself. The loop stops at 1000 entries if the full
        // score is never reached.
        scoreSteps.clear();
        float sum = 0;
        for (int i = 0; i < 1000; i++) {
            if (i == 0) {
                scoreSteps.add(0f);
            } else {
                sum += scoreStep;
                if (sum >= Float.parseFloat(currentListEntity.getChild().get(selectedIndex).getScore())) {
                    scoreSteps.add(Float.parseFloat(currentListEntity.getChild().get(selectedIndex).getScore()));
                    break;
                } else {
                    scoreSteps.add(sum);
                }
            }
        }
    }


    /**
     * 生成九宫格数列
     */
    private void initKeypadLabels() {
        // Twelve keys for a three-column grid: digits 1-9 at positions 0-8, '.' at 9, '0' at 10,
        // and '-1' at 11, which is shown as the delete icon rather than as text.
        keypadLabels = new ArrayList<>();
        for (int i = 1; i < 10; i++) {
            keypadLabels.add(String.valueOf(i));
        }
        keypadLabels.add(".");
        keypadLabels.add("0");
        keypadLabels.add("-1");
    }

    /**
     * 请求任务试卷
     */
    private void loadTask() {
        // Fetches the task for the current parameters; after a reset, studentId, typeValue,
        // markingPosition and taskId go out as empty strings.
        HttpRequests.createSchoolTokenRequest(this, "marking_new/task")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", markingPaperId)
                .addParams("id", taskId)
                .addParams("group", groupType)
                .addParams("student_id", studentId)
                .addParams("type", typeValue)
                .addParams("marking_position", markingPosition).build().execute(
                new BaseHttpCallback<BaseModel<YueJuanTaskModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanTaskModel> responseData) {
                        handleData(responseData);
                    }

                    // Runs after every outcome: hides the spinner and reveals the content layout.
                    @Override
                    public void onAfter() {
                        dismissLoading();
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showToast(ret.getMsg());
                    }

                    // A failed task request gets no handling here beyond onAfter.
                    @Override
                    public void onFail(ws_ret ret) {
                    }

                    // Copies the reply's student, position and flags into fields that later
                    // requests and the UI read, and resets the per-paper input state. When
                    // is_completed > 0 and have_read is 0, no paper is loaded: after a failed
                    // submit (reloadFlag) the value picks a dialog (1 next question, 2 or 3 all
                    // done, 4 switch between marking and arbitration); otherwise the empty-state
                    // panel is shown in portrait. Otherwise it picks the selected entry, starts
                    // the answer request, switches to landscape fullscreen and rebuilds the
                    // scoring UI.
                    private void handleData(BaseModel<YueJuanTaskModel> model) {
                        taskData = model.getData();

                        studentId = String.valueOf(taskData.getStudent_id());
                        arbitrationFlag = taskData.getIs_arbitration();
                        problemFlag = taskData.getIs_problem();
                        markingPosition = String.valueOf(taskData.getMarking_position());
                        completedCount = taskData.getIs_read();
                        haveReadCount = taskData.getHave_read();

                        inputScore = "";
                        selectedIndex = 0;
                        scoredCount = 0;
                        problemMarkState = 0;
                        if (taskData.getIs_completed() > 0 && taskData.getHave_read() == 0) {

                            if (reloadFlag) {
                                if (taskData.getIs_completed() == 1) {
                                    showDialog("", "本题已全部批阅完成，开始批阅下一题？", "", DIALOG_RELOAD_NEXT_ANSWER);
                                } else if (taskData.getIs_completed() == 2 || taskData.getIs_completed() == 3) {
                                    showDialog("", "你的阅卷任务已全部完成", "", DIALOG_CALLBACK_TO_RANK);
                                } else if (taskData.getIs_completed() == 4) {
                                    if (groupType.equals("1")) {
                                        showDialog("", "评卷任务已全部批阅完成，确定进入仲裁任务批阅？", "取消", DIALOG_RELOAD_NEXT_ANSWER+2);
                                    } else {
                                        showDialog("", "仲裁任务已全部批阅完成，确定进入评卷任务批阅？", "取消", DIALOG_RELOAD_NEXT_ANSWER+2);
                                    }
                                }
                            }

                            // Without a prior failed submit, the empty-state panel is shown, with
                            // a message that depends on whether the group is arbitration ('2').
                            if (!reloadFlag) {
                                noYuejuanLayout.setVisibility(View.VISIBLE);
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                            reloadFlag = false;
                            if (groupType.equals("2")) {
                                noTaskText.setText("暂无需要参与仲裁的试卷");
                            } else {
                                noTaskText.setText("本题阅卷已完成，您未参与批阅");
                            }
                            return;
                        }

                        // taskId follows the list entry flagged select == 1, so the answer and
                        // score requests target it; if several are flagged, the last one wins.
                        for (int i = 0; i < taskData.getList().size(); i++) {
                            if (taskData.getList().get(i).getSelect() == 1) {
                                taskId = String.valueOf(taskData.getList().get(i).getId());
                            }
                        }
                        // Started before the UI below is rebuilt; its reply only touches the
                        // answer image and the pager, which read taskData that is already set.
                        loadStudentAnswer();

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        getWindow().addFlags((WindowManager.LayoutParams.FLAG_FULLSCREEN));

                        // The same selection becomes currentListEntity, which both lists, the
                        // keypad and the score helpers read.
                        for (int i = 0; i < taskData.getList().size(); i++) { // 获取当前选中Item
                            if (taskData.getList().get(i).getSelect() == 1) {
                                currentListEntity = taskData.getList().get(i);
                            }
                        }

                        switchScoreMode(scoreMode); // 判断打分模式并显示UI(键盘模式/步长模式)


                        // With no child items there is nothing to score, so the steps, lists and
                        // keypad are left as they were.
                        if (currentListEntity.getChild() == null || currentListEntity.getChild().size() == 0){
                            return;
                        }
                        buildScoreSteps(); // 生成分数值(由分数步长决定)


                        // initChildScores must come before initScoreInfo and the lists, because
                        // they all read childScores at selectedIndex.
                        initChildScores(); // 打分子项数组
                        initScoreInfo(); // 初始化打分信息
                        initLeftList(); // 初始化左侧列表信息
                        // Once buildScoreSteps has run, the list holds at least the 0 entry.
                        if (scoreSteps != null && scoreSteps.size() != 0) {
                            initRightList(); // 初始化右侧列表信息
                        }
                        initKeypad();
                    }
                }
        );
    }

    /**
     * 请求所选试卷答案
     */
    private void loadStudentAnswer() {
        // Fetches the answer image for the paper chosen by loadTask, using the taskId and
        // studentId that its handleData just stored.
        HttpRequests.createSchoolTokenRequest(this, "marking_new/student_answer")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", markingPaperId)
                .addParams("id", taskId)
                .addParams("group", groupType)
                .addParams("student_id", studentId).build().execute(
                new BaseHttpCallback<BaseModel<YueJuanStudentDaTiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanStudentDaTiModel> responseData) {
                        handleData(responseData);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showToast(ret.getMsg());
                    }

                    // Replaces the stored answer and rebuilds the single-page pager for it.
                    private void handleData(BaseModel<YueJuanStudentDaTiModel> model) {
                        imageUrls.clear();
                        answerData = model.getData();

                        initPaperPager();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showToast(ret.getMsg());
                    }
                }
        );
    }

    /**
     * 提交打分分数
     */
    private void submitScore(String score) {
        // Posts the comma-separated item scores built by submitPaper. The reply's is_completed
        // picks the next step: 0 loads the next paper, 1 says everything is done and closes on
        // confirm, 2 offers the next question, 3 closes at once, 4 offers the switch between
        // marking and arbitration.
        HttpRequests.createSchoolRequest(this, "marking_new/marking_answer")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", markingPaperId)
                .addParams("id", taskId)
                .addParams("score", score)
                .addParams("student_id", studentId)
                .addParams("marking_position", markingPosition)
                .addParams("group", groupType).build().execute(
                new BaseHttpCallback<BaseModel<PiYueDaTiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<PiYueDaTiModel> responseData) {
                        handleData(responseData);
                    }

                    // Runs after every outcome and recomputes the total from childScores as they
                    // stand.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        updateTotalScore();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        dismissLoading();
                        showToast(ret.getMsg());
                    }

                    // The failure dialog's only button reloads the task with reloadFlag set, so a
                    // finished task shows the matching completion dialog.
                    @Override
                    public void onFail(ws_ret ret) {
                        dismissLoading();
                        MessageDialog2.show(ScoreActivity.this, "温馨提示", ret.getMsg(), "确定", (dialog, which) -> {
                            reloadFlag = true;
                            loadTask();
                        }, "", null).setCancelable(false);
                    }

                    // Resets the selection and keypad input for the next paper and takes
                    // completed_count from the reply for the progress label.
                    private void handleData(BaseModel<PiYueDaTiModel> model) {
                        piyueData = model.getData();

                        selectedIndex = 0;
                        scoredCount = 0;
                        completedCount = piyueData.getCompleted_count();

                        inputScore = "";
                        if (piyueData.getIs_completed() == 0) {   // 打分成功后 加载下一题
                            typeValue = "0";
                            reloadCurrent();

                        } else if (piyueData.getIs_completed() == 1) {  // 已全部完成
                            dismissLoading();
                            showDialog("", "你的阅卷任务已全部完成", "", DIALOG_CALLBACK_TO_RANK);

                        } else if (piyueData.getIs_completed() == 2) {  // 本题全部完成
                            dismissLoading();
                            showDialog("", "本题已全部批阅完成，开始批阅下一题？", "取消", DIALOG_RELOAD_NEXT_ANSWER);

                        } else if (piyueData.getIs_completed() == 3) {
                            dismissLoading();
                            finishActivity();

                        } else if (piyueData.getIs_completed() == 4) {
                            dismissLoading();
                            if (groupType.equals("1")) {
                                showDialog("", "评卷任务已全部批阅完成，确定进入仲裁任务批阅？", "取消", DIALOG_RELOAD_NEXT_ANSWER+2);
                            } else {
                                showDialog("", "仲裁任务已全部批阅完成，确定进入评卷任务批阅？", "取消", DIALOG_RELOAD_NEXT_ANSWER+2);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 标记问题卷请求 成功后刷新页面
     */
    private void markProblemPaper() {
        // Marks the current paper as a problem paper. On success it moves to the next paper with
        // typeValue '0'; on failure it shows the server message in a dialog whose confirm closes
        // the screen.
        showLoading();

        HttpRequests.createSchoolRequest(this, "marking_new/set_problem")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("marking_paper_id", markingPaperId)
                .addParams("id", taskId)
                .addParams("student_id", studentId)
                .addParams("marking_position", markingPosition)
                .build().execute(
                new BaseHttpCallback<BaseModel<WenTiJuanModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WenTiJuanModel> responseData) {
                        handleData(responseData);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissLoading();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showToast(ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showDialog("", ret.getMsg(), "", DIALOG_CALLBACK_TO_RANK);
                    }

                    private void handleData(BaseModel<WenTiJuanModel> model) {
                        typeValue = "0";
                        reloadCurrent();
                    }
                }
        );
    }


    /**
     * 打分子项数组
     */
    private void initChildScores() {
        // Rebuilds one model per child item with score -1. When the entry carries a student_score,
        // the paper was already scored: each child's own student_score is parsed in, and
        // scoredCount is set to the child count, which stops the step list from auto-advancing.
        if (childScores == null) {
            childScores = new ArrayList<>();
        } else {
            childScores.clear();
        }
        for (int i = 0; i < currentListEntity.getChild().size(); i++) {
            currentScoreModel = new YueJuanTaskPiYueModel();
            currentScoreModel.setId(currentListEntity.getChild().get(i).getId());
            currentScoreModel.setScore(-1);
            childScores.add(currentScoreModel);
        }

        if (!TextUtils.isEmpty(currentListEntity.getStudent_score())) {
            for (int i = 0; i < currentListEntity.getChild().size(); i++) {
                childScores.get(i).setScore(Float.parseFloat(currentListEntity.getChild().get(i).getStudent_score()));
            }
            scoredCount = currentListEntity.getChild().size();
        }
    }

    /**
     * 判断打分模式并显示UI(键盘模式/步长模式)
     */
    private void switchScoreMode(int mode) {
        // Mode 0 shows the keypad and hides the step list; any other value does the reverse. The
        // collapsed-keypad button is hidden in both cases.
        if (mode == 0) {
            scoreRightLayout.setVisibility(View.GONE);
            jianpanLayout.setVisibility(View.VISIBLE);
        } else {
            scoreRightLayout.setVisibility(View.VISIBLE);
            jianpanLayout.setVisibility(View.GONE);
        }
        zhankaiLayout.setVisibility(View.GONE);
    }

    /**
     * 根据任务状态初始化打分信息
     */
    @SuppressLint("SetTextI18n")
    private void initScoreInfo() {
        // Group '1' is marking: scoring is allowed unless the paper is a problem paper or already
        // arbitrated, and the label shows the saved score if there is one. Other groups stay
        // editable and either show the problem paper's reporting teacher and a view-full-paper
        // action, or list the first and optional second marker with their scores. The shared tail
        // colours the submit and full-score buttons by editable and fills in progress, item name,
        // full score and the keypad display.
        if (groupType.equals("1")) {    // 评卷
            if (problemFlag != 1 && arbitrationFlag != 1) {
                editable = 1;
                scoreText.setText("得分");
                if (!TextUtils.isEmpty(currentListEntity.getStudent_score())) {
                    scoreText.setText("得" + currentListEntity.getStudent_score() + "分");
                }
            } else {
                editable = 0;
                if (problemFlag == 1) {
                    scoreText.setText("问题卷");
                } else {
                    scoreText.setText("该试卷已被仲裁");
                }
            }

            wentijuanLayout.setVisibility(View.GONE);
            pingLayout.setVisibility(View.GONE);

            textOne.setText("标问题卷");
            if (editable == 1) {
                imgOne.setBackgroundResource(R.mipmap.wentijuan);
            } else {
                imgOne.setBackgroundResource(R.mipmap.wentijuan_huise);
            }
            // A paper with a saved score shows the greyed problem icon even when it is editable.
            if (!TextUtils.isEmpty(currentListEntity.getStudent_score())) {
                imgOne.setBackgroundResource(R.mipmap.wentijuan_huise);
            }
        } else {
            editable = 1;
            scoreText.setText(TextUtils.isEmpty(currentListEntity.getStudent_score()) ? "得分" : "得" + currentListEntity.getStudent_score() + "分");

            if (problemFlag == 1) {     //  查看问题卷
                wentijuanLayout.setVisibility(View.VISIBLE);
                pingLayout.setVisibility(View.GONE);
                wentijuanName.setText(taskData.getProblem_teacher());
                imgOne.setBackgroundResource(R.mipmap.check_all_paper);
                textOne.setText("查看全卷");

            } else {   // 仲裁
                wentijuanLayout.setVisibility(View.GONE);
                pingLayout.setVisibility(View.VISIBLE);

                // These early returns skip the button colouring and labels below, which keep
                // whatever the previous paper set.
                if (taskData.getList() == null || taskData.getList().size() == 0) {
                    return;
                }
                if (currentListEntity.getMarking_teacher() == null || currentListEntity.getMarking_teacher().size() == 0) {
                    return;
                }

                yipingTeach.setText("一评：" + currentListEntity.getMarking_teacher().get(0).getTeacher_name());
                yipingScore.setText(currentListEntity.getMarking_teacher().get(0).getScore());
                // The second-marker row is shown only when there are exactly two markers.
                if (currentListEntity.getMarking_teacher().size() == 2) {
                    erpingTeach.setVisibility(View.VISIBLE);
                    erpingScore.setVisibility(View.VISIBLE);
                    erpingFen.setVisibility(View.VISIBLE);
                    erpingTeach.setText("二评：" + currentListEntity.getMarking_teacher().get(1).getTeacher_name());
                    erpingScore.setText(currentListEntity.getMarking_teacher().get(1).getScore());
                }

                imgOne.setBackgroundResource(R.mipmap.wentijuan_huise);
                textOne.setTextColor(getResources().getColor(R.color._9B9B9B));
                textOne.setText("标问题卷");
            }
        }

        if (editable == 0) {
            submitButton.setBackgroundColor(getResources().getColor(R.color._cccccc));
            jianpanSubmit.setBackgroundColor(getResources().getColor(R.color._cccccc));
            jianpanMan.setBackground(getResources().getDrawable(R.drawable.item_jianpan_man_huise));
            jianpanMan.setTextColor(getResources().getColor(R.color._cccccc));
        } else {
            submitButton.setBackgroundColor(getResources().getColor(R.color._125688));
            jianpanSubmit.setBackgroundColor(getResources().getColor(R.color._125688));
            jianpanMan.setBackground(getResources().getDrawable(R.drawable.item_jianpan_man));
            jianpanMan.setTextColor(getResources().getColor(R.color._81D470));
        }


        // Progress shown as the completed count over the have_read count.
        markLabel.setText(completedCount + "/" + haveReadCount);
        timuText.setText(currentListEntity.getChild() == null || currentListEntity.getChild().size() == 0 ? "" : currentListEntity.getChild().get(selectedIndex).getName());
        manfenText.setText("满分" + (currentListEntity.getChild() == null || currentListEntity.getChild().size() == 0 ? "" : currentListEntity.getChild().get(selectedIndex).getScore()) + "分");

        // Keypad display: an unscored item shows its full score when is_full is 0 and '0'
        // otherwise; a scored item shows its score without a trailing '.0'. Grey text marks the
        // unscored default and red an entered score.
        jianpanEdit.setText(childScores.get(selectedIndex).getScore() == -1 ?
                taskData.getIs_full() == 0 ?
                        currentListEntity.getChild().get(selectedIndex).getScore() :
                        "0"
                : formatScore(childScores.get(selectedIndex).getScore()));
        if (childScores.get(selectedIndex).getScore() == -1) {
            jianpanEdit.setTextColor(getResources().getColor(R.color._9B9B9B));
        } else {
            jianpanEdit.setTextColor(getResources().getColor(R.color._D63E3E));
        }
    }


    /**
     * 初始化大卷ViewPager
     */
    private void initPaperPager() {
        // A single image, since the pager always has exactly one page.
        imageUrls.add(answerData.getSubject_answer_pic());
        paperPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoto(0);
            }
        });

        // getItemPosition returns POSITION_NONE, so each setAdapter after a new answer reply
        // builds the page again with the new image.
        paperPager.setAdapter(new ViewPagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);

            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new PhotoView for each page, separate from the overlay's photoView field.
                PhotoView photoView = new PhotoView(ScoreActivity.this);
                photoView.setImageUri(Utils.getImageUri(ScoreActivity.this, answerData.getSubject_answer_pic()));
                photoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        showPhoto(0);
                        return false;
                    }

                    // Each double tap advances zoomCount and cycles the scale: remainder 1 gives
                    // 1.75x, 2 gives 3x, and 0 resets to 1x and hides the previous/next arrows.
                    // Example: three taps give 1.75x, 3x, then 1x. While zoomed, each arrow
                    // appears only when exist_last or exist_next is 1.
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        zoomCount++;
                        if (zoomCount % 3 == 0) {
                            dajuanLast.setVisibility(View.GONE);
                            dajuanNext.setVisibility(View.GONE);
                            photoView.setScale(1);
                        } else {
                            if (zoomCount % 3 == 1) {
                                photoView.setScale(1.75f);
                            } else if (zoomCount % 3 == 2) {
                                photoView.setScale(3);
                            }

                            if (taskData.getExist_last() == 1) {
                                if (zoomCount % 3 == 0) {
                                    dajuanLast.setVisibility(View.GONE);
                                }
                                dajuanLast.setVisibility(View.VISIBLE);
                            } else {
                                dajuanLast.setVisibility(View.GONE);
                            }
                            if (taskData.getExist_next() == 1) {
                                if (zoomCount % 3 == 0) {
                                    dajuanNext.setVisibility(View.GONE);
                                }
                                dajuanNext.setVisibility(View.VISIBLE);
                            } else {
                                dajuanNext.setVisibility(View.GONE);
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return false;
                    }
                });
                photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                    // Any scale change shows the previous and next arrows wherever the task says
                    // such a paper exists.
                    @Override
                    public void onScaleChange(float scaleFactor, float focusX, float focusY) {

                        if (taskData.getExist_last() == 1) {
                            dajuanLast.setVisibility(View.VISIBLE);
                        } else {
                            dajuanLast.setVisibility(View.GONE);
                        }
                        if (taskData.getExist_next() == 1) {
                            dajuanNext.setVisibility(View.VISIBLE);
                        } else {
                            dajuanNext.setVisibility(View.GONE);
                        }
                    }
                });

                container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            /**
             * 每次刷新都重新创建页面
             */
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        });
        // Swipe navigation: the first MOVE records the start X, and on UP, only while unzoomed
        // (zoomCount a multiple of 3), a rightward swipe loads the previous paper and a leftward
        // one the next, each only if the task allows it. touchFlag is cleared only in that
        // unzoomed branch. Returning false lets the pager handle the touch as well.
        paperPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (!touchFlag) {
                            touchDownX = event.getX();
                            touchFlag = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpX = event.getX();
                        if (zoomCount % 3 == 0) {
                            // Example: down at x=100 and up at x=300 is rightward, so the previous
                            // paper is requested with typeValue '1'.
                            if (touchDownX < touchUpX) {
                                if (taskData.getExist_last() == 1) {
                                    typeValue = "1";
                                    reloadCurrent();
                                }
                            } else {
                                if (taskData.getExist_next() == 1) {
                                    typeValue = "0";
                                    reloadCurrent();
                                }
                            }
                            touchFlag = false;
                        }
                        break;
                }
                return false;
            }
        });

    }


    /**
     * 初始化左侧列表信息
     */
    @SuppressLint("SetTextI18n")
    private void initLeftList() {
        // Left list: row 0 is the question title, and rows 1..n map to child items at position -
        // 1.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        leftRecycler.setLayoutManager(layoutManager);
        leftAdapter = new BaseAdapter() {
            @Override
            @SuppressLint("SetTextI18n")
            protected void onBindItem(BaseViewHolder holder, int position) {
                if (position == 0) {  // 题目名称title
                    TextView titleName = (TextView) holder.getView(R.id.title);
                    titleName.setText(currentListEntity.getName());

                } else {  // 条目信息
                    LinearLayout leftLayout = (LinearLayout) holder.getView(R.id.left_bg);
                    TextView num = (TextView) holder.getView(R.id.num);
                    TextView score = (TextView) holder.getView(R.id.score);

                    // A non-editable paper greys every row; a problem paper also hides the score
                    // text.
                    if (editable == 0) {
                        leftLayout.setBackground(getResources().getDrawable(R.drawable.huiping));
                        num.setTextColor(getResources().getColor(R.color._999999));

                        if(problemFlag == 1){
                            score.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (position - 1 == selectedIndex) {
                            leftLayout.setBackground(getResources().getDrawable(R.drawable.item_yuejuan_task_left_select));
                        } else {
                            leftLayout.setBackground(getResources().getDrawable(R.drawable.item_yuejuan_task_left_unselect));
                        }
                        num.setTextColor(getResources().getColor(R.color._125688));
                    }
                    num.setText(currentListEntity.getChild().get(position - 1).getName());
                    // Scored items show their score; unscored ones follow is_full: 0 shows the
                    // full score in grey, 1 leaves it blank, 2 shows '0分'.
                    if (childScores.get(position - 1).getScore() != -1) {
                        score.setText(formatScore(childScores.get(position - 1).getScore())+"分");
                        if (editable == 0) {
                            score.setTextColor(getResources().getColor(R.color._999999));
                        } else {
                            score.setTextColor(getResources().getColor(R.color._D63E3E));
                        }
                    } else {
                        if (taskData.getIs_full() == 0) {
                            score.setText(currentListEntity.getChild().get(position - 1).getScore() + "分");
                            score.setTextColor(getResources().getColor(R.color._9F9F9F));
                        } else if (taskData.getIs_full() == 1) {
                            score.setText("");
                        } else if (taskData.getIs_full() == 2) {
                            score.setText("0分");
                            score.setTextColor(getResources().getColor(R.color._9F9F9F));
                        }
                    }
                    if (childScores.get(position - 1).getScore() == -2) {
                        score.setText("分");
                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                if (position == 0) {
                    return R.layout.item_yuejuan_task_left_title;
                } else {
                    return R.layout.item_yuejuan_task_left;
                }
            }

            @Override
            public int getItemCount() {
                // Always at least the title row.
                if (currentListEntity.getChild() == null || currentListEntity.getChild().size() == 0) {
                    return 1;
                }
                return currentListEntity.getChild().size() + 1;
            }
        };

        leftRecycler.setAdapter(leftAdapter);
        // Clicking an item row selects it, rebuilds its step list and loads its stored score into
        // the keypad input (empty when unscored), then refreshes either the keypad display or the
        // step list, depending on scoreMode.
        leftAdapter.setItemClickListener(position -> {
            if (position == 0) {
                return;
            }
            if (editable == 0){
                return;
            }
            selectedIndex = position - 1;
            leftAdapter.notifyDataSetChanged();
            buildScoreSteps();
            if (childScores.get(selectedIndex).getScore() == -1) {
                inputScore = "";
            } else {
                inputScore = formatScore(childScores.get(selectedIndex).getScore());
            }
            if (childScores.get(selectedIndex).getScore() == -1) {
                jianpanEdit.setTextColor(getResources().getColor(R.color._9B9B9B));
            } else {
                jianpanEdit.setTextColor(getResources().getColor(R.color._D63E3E));
            }

            if (scoreMode == 0) {
                timuText.setText(currentListEntity.getChild().get(selectedIndex).getName());
                manfenText.setText("满分" + currentListEntity.getChild().get(selectedIndex).getScore() + "分");
                jianpanEdit.setText(childScores.get(selectedIndex).getScore() == -1 ?
                        taskData.getIs_full() == 0 ?
                                currentListEntity.getChild().get(selectedIndex).getScore() :
                                "0"
                        : formatScore(childScores.get(selectedIndex).getScore()));
            } else {
                rightAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化右侧列表信息
     */
    @SuppressLint("SetTextI18n")
    private void initRightList() {
        // Right list: shows scoreSteps for the selected child and highlights the step equal to
        // that child's stored score.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        rightRecycler.setLayoutManager(layoutManager);
        rightAdapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView num = (TextView) holder.getView(R.id.mark);
                // Drops a trailing '.0' the same way formatScore does: 2.0 shows '2', and 2.5
                // stays '2.5'.
                if (scoreSteps.get(position).toString().substring(scoreSteps.get(position).toString().length() - 1, scoreSteps.get(position).toString().length()).equals("0")) {
                    num.setText(String.valueOf(scoreSteps.get(position)).substring(0, String.valueOf(scoreSteps.get(position)).length() - 2));
                } else {
                    num.setText(String.valueOf(scoreSteps.get(position)));
                }

                if (editable == 0) {
                    num.setBackground(getResources().getDrawable(R.drawable.huiping));
                    num.setTextColor(getResources().getColor(R.color._999999));
                } else {
                    if (childScores.get(selectedIndex).getScore() == scoreSteps.get(position)) {
                        num.setBackground(getResources().getDrawable(R.drawable.item_yuejuan_task_right_select));
                        num.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        num.setBackground(getResources().getDrawable(R.drawable.item_yuejuan_task_left_unselect));
                        num.setTextColor(getResources().getColor(R.color._125688));
                    }
                }
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_yuejuan_task_right;
            }

            @Override
            public int getItemCount() {
                return scoreSteps.size();
            }
        };

        rightRecycler.setAdapter(rightAdapter);
        // Tapping a step stores it for the selected child. With more than one child, if the
        // selected item is the next in order (selectedIndex equals scoredCount) and not the last,
        // selection moves to the following item and its steps are rebuilt. Example with three
        // items: scoring item 0 moves to item 1 and scoredCount becomes 1; going back to re-score
        // item 0 does not advance, because 0 no longer equals 1.
        rightAdapter.setItemClickListener(position -> {
            if (editable == 0){
                return;
            }
            inputScore = formatScore(scoreSteps.get(position));
            childScores.get(selectedIndex).setScore(scoreSteps.get(position));

            if (childScores.size() == 1) {  // Item子项目总计==1
                // 不进行 选中 跳转
            } else if (selectedIndex < childScores.size() - 1 && selectedIndex == scoredCount) {
                selectedIndex++;
                scoredCount++;
                timuText.setText(currentListEntity.getChild().get(selectedIndex).getName());
                manfenText.setText("满分" + currentListEntity.getChild().get(selectedIndex).getScore() + "分");
                jianpanEdit.setText("满分" + currentListEntity.getChild().get(selectedIndex).getScore() + "分");
                buildScoreSteps();
            }
            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();

            updateTotalScore();
        });
    }

    /**
     * 初始化九宫格数字键盘
     */
    @SuppressLint("SetTextI18n")
    private void initKeypad() {
        // Three columns, so the twelve labels form four rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        jianpanRecycler.setLayoutManager(layoutManager);
        keypadAdapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView itemText = (TextView) holder.getView(R.id.text);
                ImageView itemImg = (ImageView) holder.getView(R.id.img);

                // Positions 0-10 are text keys; position 11 shows only the delete image, and its
                // text is set but hidden.
                if (position < 11) {
                    itemImg.setVisibility(View.GONE);
                    itemText.setVisibility(View.VISIBLE);
                    itemText.setText(keypadLabels.get(position));
                } else {
                    itemImg.setVisibility(View.VISIBLE);
                    itemText.setVisibility(View.GONE);
                    itemImg.setBackground(getResources().getDrawable(R.mipmap.jianpan_delete));
                    itemText.setText("000");
                }
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.itme_dafen_jianpan;
            }

            @Override
            public int getItemCount() {
                return keypadLabels.size();
            }
        };

        jianpanRecycler.setAdapter(keypadAdapter);
        // Edits inputScore, then stores the result for the selected child (empty input stores 0),
        // refreshes the left list and recomputes the total. Delete drops the last character. Once
        // one decimal digit exists, every other key is ignored, so at most one decimal place can
        // be entered.
        keypadAdapter.setItemClickListener(position -> {
            if (editable == 0){
                return;
            }
            if (position == 11) {   // Item为叉
                if (!TextUtils.isEmpty(inputScore)) {
                    inputScore = inputScore.substring(0, inputScore.length() - 1);
                }
            } else {
                if (!TextUtils.isEmpty(inputScore)) {
                    if (inputScore.split("\\.").length == 2 && inputScore.split("\\.")[1].length() == 1) {
                        return;
                    }
                }
                // A point is accepted only while the input is below the full score: with full
                // score 10, '9.' is allowed but '10.' is not. Empty input becomes '0.'.
                if (position == 9) {    // Item为点
                    if (!inputScore.equals("")) {
                        if (Float.parseFloat(inputScore) < Float.parseFloat(currentListEntity.getChild().get(selectedIndex).getScore())) {
                        } else {
                            showTip("得分不能大于满分，请重新输入分数！");
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(inputScore)) {
                        inputScore += "0.";
                    } else {
                        if (!inputScore.contains(".")) {
                            inputScore += ".";
                        }
                    }
                } else { // Item为数字

                    // Directly after the point (split gives one part, as for '3.'), digits 1-9
                    // append '5' and the 0 key appends '0', so decimals can only be .5 or .0.
                    // Otherwise a digit is appended only if the result stays within the full
                    // score: with full score 10, '1' then '0' gives 10, while '1' then '5' is
                    // refused.
                    if (!TextUtils.isEmpty(inputScore) && inputScore.contains(".") && inputScore.split("\\.").length == 1) {
                        // 小数点后只能为5或0
                        if (position >= 0 && position <= 8) {
                            inputScore += "5";
                        } else {
                            inputScore += "0";
                        }
                    } else {
                        if (Float.parseFloat(inputScore + keypadLabels.get(position)) > Float.parseFloat(currentListEntity.getChild().get(selectedIndex).getScore())) {
                            showTip("得分不能大于满分，请重新输入分数！");
                            return;
                        }
                        inputScore += keypadLabels.get(position);
                    }
                }
            }
            jianpanEdit.setText(inputScore);
            if (!TextUtils.isEmpty(inputScore)) {
                // Float.parseFloat accepts forms such as '3.' and '0.', so input ending in a point
                // parses.
                childScores.get(selectedIndex).setScore(Float.parseFloat(inputScore));
            } else {
                childScores.get(selectedIndex).setScore(0);
            }
            leftAdapter.notifyDataSetChanged();
            updateTotalScore();
        });

    }

    /**
     * Shows a one-button notice that only dismisses itself.
     */
    private void showTip(String message) {
        MessageDialog2.show(this, "温馨提示", message, "确定", (dialog, which) -> dialog.dismiss(), "", null);
    }

    /**
     * 提交答题卡分数
     */
    private void submitPaper() {
        // Joins one value per child in order. An unscored item is sent as its full score when
        // is_full is 0 and as '0' otherwise; for example, full scores 5 and 3 with only the first
        // scored at 2 give '2,3'. Any -2 score aborts with a tip before the request is sent, and
        // the trailing comma is trimmed.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < childScores.size(); i++) {
            if (childScores.get(i).getScore() == -2) {
                showTip("当前试卷未完成批阅，请完成批阅后重新提交！");
                return;
            }
            stringBuilder.append(childScores.get(i).getScore() == -1 ? taskData.getIs_full() == 0 ?
                    currentListEntity.getChild().get(i).getScore() : "0" : formatScore(childScores.get(i).getScore())).append(",");
        }
        String scoreString = stringBuilder.substring(0, stringBuilder.length() - 1);
        submitScore(scoreString);
    }

    /**
     * 返回评分设置界面结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies the mode and step chosen in the settings screen: steps for the selected child
        // are rebuilt and the matching input panel is shown. A missing 'type' extra gives mode 0,
        // the keypad.
        if (requestCode == REQUEST_SCORE_SETTINGS && resultCode == RESULT_OK) {
            scoreMode = data.getIntExtra("type", 0);
            scoreStep = data.getFloatExtra("buchang", 1);

            buildScoreSteps();
            rightAdapter.notifyDataSetChanged();
            if (childScores.get(selectedIndex).getScore() == -1) {
                jianpanEdit.setTextColor(getResources().getColor(R.color._9B9B9B));
            } else {
                jianpanEdit.setTextColor(getResources().getColor(R.color._D63E3E));
            }

            switchScoreMode(scoreMode);
            if (scoreMode == 0) {
                jianpanEdit.setText(childScores.get(selectedIndex).getScore() == -1 ?
                        taskData.getIs_full() == 0 ?
                                currentListEntity.getChild().get(selectedIndex).getScore() :
                                "0"
                        : formatScore(childScores.get(selectedIndex).getScore()));
            }
            if (editable == 0) {
                jianpanSubmit.setBackgroundColor(getResources().getColor(R.color._cccccc));
                jianpanMan.setBackground(getResources().getDrawable(R.drawable.item_jianpan_man_huise));
                jianpanMan.setTextColor(getResources().getColor(R.color._cccccc));
            }
        }
    }

    /**
     * 格式化得分，去除末尾的".0"
     */
    private String formatScore(float score) {
        // String.valueOf gives for example '3.0' for 3, so a final '0' means a '.0' suffix and the
        // last two characters are cut: 3.0 becomes '3', 10.0 becomes '10', and 2.5 stays '2.5'.
        if (String.valueOf(score).substring(String.valueOf(score).length() - 1, String.valueOf(score).length()).equals("0")) {
            return String.valueOf(score).substring(0, String.valueOf(score).length() - 2);
        }
        return String.valueOf(score);
    }

    /**
     * 重新刷新数据
     */
    private void reloadCurrent() {
        // Hides the paper arrows before fetching; they reappear only on zoom or scale changes.
        dajuanLast.setVisibility(View.GONE);
        dajuanNext.setVisibility(View.GONE);
        loadTask();
    }

    /**
     * 计算总分并显示出来
     */
    private void updateTotalScore() {
        // Sums the child scores, counting unscored items as full marks when is_full is 0 and as 0
        // otherwise. Example: full scores 5 and 3, the first scored 2, the second unscored,
        // is_full 0: 2 + 3 = 5, shown as '得5分'.
        float totalScore = 0;
        for (int i = 0; i < childScores.size(); i++) {
            if (taskData.getIs_full() == 0) {
                totalScore += childScores.get(i).getScore() == -1 ? Float.parseFloat(currentListEntity.getChild().get(i).getScore()) : childScores.get(i).getScore();
            } else {
                totalScore += childScores.get(i).getScore() == -1 ? 0 : childScores.get(i).getScore();
            }
        }
        scoreText.setText("得" + formatScore(totalScore) + "分");
    }

    /**
     * 对话框信息
     */
    private void showDialog(String title, String content, String leftText, int messageId) {
        // One builder is reused; each call sets the title, message, buttons and the id-driven
        // action afresh before showing. The dialog cannot be cancelled, so the buttons are the
        // only way to close it.
        if (alertBuilder == null) {
            alertBuilder = new AlertDialog.Builder(this);
        }
        alertBuilder.setTitle(TextUtils.isEmpty(title) ? "温馨提示" : title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(content)
                .setCancelable(false)
                .setNegativeButton(leftText, (dialog, which) -> dialog.dismiss())
                .setPositiveButton("确定", (dialog, which) -> {
                    switch (messageId) {
                        // Next question: clears the paper-locating parameters, so the request goes
                        // out without a student, position or task id.
                        case DIALOG_RELOAD_NEXT_ANSWER:
                            selectedIndex = 0;
                            typeValue = "";
                            studentId = "";
                            markingPosition = "";
                            taskId = "";
                            reloadCurrent();
                            break;
                        case DIALOG_CALLBACK_TO_RANK:
                            finishActivity();
                            break;
                        case DIALOG_CALLBACK_MARK_ARGUE_STATE:
                            markProblemPaper();
                            break;
                        // Swaps groupType between '1' and '2' and reloads. Unlike the case above,
                        // it calls loadTask directly and leaves the arrows' visibility unchanged.
                        case DIALOG_RELOAD_NEXT_ANSWER+2:
                            if (groupType.equals("1")) {
                                groupType = "2";
                            } else {
                                groupType = "1";
                            }

                            typeValue = "";
                            markingPosition = "";
                            studentId = "";
                            taskId = "";
                            loadTask();
                            break;
                    }
                })
                .show();
    }

    /**
     * 查看大卷图片
     */
    private void showPhoto(int type) {
        // Opens the full-paper overlay: type 1 shows the problem image, and any other value shows
        // the answer image.
        allPaperLayout.setVisibility(View.VISIBLE);
        String uri = type == 1 ? answerData.getProblem_pic() : answerData.getSubject_answer_pic();
        photoView.setImageUri(Utils.getImageUri(ScoreActivity.this, uri));
    }


    @Override
    public void onClick(View v) {
        // All registered clicks arrive here and are dispatched on view id.
        int viewId = v.getId();
        if (viewId == R.id.score_back) {    // 返回按钮
            finishActivity();

        } else if (viewId == R.id.linear_set) {    // 设置按钮
            if (settingsPanel.isShown()) {
                settingsPanel.setVisibility(View.INVISIBLE);
                scoreSetIcon.setBackground(getResources().getDrawable(R.mipmap.set));
            } else {
                settingsPanel.setVisibility(View.VISIBLE);
                scoreSetIcon.setBackground(getResources().getDrawable(R.mipmap.set_select));
            }

        } else if (viewId == R.id.tijiao || viewId == R.id.jianpan_tijiao) {  // 提交按钮
            // Submit is ignored on non-editable papers.
            if (editable == 0){
                return;
            }
            showLoading("提交中", null);

            submitPaper();

        }  else if (viewId == R.id.linear_one) {  // 一-标问题卷/查看全卷
            // The button's current label selects its role. Marking a problem paper needs an
            // editable, unscored paper in the marking group or with problemFlag 1, and
            // problemMarkState not 1; a confirmation dialog then leads to markProblemPaper.
            // Otherwise the button opens the problem image, and in group '2' only for problem
            // papers.
            if (textOne.getText().equals("标问题卷")) {
                if (editable == 0){
                    return;
                }
                if (!TextUtils.isEmpty(currentListEntity.getStudent_score()) || (!groupType.equals("1") && problemFlag != 1)) {
                    return;
                }
                if (problemMarkState == 1) {
                    return;
                }
                showDialog("确定标记为问题卷吗？", "标记问题卷后，无法更改且不可逆，请谨慎操作。", "取消", DIALOG_CALLBACK_MARK_ARGUE_STATE);
            } else {
                if (groupType.equals("2")) {
                    if (problemFlag != 1) {
                        return;
                    }
                }
                showPhoto(1);
            }
        } else if (viewId == R.id.linear_two) {  // 二-评分设置
            // The result is handled in onActivityResult.
            launchForResult(DaFenSheZhiActivity.class, REQUEST_SCORE_SETTINGS);

        } else if (viewId == R.id.linear_three) {   // 三-使用帮助
            openActivity(UseHelpActivity.class);

        } else if (viewId == R.id.jianpan_back) {   // 键盘-收起
            // Collapsing the keypad shows the expand button; the next branch reverses this.
            jianpanLayout.setVisibility(View.GONE);
            zhankaiLayout.setVisibility(View.VISIBLE);

        } else if (viewId == R.id.linear_zhankai) {
            zhankaiLayout.setVisibility(View.GONE);
            jianpanLayout.setVisibility(View.VISIBLE);

        } else if (viewId == R.id.jianpan_man) {    // 键盘-满分
            if (editable == 0){
                return;
            }
            // Full-score key: uses the child's full score string as both the keypad text and the
            // stored score.
            inputScore = currentListEntity.getChild().get(selectedIndex).getScore();
            jianpanEdit.setText(inputScore);
            childScores.get(selectedIndex).setScore(Float.parseFloat(inputScore));
            leftAdapter.notifyDataSetChanged();
            updateTotalScore();

        } else if (viewId == R.id.icon_cancel) {  // 查看大卷弹框-叉
            allPaperLayout.setVisibility(View.GONE);

        } else if (viewId == R.id.dajuan_last) {  // 上一份
            // Arrow navigation: '1' asks for the previous paper and '0' for the next.
            typeValue = "1";
            reloadCurrent();
        } else if (viewId == R.id.dajuan_next) {  // 下一份
            typeValue = "0";
            reloadCurrent();
        } else if (viewId == R.id.left_icon) {  // 无任务界面-返回
            finishActivity();
        }
    }

    /**
     * Every close path here reports RESULT_OK to the caller.
     */
    private void finishActivity() {
        setResult(RESULT_OK);
        finish();
    }
}
