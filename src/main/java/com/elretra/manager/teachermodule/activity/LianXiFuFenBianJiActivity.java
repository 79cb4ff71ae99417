/*
 * Runs a screen for building a set of exercise questions: the user adds groups of one question
 * type, marks correct options, optionally assigns scores, and then passes everything on to a
 * publish screen. All views and adapters read and change one shared list, questionGroups. Each
 * group holds questions, and a question may hold sub-questions, each with its own options and
 * score. Two integers drive the display: pageState (add panel, local list, or a list loaded from
 * the server) and scoreKind (answer marking, scoring panel off, scoring on). Before moving on,
 * buildSubmitJson turns the list into a JSON string. Results from the edit screen and the publish
 * screen are merged back in onActivityResult.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.JiaXiaoDetailsModel;
import com.elretra.manager.teachermodule.response.LianXiTiMuDetailModel;
import com.elretra.manager.teachermodule.response.LianxiDetailResponse;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;
import com.elretra.manager.teachermodule.response.QuestionData;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own clicks and the clicks in the add-type dialog through the single onClick below.
 * The dialog's views are registered with this same listener in showAddTypeDialog.
 */
public class LianXiFuFenBianJiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A shared, one-slot filter array reused by every score dialog. Slot 0 is replaced with a new
     * LengthFilter each time the allowed length is worked out, and is then applied to the
     * EditText.
     */
    private static final InputFilter[] scoreFilters = new InputFilter[1];
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView topRightButton;
    LinearLayout topLayout;
    TextView totalScoreView;
    TextView cancelView;
    TextView startView;
    Button addQuestionButton;
    RadioButton choiceRadio;
    RadioButton judgeRadio;
    RadioButton fillRadio;
    RadioButton answerRadio;
    TextView numberDeleteView;
    TextView numberAddView;
    TextView questionNumView;
    LinearLayout addQuestionLayout;
    ExpandableListView listView;
    TextView scoreButton;
    LinearLayout bottomLayout;
    TextView editButton;
    TextView addQuestionView;
    /**
     * -1 shows the option grids for marking answers. 0 shows the scoring panel with scores hidden.
     * 1 shows per-question score controls and the total.
     */
    private int scoreKind;
    /**
     * 0 shows the add-question panel. 1 shows the local question list. 2 also fetches question
     * details for exerciseId from the server and forwards detailResponse to the publish screen.
     */
    private int pageState;
    /**
     * Every view reads and writes this one list. The adapter reads the field itself rather than a
     * captured copy, so reassigning the field is picked up by the next notifyDataSetChanged.
     */
    private List<LianxiPublishQuestionModel> questionGroups;
    private String questionType;
    private String answerShow;
    private String startTime;
    private String endTime;
    private String content;
    private String gradeId;
    private String classGroupId;
    private String groupId;
    /**
     * 1 means scores are active. Score text, group sums and the JSON score fields are filled only
     * when this is 1; otherwise they are empty strings.
     */
    private int questionState;
    private String answerPic;
    private List<JiaXiaoDetailsModel.AttachmentEntity> attachments;
    /**
     * JSON from buildSubmitJson. It is filled only just before the publish screen starts, because
     * it is passed there as "question_data".
     */
    private String questionData;
    private String questionPic;
    private BaseExpandableListAdapter adapter;
    /**
     * The type id picked in the panel or dialog, from 1 to 4. It is -1 when none is picked.
     * appendNewType indexes typeNames with it minus one, so it must be between 1 and 4 whenever
     * questions are appended.
     */
    private int selectedQuestionType = -1;
    AlertDialog dialog;
    IconTextView dialogCloseView;
    TextView choiceTypeView;
    TextView judgeTypeView;
    TextView fillTypeView;
    TextView answerTypeView;
    Button confirmButton;
    TextView dialogAddView;
    TextView dialogDeleteView;
    TextView dialogNumView;
    /**
     * Indexed by type id minus one: type 1 maps to index 0 and type 4 to index 3.
     */
    private String[] typeNames = {"选择题", "判断题", "填空题", "解答题"};
    /**
     * How many questions appendNewType creates. addQuestions sets it from the page or dialog
     * counter just before it calls appendNewType.
     */
    private int newQuestionCount;
    /**
     * Scoring-unit count written as a side effect of countScoreItems. addQuestions reads it right
     * after isQuestionLimitReached has refreshed it.
     */
    private int totalCount = 0;
    /**
     * Cap on scoring units: a question with sub-questions counts once per sub-question, and a
     * plain question counts once.
     */
    private final int maxQuestions = 200;
    private String exerciseId;
    /**
     * Only set in pageState 2. handleDetail and originalScore call getScore on it, so these paths
     * depend on it being present.
     */
    private LianxiDetailResponse detailResponse;
    /**
     * Question details returned by the server. originalScore reads scores back from it by group,
     * question and sub-question index.
     */
    LianXiTiMuDetailModel detailModel;
    private String time;
    private String pushDate;
    /**
     * Passed through unchanged between screens. time and pushDate are read from the intent only
     * when this is 2, and the publish screen's result replaces all three.
     */
    private int publishKind;
    /**
     * Digits allowed after the decimal point in the question score dialog. With 1, "12." may grow
     * only to "12.5".
     */
    private int scoreDecimals;
    /**
     * Longest score text allowed while it has no decimal point. With 4, "1000" fits and a fifth
     * digit is refused.
     */
    private int scoreMaxLength;

    /**
     * Starting values that hold until initData. There, scoreKind, pageState and publishKind are
     * replaced from the launching intent, and questionGroups and attachments are replaced by the
     * deserialized extras.
     */
    public LianXiFuFenBianJiActivity() {
        pageState = 0;
        questionGroups = new ArrayList<>();
        attachments = new ArrayList<>();
        scoreKind = -1;
        publishKind = 1;
        scoreDecimals = 1;
        scoreMaxLength = 4;
    }

    @Override
    public void onClick(View view) {
        // Closing the add-type dialog clears the type pick, so the next dialog or panel starts
        // with no type highlighted.
        if (view.getId() == R.id.dialog_close) {
            selectedQuestionType = -1;
            dialog.dismiss();
        } else if (view.getId() == R.id.dialog_confirm) {
            // The dialog's confirm button needs a picked type and a dialog count below 200, and
            // shows the pick-a-type message otherwise. After addQuestions(0), the dialog is
            // dismissed and the selection cleared, whether or not addQuestions accepted the count.
            if (selectedQuestionType == -1 || Integer.parseInt(dialogNumView.getText().toString()) >= 200) {
                SnackbarUtils.showShortSnackbar(addQuestionButton, "请先选择题型");
            } else {
                addQuestions(0);
                selectedQuestionType = -1;
                updateTotalScore();
                dialog.dismiss();
            }
        } else if (view.getId() == R.id.dialog_xuanze) {
            selectedQuestionType = 1;
            updateDialogTypeSelection();
        } else if (view.getId() == R.id.dialog_panduan) {
            selectedQuestionType = 2;
            updateDialogTypeSelection();
        } else if (view.getId() == R.id.dialog_tiankong) {
            selectedQuestionType = 3;
            updateDialogTypeSelection();
        } else if (view.getId() == R.id.dialog_jieda) {
            selectedQuestionType = 4;
            updateDialogTypeSelection();
        } else if (view.getId() == R.id.dialog_delete) {
            decreaseDialogNum();
        } else if (view.getId() == R.id.dialog_add) {
            increaseDialogNum();
        } else if (view.getId() == R.id.normal_topbar_back) {
            // Returns the current list and mode values to the launching screen so it can reopen
            // this page in the same state. onBackPressed sends the same set of extras.
            Intent i = new Intent();
            i.putExtra("lists", (Serializable) questionGroups);
            i.putExtra("pageState", pageState);
            i.putExtra("fufenKind", scoreKind);
            i.putExtra("state", questionState);
            i.putExtra("kind", publishKind);
            i.putExtra("time", time);
            i.putExtra("push_date", pushDate);
            Log.i("test2", publishKind + "--" + time + "--" + pushDate);
            setResult(RESULT_OK, i);
            finish();

        } else if (view.getId() == R.id.rb_xuanze) {
            selectedQuestionType = 1;
            updateTypeSelection();
        } else if (view.getId() == R.id.rb_panduan) {
            selectedQuestionType = 2;
            updateTypeSelection();
        } else if (view.getId() == R.id.rb_tiank) {
            selectedQuestionType = 3;
            updateTypeSelection();
        } else if (view.getId() == R.id.rb_jieda) {
            selectedQuestionType = 4;
            updateTypeSelection();
        } else if (view.getId() == R.id.question_Number_delete) {
            decreaseQuestionNumber();
        } else if (view.getId() == R.id.question_Number_add) {
            increaseQuestionNumber();
        } else if (view.getId() == R.id.bt_add_question) {
            // The first add from the panel switches pageState to 1 and swaps the panel for the
            // list before addQuestions(1) runs. The swap therefore takes place before the 200-unit
            // total check inside addQuestions.
            if (selectedQuestionType == -1 || Integer.parseInt(questionNumView.getText().toString()) >= 200) {
                SnackbarUtils.showShortSnackbar(addQuestionButton, "请先选择题型");
            } else {
                pageState = 1;
                topRightButton.setVisibility(View.VISIBLE);
                setTitle("设置答案");
                addQuestionLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                addQuestions(1);
                selectedQuestionType = -1;
            }
        } else if (view.getId() == R.id.normal_topbar_right2) {
            // allGroupsFilled is true only when every group has at least one question. One empty
            // group blocks moving on with the message below.
            boolean allGroupsFilled = true;
            for (int i = 0; i < this.questionGroups.size(); i++) {
                if (this.questionGroups.get(i).getQuestionList() == null || this.questionGroups.get(i).getQuestionList().size() == 0) {
                    allGroupsFilled = false;
                    break;
                }
            }
            if (allGroupsFilled) {
                // When any group has type 1 or 2, every question or sub-question in those groups
                // must have a marked option (allAnswersSet) before the publish screen opens.
                // Groups with no such types skip that check.
                boolean isContainChoiceOrJianDuan = hasChoiceOrJudge();
                if (isContainChoiceOrJianDuan) {
                    if (allGroupsFilled && allAnswersSet()) {
                        // buildSubmitJson must run before the extras are filled, because it is
                        // what sets questionData for "question_data".
                        buildSubmitJson();
                        Intent i = new Intent(LianXiFuFenBianJiActivity.this, LianXiFaBuActivity.class);
                        i.putExtra("group_id", groupId);
                        i.putExtra("type", questionType);
                        i.putExtra("answer_show", answerShow);
                        i.putExtra("start_time", startTime);
                        i.putExtra("end_time", endTime);
                        i.putExtra("content", content);
                        i.putExtra("answer_pic", answerPic);
                        i.putExtra("file_att", (Serializable) attachments);
                        i.putExtra("question_data", questionData);
                        i.putExtra("exercise_id", exerciseId);
                        i.putExtra("pageState", pageState);
                        i.putExtra("mGradeID", gradeId);
                        i.putExtra("groupid", classGroupId);
                        // The loaded detail is forwarded only when this page was opened with
                        // pageState 2; otherwise null is sent.
                        i.putExtra("mLianxiDetailResponse", pageState == 2 ? detailResponse : null);
                        i.putExtra("question_pic", questionPic);
                        i.putExtra("num", countQuestionItems());
                        i.putExtra("kind", publishKind);
                        i.putExtra("time", time);
                        i.putExtra("push_date", pushDate);
                        Log.i("test5", publishKind + "-" + time + "-" + pushDate);
                        // Request code 1000 is handled in onActivityResult, where kind, time and
                        // push_date come back from the publish screen.
                        startActivityForResult(i, 1000);
                    } else {
                        showMessage(listView, "请设置完所有题目答案");
                    }
                } else {
                    buildSubmitJson();
                    Intent i = new Intent(LianXiFuFenBianJiActivity.this, LianXiFaBuActivity.class);
                    i.putExtra("group_id", groupId);
                    i.putExtra("type", questionType);
                    i.putExtra("answer_show", answerShow);
                    i.putExtra("start_time", startTime);
                    i.putExtra("end_time", endTime);
                    i.putExtra("content", content);
                    i.putExtra("answer_pic", answerPic);
                    i.putExtra("file_att", (Serializable) attachments);
                    i.putExtra("exercise_id", exerciseId);
                    i.putExtra("pageState", pageState);
                    i.putExtra("mGradeID", gradeId);
                    i.putExtra("mLianxiDetailResponse", pageState == 2 ? detailResponse : null);
                    i.putExtra("question_data", questionData);
                    i.putExtra("question_pic", questionPic);
                    i.putExtra("num", countQuestionItems());
                    i.putExtra("groupid", classGroupId);
                    i.putExtra("kind", publishKind);
                    i.putExtra("time", time);
                    i.putExtra("push_date", pushDate);
                    Log.i("test5", publishKind + "-" + time + "-" + pushDate);
                    startActivityForResult(i, 1000);
                }
            } else {
                showMessage(listView, "大题下必须设置小题");
            }
        } else if (view.getId() == R.id.timu_fufen) {
            // The branch is chosen by the button's current label. Entering copies questionState
            // into scoreKind, so the score controls show only if scoring was started before.
            // Leaving sets scoreKind to -1, which returns the list to answer marking and hides the
            // top panel.
            if (scoreButton.getText().equals("题目赋分")) {
                setTitle("题目赋分");
                scoreKind = questionState;
                scoreButton.setText("设置答案");
                topLayout.setVisibility(View.VISIBLE);
                if (scoreKind == 1) {
                    cancelView.setVisibility(View.VISIBLE);
                    totalScoreView.setVisibility(View.VISIBLE);
                    startView.setVisibility(View.GONE);
                    updateTotalScore();
                }

            } else {
                scoreKind = -1;
                setTitle("设置答案");
                scoreButton.setText("题目赋分");
                topLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.timu_bianji) {
            // The edit screen gets the whole list and comes back with request code 2.
            // onActivityResult replaces questionGroups with its result.
            Intent i = new Intent(this, EditextSubjectActivity.class);
            i.putExtra("lists", (Serializable) questionGroups);
            i.putExtra("fufenKind", scoreKind);
            startActivityForResult(i, 2);
        } else if (view.getId() == R.id.timu_add) {
            showAddTypeDialog();
        } else if (view.getId() == R.id.start_fufen) {
            // Starting to score turns scoring on for both display (scoreKind) and export
            // (questionState). It then fills the scores before recomputing the total.
            questionState = 1;
            scoreKind = 1;
            cancelView.setVisibility(View.VISIBLE);
            totalScoreView.setVisibility(View.VISIBLE);
            startView.setVisibility(View.GONE);
            // In edit mode (pageState 2), scores are restored from the loaded detail rather than
            // reset to the type defaults. This runs before the prefill below, so the first
            // question check in applyDefaultScores still sees an unscored list.
            if (pageState != 2) {
                applyDefaultScores();
            } else {
                applyOriginalScores();
            }
            // Any question still without a score gets 3 for types 1 to 3 and 5 for type 4.
            for (LianxiPublishQuestionModel group : questionGroups) {
                if (group.getType_id() == 1) {
                    for (LianxiPublishQuestionModel.QuestionModel model : group.getQuestionList()) {
                        if (TextUtils.isEmpty(model.getScore())) {
                            model.setScore("3");
                        }
                    }
                }
                if (group.getType_id() == 2) {
                    for (LianxiPublishQuestionModel.QuestionModel model : group.getQuestionList()) {
                        if (TextUtils.isEmpty(model.getScore())) {
                            model.setScore("3");
                        }
                    }
                }
                if (group.getType_id() == 3) {
                    for (LianxiPublishQuestionModel.QuestionModel model : group.getQuestionList()) {
                        if (TextUtils.isEmpty(model.getScore())) {
                            model.setScore("3");
                        }
                    }
                }
                if (group.getType_id() == 4) {
                    for (LianxiPublishQuestionModel.QuestionModel model : group.getQuestionList()) {
                        if (TextUtils.isEmpty(model.getScore())) {
                            model.setScore("5");
                        }
                    }
                }
            }
            updateTotalScore();
            adapter.notifyDataSetChanged();
        } else if (view.getId() == R.id.tv_cancel) {
            // Cancelling keeps the scores stored in the models. With questionState 0,
            // getQuestionScoreText, groupScoreSum and buildSubmitJson output empty scores, and
            // scoreKind 0 hides the score controls.
            questionState = 0;
            scoreKind = 0;
            cancelView.setVisibility(View.GONE);
            totalScoreView.setVisibility(View.GONE);
            startView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_lianxi_fufen_bianji;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        topRightButton = (IconTextView) findView(R.id.normal_topbar_right2);
        topLayout = (LinearLayout) findView(R.id.linear_top);
        totalScoreView = (TextView) findView(R.id.tv_total_score);
        cancelView = (TextView) findView(R.id.tv_cancel);
        startView = (TextView) findView(R.id.start_fufen);
        addQuestionButton = (Button) findView(R.id.bt_add_question);
        choiceRadio = (RadioButton) findView(R.id.rb_xuanze);
        judgeRadio = (RadioButton) findView(R.id.rb_panduan);
        fillRadio = (RadioButton) findView(R.id.rb_tiank);
        answerRadio = (RadioButton) findView(R.id.rb_jieda);
        numberDeleteView = (TextView) findView(R.id.question_Number_delete);
        numberAddView = (TextView) findView(R.id.question_Number_add);
        questionNumView = (TextView) findView(R.id.tv_question_num);
        addQuestionLayout = (LinearLayout) findView(R.id.ll_add_question);
        listView = (ExpandableListView) findView(R.id.expandListViewDaAn);
        scoreButton = (TextView) findView(R.id.timu_fufen);
        bottomLayout = (LinearLayout) findView(R.id.linear_bottom);
        editButton = (TextView) findView(R.id.timu_bianji);
        addQuestionView = (TextView) findView(R.id.timu_add);
        backButton.setOnClickListener(this);
        topRightButton.setOnClickListener(this);
        choiceRadio.setOnClickListener(this);
        judgeRadio.setOnClickListener(this);
        fillRadio.setOnClickListener(this);
        answerRadio.setOnClickListener(this);
        numberDeleteView.setOnClickListener(this);
        questionNumView.setOnClickListener(this);
        numberAddView.setOnClickListener(this);
        addQuestionButton.setOnClickListener(this);
        scoreButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        addQuestionView.setOnClickListener(this);
        startView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    @Override
    public void initData() {
        // Every launch reads mode, ids and the question list from the intent. questionGroups is
        // replaced by the deserialized "lists" extra, which later steps call size() on.
        scoreKind = getIntent().getIntExtra("fufenKind", -1);
        pageState = getIntent().getIntExtra("pageState", 0);
        classGroupId = getIntent().getStringExtra("groupid");
        Log.i("test5", "groupid=" + classGroupId);
        gradeId = getIntent().getStringExtra("mGradeID");
        if (pageState == 2) {
            detailResponse = (LianxiDetailResponse) getIntent().getSerializableExtra("mLianxiDetailResponse");
            publishKind = getIntent().getIntExtra("kind", 1);
            if (publishKind == 2) {
                time = getIntent().getStringExtra("time");
                pushDate = getIntent().getStringExtra("push_date");
            }

            Log.i("test5", publishKind + "+" + time + "+" + pushDate);
        } else {
            publishKind = getIntent().getIntExtra("kind", 1);
            if (publishKind == 2) {
                time = getIntent().getStringExtra("time");
                pushDate = getIntent().getStringExtra("push_date");
            }
        }

        questionGroups = (List<LianxiPublishQuestionModel>) getIntent().getSerializableExtra("lists");
        groupId = getIntent().getStringExtra("group_id");
        Log.i("test5", "group_id=" + groupId);
        questionType = getIntent().getStringExtra("type");
        answerShow = getIntent().getStringExtra("answer_show");
        questionState = getIntent().getIntExtra("state", 0);
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
        content = getIntent().getStringExtra("content");
        answerPic = getIntent().getStringExtra("answer_pic");
        questionPic = getIntent().getStringExtra("question_pic");
        attachments = (List<JiaXiaoDetailsModel.AttachmentEntity>) getIntent().getSerializableExtra("file_att");
        // Registered here and unregistered in onDestroy. While registered, a message with code
        // 10122 finishes this screen.
        EventBus.getDefault().register(this);
        titleView.setText("设置习题");
        topRightButton.setText("下一步");
        topRightButton.setVisibility(View.INVISIBLE);
        // Restores the panel to match the incoming scoreKind. With 1, the total and cancel control
        // show; with 0, only the start control shows. With -1, the panel's initial visibility is
        // left as is.
        if (scoreKind == 1) {
            topLayout.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
            totalScoreView.setVisibility(View.VISIBLE);
            startView.setVisibility(View.GONE);
            updateTotalScore();
            scoreButton.setText("设置答案");
        } else if (scoreKind == 0) {
            topLayout.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            totalScoreView.setVisibility(View.GONE);
            startView.setVisibility(View.VISIBLE);
            scoreButton.setText("设置答案");
        }

        // Any page other than 0 skips the add panel. pageState 2 fetches the questions from the
        // server, and the others show the passed list right away.
        if (pageState != 0) {
            topRightButton.setVisibility(View.VISIBLE);
            setTitle("设置答案");
            addQuestionLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);

            if (pageState == 2) {
                exerciseId = getIntent().getStringExtra("exercise_id");
                loadQuestionInfo();
            } else {
                refreshExpandList();
            }
        }
    }

    private void updateTotalScore() {
        // Writes the text from calculateTotalScore, for example "11.0", into the total label. It
        // is called after every score change.
        totalScoreView.setText("目前总分：" + calculateTotalScore() + "分");
    }

    /**
     * Adds up every scoring unit. A question with sub-questions contributes the sum of its
     * sub-question scores and ignores its own score; a plain question contributes its own. Empty
     * scores count as 0, so children "3" and "2.5" plus a plain "5" give "10.5".
     */
    private String calculateTotalScore() {
        double score = 0;
        for (int i = 0; i < questionGroups.size(); i++) {
            for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                if (questionGroups.get(i).getQuestionList().get(j).getChild() != null && questionGroups.get(i).getQuestionList().get(j).getChild().size() != 0) {
                    for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getChild().size(); k++) {
                        score += TextUtils.isEmpty(questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getScore()) ? 0 : Double.parseDouble(questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getScore());
                    }
                } else {
                    score += Double.parseDouble(TextUtils.isEmpty(questionGroups.get(i).getQuestionList().get(j).getScore()) ? "0" : "" + questionGroups.get(i).getQuestionList().get(j).getScore());
                }
            }
        }
        return "" + score;
    }

    private void loadQuestionInfo() {
        // Asynchronous request for the exercise's question details, tagged with this activity. The
        // list is shown only when the callback runs.
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/question_info")
                .with(LianXiFuFenBianJiActivity.this).tag(LianXiFuFenBianJiActivity.this).addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianXiTiMuDetailModel>>() {

                    @Override
                    public void onSuccess(BaseModel<LianXiTiMuDetailModel> result) {
                        handleDetail(result);
                    }

                    @Override
                    public void onFail(ws_ret apiError) {
                        showMessage(listView, apiError.getMsg());
                    }

                    public void handleDetail(BaseModel<LianXiTiMuDetailModel> responseList) {
                        // detailModel is stored even when the list is already filled, so
                        // originalScore can read the server scores later. Groups are built from
                        // the response only when no list was passed in.
                        detailModel = responseList.getData();
                        if (responseList.getData() != null) {
                            if (questionGroups == null || questionGroups.size() == 0) {
                                if (questionGroups == null) {
                                    questionGroups = new ArrayList<>();
                                }
                                // A detail reporting score 1 means scoring was already on, so
                                // questionState is set to 1 and getQuestionScoreText and
                                // buildSubmitJson output scores.
                                if (detailResponse.getScore() == 1) {
                                    questionState = 1;
                                }
                                loadQuestionsFromDetail(responseList.getData().getQuestion());
                            }
                        }
                        // Runs on every successful response, including one with null data, so the
                        // list is built even when nothing was loaded.
                        refreshExpandList();
                    }

                    @Override
                    public void onNoData(ws_ret apiNoData) {
                        showMessage(listView, apiNoData.getMsg());
                    }
                });
    }

    /**
     * Turns the server structure into local models in server order and appends one group per
     * entity to questionGroups. The caller must have made questionGroups non-null first.
     */
    private void loadQuestionsFromDetail(List<LianXiTiMuDetailModel.QuestionEntity> questionEntities) {
        for (int i = 0; i < questionEntities.size(); i++) {
            List<LianxiPublishQuestionModel.QuestionModel> questionModels = new ArrayList<>();
            LianxiPublishQuestionModel questions = new LianxiPublishQuestionModel();
            questions.setType_name(questionEntities.get(i).getType_name());
            questions.setType_id(questionEntities.get(i).getType_id());
            questions.setType_number(questionEntities.get(i).getNumber());
            questions.setIsChecked(false);

            for (int j = 0; j < questionEntities.get(i).getList().size(); j++) {
                List<LianxiPublishQuestionModel.AnswerModel> answerModels = new ArrayList<>();
                LianxiPublishQuestionModel.QuestionModel model = new LianxiPublishQuestionModel.QuestionModel();
                model.setScore(questionEntities.get(i).getList().get(j).getScore());
                // Numbering continues across groups because countQuestions counts only groups
                // already appended. With a first group of 3 questions, the next group's first
                // question gets countQuestions() 3 + 0 + 1 = "4".
                model.setTitle("" + (countQuestions() + j + 1));
                model.setIsChecked(false);
                model.setWeike(questionEntities.get(i).getList().get(j).getWeike() + "");
                model.setIsShow(true);
                model.setRole(0);
                // Types 1 and 2 copy each option's text and mark. Types 3 and 4 get an empty
                // option list. Any other type id leaves the answer list unset.
                switch (questionEntities.get(i).getType_id()) {
                    case 1:
                        for (int k = 0; k < questionEntities.get(i).getList().get(j).getAnswer().size(); k++) {
                            LianxiPublishQuestionModel.AnswerModel model1 = new LianxiPublishQuestionModel.AnswerModel();
                            model1.setIs_answer(questionEntities.get(i).getList().get(j).getAnswer().get(k).getIs_answer());
                            model1.setText(questionEntities.get(i).getList().get(j).getAnswer().get(k).getText());
                            answerModels.add(model1);
                        }
                        model.setAnswer(answerModels);
                        break;
                    case 2:
                        for (int k = 0; k < questionEntities.get(i).getList().get(j).getAnswer().size(); k++) {
                            LianxiPublishQuestionModel.AnswerModel model1 = new LianxiPublishQuestionModel.AnswerModel();
                            model1.setIs_answer(questionEntities.get(i).getList().get(j).getAnswer().get(k).getIs_answer());
                            model1.setText(questionEntities.get(i).getList().get(j).getAnswer().get(k).getText());
                            answerModels.add(model1);
                        }
                        model.setAnswer(answerModels);
                        break;
                    case 3:
                        model.setAnswer(answerModels);
                        break;
                    case 4:
                        model.setAnswer(answerModels);
                        break;
                    default:
                        break;
                }
                List<LianxiPublishQuestionModel.QuestionChildModel> questionChildModels = new ArrayList<>();
                // Sub-questions keep their server number as the title, and their options are
                // copied whenever present, whatever the type. A question without sub-questions
                // still gets an empty child list, which buildSubmitJson iterates.
                if (questionEntities.get(i).getList().get(j).getChild() != null && questionEntities.get(i).getList().get(j).getChild().size() != 0) {
                    for (int k = 0; k < questionEntities.get(i).getList().get(j).getChild().size(); k++) {
                        List<LianxiPublishQuestionModel.AnswerModel> childAnswerModels = new ArrayList<>();
                        LianxiPublishQuestionModel.QuestionChildModel childModel = new LianxiPublishQuestionModel.QuestionChildModel();
                        childModel.setScore(questionEntities.get(i).getList().get(j).getChild().get(k).getScore());
                        childModel.setIsChecked(false);
                        childModel.setWeike(questionEntities.get(i).getList().get(j).getChild().get(k).getWeike());
                        childModel.setTitle(questionEntities.get(i).getList().get(j).getChild().get(k).getNumber());
                        if (questionEntities.get(i).getList().get(j).getChild().get(k).getAnswer() != null && questionEntities.get(i).getList().get(j).getChild().get(k).getAnswer().size() != 0) {
                            for (int l = 0; l < questionEntities.get(i).getList().get(j).getChild().get(k).getAnswer().size(); l++) {
                                LianxiPublishQuestionModel.AnswerModel answer = new LianxiPublishQuestionModel.AnswerModel();
                                answer.setText(questionEntities.get(i).getList().get(j).getChild().get(k).getAnswer().get(l).getText());
                                answer.setIs_answer(questionEntities.get(i).getList().get(j).getChild().get(k).getAnswer().get(l).getIs_answer());
                                childAnswerModels.add(answer);
                            }
                        }
                        childModel.setAnswer(childAnswerModels);
                        questionChildModels.add(childModel);
                    }
                }
                model.setChild(questionChildModels);
                questionModels.add(model);
            }
            questions.setQuestionList(questionModels);
            questionGroups.add(questions);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        if (message.getCode() == 10122) {
            finish();
        }
    }

    /**
     * Questions in groups before outerIndex. With groups of sizes 2 and 3, index 1 gives 2, so
     * that group is numbered 3, 4 and 5.
     */
    private int countQuestionsBefore(int outerIndex) {
        int total = 0;
        for (int k = 0; k < outerIndex; k++) {
            total += questionGroups.get(k).getQuestionList().size();
        }
        return total;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 2:
                    // The old list is cleared before the field is pointed at the list returned by
                    // the edit screen.
                    questionGroups.clear();
                    questionGroups = (List<LianxiPublishQuestionModel>) data.getSerializableExtra("lists");
                    // An empty returned list puts the screen back to its first state: add panel
                    // shown, count reset to "1", no type highlighted, add button styled off, and
                    // scoring reset (scoreKind -1, questionState 0).
                    if (questionGroups.size() == 0) {
                        addQuestionLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                        topLayout.setVisibility(View.GONE);
                        cancelView.setVisibility(View.GONE);
                        totalScoreView.setVisibility(View.GONE);
                        startView.setVisibility(View.VISIBLE);
                        selectedQuestionType = -1;
                        questionNumView.setText("1");
                        choiceRadio.setTextColor(getResources().getColor(R.color._4a4a4a));
                        choiceRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
                        judgeRadio.setTextColor(getResources().getColor(R.color._4a4a4a));
                        judgeRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
                        fillRadio.setTextColor(getResources().getColor(R.color._4a4a4a));
                        fillRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
                        answerRadio.setTextColor(getResources().getColor(R.color._4a4a4a));
                        answerRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
                        topRightButton.setVisibility(View.INVISIBLE);
                        addQuestionButton.setBackground(getResources().getDrawable(R.drawable.bg_add_question_off));
                        addQuestionButton.setTextColor(getResources().getColor(R.color._979797));
                        titleView.setText("设置习题");
                        scoreKind = -1;
                        questionState = 0;
                        scoreButton.setText("题目赋分");
                    } else {
                        // Titles are rebuilt from positions because the edit screen may have
                        // removed or reordered questions. Each question becomes the count of
                        // earlier groups plus its index plus 1.
                        for (int i = 0; i < questionGroups.size(); i++) {
                            for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                                questionGroups.get(i).getQuestionList().get(j).setTitle(String.valueOf(countQuestionsBefore(i) + j + 1));
                            }
                        }
                        // The scoring mode comes from the edit screen and falls back to 0 when the
                        // extra is absent.
                        scoreKind = data.getIntExtra("fufenKind", 0);
                        updateTotalScore();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1000:
                    // The publish screen returns the timing choice so it can be sent again on the
                    // next launch or when this page returns.
                    publishKind = data.getIntExtra("kind", 1);
                    time = data.getStringExtra("time");
                    pushDate = data.getStringExtra("push_date");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds the adapter once and only notifies it on later calls. It then expands every group, so
     * the children stay visible after groups are added or replaced.
     */
    private void refreshExpandList() {
        if (adapter == null) {
            adapter = new BaseExpandableListAdapter() {
                @Override
                public int getGroupCount() {
                    return questionGroups.size();
                }

                @Override
                public int getChildrenCount(int groupPosition) {
                    return questionGroups.get(groupPosition).getQuestionList().size();
                }

                @Override
                public Object getGroup(int groupPosition) {
                    return questionGroups.get(groupPosition);
                }

                @Override
                public Object getChild(int groupPosition, int childPosition) {
                    return questionGroups.get(groupPosition).getQuestionList().get(childPosition);
                }

                @Override
                public long getGroupId(int groupPosition) {
                    return groupPosition;
                }

                @Override
                public long getChildId(int groupPosition, int childPosition) {
                    return childPosition;
                }

                @Override
                public boolean hasStableIds() {
                    return false;
                }

                @Override
                public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                    GroupViewHolder viewHolder;
                    if (convertView == null) {
                        viewHolder = new GroupViewHolder();
                        convertView = LayoutInflater.from(LianXiFuFenBianJiActivity.this).inflate(R.layout.item_fufen_bianji_group, parent, false);
                        viewHolder.groupTitle = (TextView) convertView.findViewById(R.id.tv_group_item);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (GroupViewHolder) convertView.getTag();
                    }
                    // The heading joins the formatted group number, the type name and the current
                    // question count of the group.
                    viewHolder.groupTitle.setText(TeacherUtils.formatTypeNumber(questionGroups.get(groupPosition).getType_number()) + "、" + questionGroups.get(groupPosition).getType_name() + "(共" + questionGroups.get(groupPosition).getQuestionList().size() + "题)");
                    return convertView;
                }

                @Override
                public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                    ChildViewHolder viewHolder1;
                    if (convertView == null) {
                        viewHolder1 = new ChildViewHolder();
                        convertView = LayoutInflater.from(LianXiFuFenBianJiActivity.this).inflate(R.layout.item_fufen_bianji_child, parent, false);
                        viewHolder1.numberText = (TextView) convertView.findViewById(R.id.tv_number);
                        viewHolder1.reduceButton = (TextView) convertView.findViewById(R.id.tv_reduce);
                        viewHolder1.itemScoreText = (TextView) convertView.findViewById(R.id.tv_item_score);
                        viewHolder1.addButton = (TextView) convertView.findViewById(R.id.tv_add);
                        viewHolder1.childRecycler = (RecyclerView) convertView.findViewById(R.id.recycler_child);
                        viewHolder1.childScoreText = (TextView) convertView.findViewById(R.id.tv_child_score);
                        viewHolder1.container = convertView.findViewById(R.id.view);
                        viewHolder1.itemRecycler = (RecyclerView) convertView.findViewById(R.id.recycler_child_item);
                        convertView.setTag(viewHolder1);
                    } else {
                        viewHolder1 = (ChildViewHolder) convertView.getTag();
                    }
                    viewHolder1.numberText.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getTitle() + ".");
                    // A question with sub-questions hides its own option grid and +/- controls. In
                    // scoring mode only its summed score text shows; the sub-questions are shown
                    // by the inner recycler.
                    if (questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild() != null && questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().size() != 0) {
                        if (scoreKind == -1 || scoreKind == 0) {
                            viewHolder1.childScoreText.setVisibility(View.GONE);
                            viewHolder1.childRecycler.setVisibility(View.GONE);
                            viewHolder1.reduceButton.setVisibility(View.GONE);
                            viewHolder1.addButton.setVisibility(View.GONE);
                            viewHolder1.itemScoreText.setVisibility(View.GONE);
                            viewHolder1.container.setVisibility(View.VISIBLE);
                        } else if (scoreKind == 1) {
                            viewHolder1.childScoreText.setVisibility(View.VISIBLE);
                            viewHolder1.childRecycler.setVisibility(View.GONE);
                            viewHolder1.reduceButton.setVisibility(View.GONE);
                            viewHolder1.itemScoreText.setVisibility(View.GONE);
                            viewHolder1.container.setVisibility(View.VISIBLE);
                            viewHolder1.addButton.setVisibility(View.GONE);
                        }
                    } else {
                        // In answer mode the +/- buttons, which change the option count here,
                        // appear only for type 1. Other types show the grid with a fixed number of
                        // options.
                        if (scoreKind == -1) {
                            if (questionGroups.get(groupPosition).getType_id() != 1) {
                                viewHolder1.reduceButton.setVisibility(View.GONE);
                                viewHolder1.addButton.setVisibility(View.GONE);
                            } else {
                                viewHolder1.reduceButton.setVisibility(View.VISIBLE);
                                viewHolder1.addButton.setVisibility(View.VISIBLE);
                            }
                            viewHolder1.childScoreText.setVisibility(View.GONE);
                            viewHolder1.childRecycler.setVisibility(View.VISIBLE);
                            viewHolder1.itemScoreText.setVisibility(View.GONE);
                            viewHolder1.container.setVisibility(View.VISIBLE);
                        } else if (scoreKind == 0) {
                            viewHolder1.childScoreText.setVisibility(View.GONE);
                            viewHolder1.childRecycler.setVisibility(View.GONE);
                            viewHolder1.reduceButton.setVisibility(View.GONE);
                            viewHolder1.addButton.setVisibility(View.GONE);
                            viewHolder1.itemScoreText.setVisibility(View.GONE);
                            viewHolder1.container.setVisibility(View.VISIBLE);
                        } else if (scoreKind == 1) {
                            // In scoring mode a plain question shows only its score with +/-
                            // buttons. The option grid and the sub-question area are hidden.
                            viewHolder1.childScoreText.setVisibility(View.GONE);
                            viewHolder1.childRecycler.setVisibility(View.GONE);
                            viewHolder1.reduceButton.setVisibility(View.VISIBLE);
                            viewHolder1.addButton.setVisibility(View.VISIBLE);
                            viewHolder1.itemScoreText.setVisibility(View.VISIBLE);
                            viewHolder1.container.setVisibility(View.GONE);
                        }
                    }
                    // The summed text is empty unless questionState is 1, so the label then reads
                    // only the unit sign.
                    viewHolder1.childScoreText.setText(getQuestionScoreText(groupPosition, childPosition) + "分");
                    viewHolder1.itemScoreText.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore());
                    // Options are laid out five to a row, so a sixth and seventh option start a
                    // second row.
                    viewHolder1.childRecycler.setLayoutManager(new GridLayoutManager(LianXiFuFenBianJiActivity.this, 5, LinearLayoutManager.VERTICAL, false));
                    BaseAdapter adapter2 = new BaseAdapter() {
                        @Override
                        protected void onBindItem(BaseViewHolder holder, final int position) {
                            IconTextView textView = (IconTextView) holder.getView(R.id.tv_xuanxiang);
                            // Option text "0" shows the error icon, "1" shows the right icon, and
                            // any other text shows as written. A marked option gets the filled
                            // circle and white text.
                            if (questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().get(position).getText().equals("0")) {
                                textView.setText(R.string.icon_error_normal_copy);
                            } else {
                                if (questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().get(position).getText().equals("1")) {
                                    textView.setText(R.string.icon_right_normal_copy);
                                } else {
                                    textView.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().get(position).getText());
                                }
                            }

                            if (questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().get(position).getIs_answer() == 1) {
                                textView.setBackgroundResource(R.drawable.circle_xuanxiang_selected);
                                textView.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                textView.setBackgroundResource(R.drawable.circle_xuanxiang_unselected);
                                textView.setTextColor(getResources().getColor(R.color._9B9B9B));
                            }
                        }

                        @Override
                        protected int getLayoutId(int viewType) {
                            return R.layout.item_lianxi_fufen_bianji_xuanxiang;
                        }

                        @Override
                        public int getItemCount() {
                            return questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().size();
                        }
                    };
                    viewHolder1.childRecycler.setAdapter(adapter2);
                    adapter2.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // A tap flips the tapped option's mark. For type 2, the other of the
                            // two options is then cleared. With options [1, 0], tapping index 1
                            // gives [0, 1]; tapping a marked option clears both.
                            questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().get(position).setIs_answer(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().get(position).getIs_answer() == 0 ? 1 : 0);
                            // a true/false question allows only one of its two options
                            if (questionGroups.get(groupPosition).getType_id() == 2) {
                                questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().get(position == 0 ? 1 : 0).setIs_answer(0);
                            }
                            adapter2.notifyDataSetChanged();
                        }
                    });
                    // A final copy of the holder for the listeners below. They update its score
                    // labels directly before the full list refresh.
                    final ChildViewHolder holderRef = viewHolder1;
                    viewHolder1.reduceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In scoring mode, minus lowers the score by 1 unless it is already 1
                            // or less, so "3" becomes "2.0" and "1" stays. The score must parse as
                            // a number. In answer mode, the last option is removed instead.
                            if (scoreKind == 1) {
                                if (!(Double.parseDouble(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore()) <= 1)) {
                                    questionGroups.get(groupPosition).getQuestionList().get(childPosition).setScore(String.valueOf(Double.parseDouble(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore()) - 1.0));
                                }
                                holderRef.itemScoreText.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore());
                                updateTotalScore();
                                adapter.notifyDataSetChanged();
                            } else {
                                adjustAnswerOrChildCount(groupPosition, childPosition, -1, 1, 0);
                            }
                        }
                    });
                    viewHolder1.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (scoreKind == 1) {
                                // Plus is refused above 99, so "99" can still rise to "100.0" but
                                // "99.5" cannot rise further. In answer mode, an option is added
                                // instead.
                                if (Double.parseDouble(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore()) > 99) {
                                    showMessage(holderRef.reduceButton, "题目分数不能大于100分");
                                } else {
                                    questionGroups.get(groupPosition).getQuestionList().get(childPosition).setScore(String.valueOf(Double.parseDouble(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore()) + 1.0));
                                }
                                holderRef.itemScoreText.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore());
                                updateTotalScore();
                                adapter.notifyDataSetChanged();
                            } else {
                                adjustAnswerOrChildCount(groupPosition, childPosition, -1, 0, 0);
                            }
                        }
                    });
                    // Tapping the score opens the question score dialog, seeded with the current
                    // label text and bound to this question's model.
                    viewHolder1.itemScoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showScoreDialog(holderRef.itemScoreText.getText().toString().trim(), questionGroups.get(groupPosition).getQuestionList().get(childPosition));
                        }
                    });
                    viewHolder1.itemRecycler.setLayoutManager(new LinearLayoutManager(LianXiFuFenBianJiActivity.this));
                    // Binds one row per sub-question with the same row layout as questions. Each
                    // sub-question gets its own option grid and score controls, built on every
                    // bind.
                    BaseAdapter itemAdapter = new BaseAdapter() {
                        @Override
                        protected void onBindItem(BaseViewHolder holder, final int position) {
                            TextView titleView = (TextView) holder.getView(R.id.tv_number);
                            final RecyclerView childRecyclerView = (RecyclerView) holder.getView(R.id.recycler_child);
                            final RecyclerView childItemRecyclerView = (RecyclerView) holder.getView(R.id.recycler_child_item);
                            final TextView reduceButton = (TextView) holder.getView(R.id.tv_reduce);
                            final TextView addButton = (TextView) holder.getView(R.id.tv_add);
                            final TextView itemScoreView = (TextView) holder.getView(R.id.tv_item_score);
                            final View lineView = holder.getView(R.id.view);
                            // The nested sub-question list inside each sub-question row is always
                            // hidden, so nesting stops at one level.
                            childItemRecyclerView.setVisibility(View.GONE);
                            titleView.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getTitle());
                            childRecyclerView.setLayoutManager(new GridLayoutManager(LianXiFuFenBianJiActivity.this, 5, LinearLayoutManager.VERTICAL, false));
                            BaseAdapter baseAdapter = new BaseAdapter() {
                                @Override
                                protected void onBindItem(BaseViewHolder holder, final int position1) {
                                    TextView optionView = (TextView) holder.getView(R.id.tv_xuanxiang);
                                    optionView.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().get(position1).getText());
                                    if (questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().get(position1).getText().equals("0")) {
                                        optionView.setText(R.string.icon_error_normal_copy);
                                    } else {
                                        if (questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().get(position1).getText().equals("1")) {
                                            optionView.setText(R.string.icon_right_normal_copy);
                                        } else {
                                            optionView.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().get(position1).getText());
                                        }
                                    }

                                    if (questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().get(position1).getIs_answer() == 0) {
                                        optionView.setBackgroundResource(R.drawable.circle_xuanxiang_unselected);
                                        optionView.setTextColor(getResources().getColor(R.color._9B9B9B));
                                    } else {
                                        optionView.setBackgroundResource(R.drawable.circle_xuanxiang_selected);
                                        optionView.setTextColor(getResources().getColor(R.color.white));
                                    }
                                }

                                @Override
                                protected int getLayoutId(int viewType) {
                                    return R.layout.item_lianxi_fufen_bianji_xuanxiang;
                                }

                                @Override
                                public int getItemCount() {
                                    return questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().size();
                                }
                            };
                            childRecyclerView.setAdapter(baseAdapter);
                            baseAdapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int position1) {
                                    // Same toggle rule as for questions: flip the tapped mark, and
                                    // for type 2 clear the other option.
                                    questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().get(position1).setIs_answer(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().get(position1).getIs_answer() == 0 ? 1 : 0);
                                    if (questionGroups.get(groupPosition).getType_id() == 2) {
                                        questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().get(position1 == 0 ? 1 : 0).setIs_answer(0);
                                    }
                                    baseAdapter.notifyDataSetChanged();
                                }
                            });

                            // Unlike questions, sub-questions in scoring mode show their own +/-
                            // and score. The parent row shows only their sum.
                            if (scoreKind == -1) {
                                if (questionGroups.get(groupPosition).getType_id() != 1) {
                                    reduceButton.setVisibility(View.GONE);
                                    addButton.setVisibility(View.GONE);
                                } else {
                                    reduceButton.setVisibility(View.VISIBLE);
                                    addButton.setVisibility(View.VISIBLE);
                                }
                                itemScoreView.setVisibility(View.GONE);
                                lineView.setVisibility(View.VISIBLE);
                                childRecyclerView.setVisibility(View.VISIBLE);
                            } else if (scoreKind == 0) {
                                itemScoreView.setVisibility(View.GONE);
                                lineView.setVisibility(View.VISIBLE);
                                addButton.setVisibility(View.GONE);
                                reduceButton.setVisibility(View.GONE);
                                childRecyclerView.setVisibility(View.GONE);
                            } else if (scoreKind == 1) {
                                itemScoreView.setVisibility(View.VISIBLE);
                                lineView.setVisibility(View.GONE);
                                addButton.setVisibility(View.VISIBLE);
                                reduceButton.setVisibility(View.VISIBLE);
                                childRecyclerView.setVisibility(View.GONE);
                            }
                            itemScoreView.setText(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getScore());
                            reduceButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (scoreKind == 1) {
                                        // Minus refuses at 1 or less and shows the minimum-score
                                        // message; otherwise it subtracts 1. The parent's summed
                                        // label is rewritten from getQuestionScoreText after the
                                        // change.
                                        if (Double.parseDouble(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getScore()) <= 1) {
                                            showMessage(reduceButton, "题目分数不能小于0.5分");
                                        } else {
                                            questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).setScore(String.valueOf(Double.parseDouble(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getScore()) - 1.0));
                                        }
                                        holderRef.childScoreText.setText(getQuestionScoreText(groupPosition, childPosition));
                                        updateTotalScore();
                                        adapter.notifyDataSetChanged();
                                    } else if (scoreKind == -1) {
                                        // Outside scoring, minus removes the sub-question's last
                                        // option. Nothing happens for scoreKind 0, where the
                                        // buttons are hidden.
                                        adjustAnswerOrChildCount(groupPosition, childPosition, position, 1, 1);
                                    }
                                }
                            });
                            addButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (scoreKind == 1) {
                                        if (Double.parseDouble(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getScore()) > 99) {
                                            showMessage(reduceButton, "题目分数不能大于100分");
                                        } else {
                                            questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).setScore(String.valueOf(Double.parseDouble(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getScore()) + 1.0));
                                        }
                                        holderRef.childScoreText.setText(getQuestionScoreText(groupPosition, childPosition));
                                        updateTotalScore();
                                        adapter.notifyDataSetChanged();
                                    } else if (scoreKind == -1) {
                                        // Outside scoring, plus appends one option to this
                                        // sub-question, up to seven.
                                        adjustAnswerOrChildCount(groupPosition, childPosition, position, 0, 1);
                                    }
                                }
                            });
                            itemScoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the sub-question score dialog with the displayed score
                                    // and the sub-question model it writes to.
                                    showChildScoreDialog(itemScoreView.getText().toString().trim(), questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position));
                                }
                            });

                        }

                        @Override
                        protected int getLayoutId(int viewType) {
                            return R.layout.item_fufen_bianji_child;
                        }

                        @Override
                        public int getItemCount() {
                            return questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().size();
                        }
                    };
                    viewHolder1.itemRecycler.setAdapter(itemAdapter);
                    return convertView;
                }

                @Override
                public boolean isChildSelectable(int groupPosition, int childPosition) {
                    return false;
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        for (int i = 0; i < questionGroups.size(); i++) {
            listView.expandGroup(i);
        }
    }

    /**
     * A question with sub-questions scores as the sum of their scores, and a plain question uses
     * its own score. Empty scores count as 0, so sub-scores "3" and "2.5" give 5.5.
     */
    private String getQuestionScoreText(int groupPosition, int childPosition) {
        double score = 0.0;
        if (questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild() != null && questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().size() != 0) {
            for (int k = 0; k < questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().size(); k++) {
                score += Double.parseDouble(TextUtils.isEmpty(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(k).getScore()) ? "0" : "" + questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(k).getScore());
            }
        } else {
            score = Double.parseDouble(TextUtils.isEmpty(questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore()) ? "0" : "" + questionGroups.get(groupPosition).getQuestionList().get(childPosition).getScore());
        }
        // The ternary mixes a double and a String, so String.valueOf receives an Object. The
        // result is text like "5.5" or "3.0" when questionState is 1, and "" otherwise.
        return String.valueOf(questionState == 1 ? score : "");
    }

    /**
     * Top-level questions across all current groups, with sub-questions not counted. appendNewType
     * and loadQuestionsFromDetail use it to continue numbering.
     */
    private int countQuestions() {
        int sum = 0;
        for (int i = 0; i < questionGroups.size(); i++) {
            sum += questionGroups.get(i).getQuestionList().size();
        }
        return sum;
    }

    // direction 0 adds an option, otherwise removes the last one; type 0 targets the question, otherwise its sub question
    private void adjustAnswerOrChildCount(int groupPosition, int childPosition, int position, int direction, int type) {
        // Adding stops at exactly seven options. The new label is AppConstants.optionLabels
        // indexed by the current count, so a question with four options gets the label at index 4.
        if (direction == 0) {
            if (type == 0) {
                int currentNum = questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().size();
                if (currentNum != 7) {
                    LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                    model.setIs_answer(0);
                    model.setText(AppConstants.optionLabels[currentNum]);
                    questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().add(model);
                }
            } else {
                int currentNum = questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().size();
                if (currentNum != 7) {
                    LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                    model.setIs_answer(0);
                    model.setText(AppConstants.optionLabels[currentNum]);
                    questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().add(model);
                }
            }
        } else {
            // Removing stops at exactly two options and always takes the last one, so labels stay
            // in order.
            if (type == 0) {
                int currentNum = questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().size();
                if (currentNum != 2) {
                    questionGroups.get(groupPosition).getQuestionList().get(childPosition).getAnswer().remove(currentNum - 1);
                }
            } else {
                int currentNum = questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().size();
                if (currentNum != 2) {
                    questionGroups.get(groupPosition).getQuestionList().get(childPosition).getChild().get(position).getAnswer().remove(currentNum - 1);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Edits a question's score in a dialog that stays open until the input passes every check. On
     * success it writes the score string as typed into the model and refreshes the total and the
     * list.
     */
    private void showScoreDialog(String defaultScore, final LianxiPublishQuestionModel.QuestionModel model) {
        final EditText scoreText = new EditText(LianXiFuFenBianJiActivity.this);
        LinearLayout container = new LinearLayout(LianXiFuFenBianJiActivity.this);
        LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        par1.setMargins(60, 0, 60, 0);
        scoreText.setLayoutParams(par1);
        scoreText.setText(defaultScore);
        // Numeric keyboard with a decimal point. The length filters below limit how many
        // characters can be typed.
        scoreText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        int strLength = scoreText.getText().length();
        scoreText.setSelection(strLength);
        scoreText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the limit only when one character is inserted. With a dot, the limit
                // is the dot's index plus scoreDecimals plus 1: for "12." that is 2 + 1 + 1 = 4,
                // allowing "12.5".
                if (count == 1) {
                    String scoreStr = s.toString();
                    if (scoreStr.contains(".")) {
                        int maxCount = scoreStr.indexOf(".") + scoreDecimals + 1;
                        scoreFilters[0] = new InputFilter.LengthFilter(maxCount);
                    } else {
                        scoreFilters[0] = new InputFilter.LengthFilter(scoreMaxLength);
                    }
                    scoreText.setFilters(scoreFilters);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the limit once for the seeded text too. A seed like "3.0" gets a limit of 1 + 1 + 1
        // = 3, so no further digit can be added after the decimal.
        String scoreStr = scoreText.getText().toString();
        if (scoreStr.contains(".")) {
            int maxCount = scoreStr.indexOf(".") + scoreDecimals + 1;
            scoreFilters[0] = new InputFilter.LengthFilter(maxCount);
        } else {
            scoreFilters[0] = new InputFilter.LengthFilter(scoreMaxLength);
        }
        scoreText.setFilters(scoreFilters);
        container.addView(scoreText);
        final AlertDialog scoreDialog = new AlertDialog.Builder(LianXiFuFenBianJiActivity.this)
                .setView(container)
                .setCancelable(false)
                .setTitle("请填写题分")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        scoreDialog.setCanceledOnTouchOutside(false);
        scoreDialog.show();
        // Replacing the button's click listener after show() stops the default dismiss, so
        // scoreDialog.dismiss() runs only on valid input.
        scoreDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable editable = scoreText.getText();
                if (TextUtils.isEmpty(editable)) {
                    SnackbarUtils.showShortSnackbar(questionNumView, "请输入正确的分数");
                } else {
                    String inputScore = editable.toString().trim();
                    // The checks run in order: leading dot, two characters with a dot such as
                    // "3.", a last digit other than 5 or 0 after a dot (so "12." fails), below
                    // 0.5, above 100. "0.5", "1.0" and "100" pass; "0" and "100.5" fail.
                    if (inputScore.contains(".") && inputScore.charAt(0) == '.') {
                        SnackbarUtils.showShortSnackbar(questionNumView, "请输入正确的分数");
                    } else if (inputScore.contains(".") && inputScore.length() == 2) {
                        SnackbarUtils.showShortSnackbar(questionNumView, "请输入正确的分数");
                    } else if (inputScore.contains(".") && inputScore.charAt(inputScore.length() - 1) != '5' && inputScore.charAt(inputScore.length() - 1) != '0') {
                        SnackbarUtils.showShortSnackbar(questionNumView, "分数必须为0.5的倍数");
                    } else if (Double.parseDouble(inputScore) < 0.5) {
                        SnackbarUtils.showShortSnackbar(questionNumView, "题目分数不能小于0.5分");
                    } else if (Double.parseDouble(inputScore) > 100) {
                        SnackbarUtils.showShortSnackbar(questionNumView, "题目分数不能大于100分");
                    } else {
                        // Also writes the accepted score into questionNumView, the page's
                        // question-count label.
                        questionNumView.setText(inputScore);
                        model.setScore(inputScore);
                        updateTotalScore();
                        adapter.notifyDataSetChanged();
                        scoreDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Same dialog and checks as showScoreDialog, but no length filter is installed here, so only
     * the checks on confirm limit the input. It writes to one sub-question's model.
     */
    private void showChildScoreDialog(String defaultScore, final LianxiPublishQuestionModel.QuestionChildModel childModel) {
        final EditText scoreText = new EditText(LianXiFuFenBianJiActivity.this);
        LinearLayout container = new LinearLayout(LianXiFuFenBianJiActivity.this);
        LinearLayout.LayoutParams par1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        par1.setMargins(60, 0, 60, 0);
        scoreText.setLayoutParams(par1);
        scoreText.setText(defaultScore);
        scoreText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        int strLength = scoreText.getText().length();
        scoreText.setSelection(strLength);
        container.addView(scoreText);
        final AlertDialog scoreDialog = new AlertDialog.Builder(LianXiFuFenBianJiActivity.this)
                .setView(container)
                .setCancelable(false)
                .setTitle("请填写题分")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        scoreDialog.setCanceledOnTouchOutside(false);
        scoreDialog.show();
        scoreDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable editable = scoreText.getText();
                if (TextUtils.isEmpty(editable)) {
                    SnackbarUtils.showShortSnackbar(questionNumView, "请输入正确的分数");
                } else {
                    String inputScore = editable.toString().trim();
                    if (inputScore.contains(".") && inputScore.charAt(0) == '.') {
                        SnackbarUtils.showShortSnackbar(questionNumView, "请输入正确的分数");
                    } else if (inputScore.contains(".") && inputScore.length() == 2) {
                        SnackbarUtils.showShortSnackbar(questionNumView, "请输入正确的分数");
                    } else if (inputScore.contains(".") && inputScore.charAt(inputScore.length() - 1) != '5' && inputScore.charAt(inputScore.length() - 1) != '0') {
                        SnackbarUtils.showShortSnackbar(questionNumView, "分数必须为0.5的倍数");
                    } else if (Double.parseDouble(inputScore) < 0.5) {
                        SnackbarUtils.showShortSnackbar(questionNumView, "题目分数不能小于0.5分");
                    } else if (Double.parseDouble(inputScore) > 100) {
                        SnackbarUtils.showShortSnackbar(questionNumView, "题目分数不能大于100分");
                    } else {
                        questionNumView.setText(String.valueOf(inputScore));
                        childModel.setScore(inputScore);
                        updateTotalScore();
                        adapter.notifyDataSetChanged();
                        scoreDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Resets all four type buttons to the plain style, highlights the one for
     * selectedQuestionType, and styles the add button as on. A value outside 1 to 4 leaves all
     * four plain.
     */
    private void updateTypeSelection() {
        choiceRadio.setTextColor(getResources().getColor(R.color._4a4a4a));
        choiceRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
        judgeRadio.setTextColor(getResources().getColor(R.color._4a4a4a));
        judgeRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
        fillRadio.setTextColor(getResources().getColor(R.color._4a4a4a));
        fillRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
        answerRadio.setTextColor(getResources().getColor(R.color._4a4a4a));
        answerRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
        switch (selectedQuestionType) {
            case 1:
                choiceRadio.setTextColor(getResources().getColor(R.color._F55050));
                choiceRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bg);
                break;
            case 2:
                judgeRadio.setTextColor(getResources().getColor(R.color._F55050));
                judgeRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bg);
                break;
            case 3:
                fillRadio.setTextColor(getResources().getColor(R.color._F55050));
                fillRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bg);
                break;
            case 4:
                answerRadio.setTextColor(getResources().getColor(R.color._F55050));
                answerRadio.setBackgroundResource(R.drawable.lianxi_shezhi_bg);
                break;
            default:
                break;
        }
        addQuestionButton.setBackground(getResources().getDrawable(R.drawable.bg_add_question_on));
        addQuestionButton.setTextColor(getResources().getColor(R.color.white));
    }

    private void decreaseQuestionNumber() {
        // Keeps the panel count at 1 or more. At 1, a message shows and the text is unchanged.
        int value = Integer.valueOf(questionNumView.getText().toString());
        if (value == 1) {
            SnackbarUtils.showShortSnackbar(questionNumView, "题目数量不能小于1");
        } else {
            value--;
            questionNumView.setText("" + value);
        }
    }

    private void increaseQuestionNumber() {
        // Keeps the panel count at 200 or less. Going from 200 shows a message instead.
        int value = Integer.valueOf(questionNumView.getText().toString());
        value++;
        if (value > 200) {
            SnackbarUtils.showShortSnackbar(questionNumView, "题目数量不能大于200");
        } else {
            questionNumView.setText("" + value);
        }
    }

    private boolean isQuestionLimitReached() {
        // Also refreshes totalCount, which addQuestions reads immediately after this call.
        return countScoreItems() >= this.maxQuestions;
    }

    /**
     * One unit per sub-question, or one per question that has none. A group with a 3-part question
     * and a plain question gives 4. It returns 0 as soon as a group has a null question list.
     */
    private int countScoreItems() {
        totalCount = 0;
        for (int i = 0; i < questionGroups.size(); i++) {
            if (questionGroups.get(i).getQuestionList() == null) {
                return 0;
            }
            for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                if (questionGroups.get(i).getQuestionList().get(j).getChild() != null && questionGroups.get(i).getQuestionList().get(j).getChild().size() != 0) {
                    for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getChild().size(); k++) {
                        totalCount++;
                    }
                } else {
                    totalCount++;
                }
            }
        }
        return totalCount;
    }

    // kind 1 takes the count from the page, otherwise from the add dialog
    private void addQuestions(int kind) {
        // Both paths need the refreshed totalCount. With 190 units, a request for 15 gives 205 and
        // is refused, while a request for 10 is accepted and appended.
        if (isQuestionLimitReached()) {
            SnackbarUtils.showShortSnackbar(addQuestionButton, "题目总数已满" + maxQuestions + "，不能再添加题目");
        } else {
            if (kind == 1) {
                if((Integer.parseInt(questionNumView.getText().toString()) + totalCount ) > maxQuestions){
                    SnackbarUtils.showShortSnackbar(addQuestionButton, "题目数量总和不能超过200题");
                }else{
                    newQuestionCount = Integer.parseInt(questionNumView.getText().toString());
                    appendNewType();
                }
            } else {
                if((Integer.parseInt(dialogNumView.getText().toString()) + totalCount) > maxQuestions){
                    SnackbarUtils.showShortSnackbar(addQuestionButton, "题目数量总和不能超过200题");
                }else{
                    newQuestionCount = Integer.parseInt(dialogNumView.getText().toString());
                    appendNewType();
                }
            }
        }
    }

    /**
     * True as soon as any group has type 1 or 2. Only then does moving on require allAnswersSet.
     */
    private boolean hasChoiceOrJudge() {
        boolean isContainChoiceOrJianDuan = false;
        for (int i = 0; i < questionGroups.size(); i++) {
            if (questionGroups.get(i).getType_id() == 1 || questionGroups.get(i).getType_id() == 2) {
                isContainChoiceOrJianDuan = true;
                break;
            }
        }
        return isContainChoiceOrJianDuan;
    }

    /**
     * Counts units that have at least one marked option. A plain question counts once; each
     * sub-question counts once. Marks in any group count, while countAnswerSlots counts only type
     * 1 and 2 units.
     */
    private boolean allAnswersSet() {
        int answerCount = 0;
        for (int i = 0; i < questionGroups.size(); i++) {
            for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                if (questionGroups.get(i).getQuestionList().get(j).getChild() == null || questionGroups.get(i).getQuestionList().get(j).getChild().size() == 0) {
                    for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getAnswer().size(); k++) {
                        if (questionGroups.get(i).getQuestionList().get(j).getAnswer().get(k).getIs_answer() == 1) {
                            answerCount++;
                            break;
                        }
                    }
                } else {
                    for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getChild().size(); k++) {
                        for (int l = 0; l < questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().size(); l++) {
                            if (questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().get(l).getIs_answer() == 1) {
                                answerCount++;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Equal counts mean every required unit is marked. One type-1 group with two questions and
        // one of them marked gives 1 against 2, so the result is false.
        return answerCount == countAnswerSlots() ? true : false;
    }

    /**
     * Units that need a marked answer: sub-questions of questions that have them, otherwise the
     * question itself, in type 1 and 2 groups only.
     */
    private int countAnswerSlots() {
        int total = 0;
        for (int i = 0; i < questionGroups.size(); i++) {
            if (questionGroups.get(i).getType_id() == 1 || questionGroups.get(i).getType_id() == 2) {
                for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                    if (questionGroups.get(i).getQuestionList().get(j).getChild() != null && questionGroups.get(i).getQuestionList().get(j).getChild().size() != 0) {
                        total += questionGroups.get(i).getQuestionList().get(j).getChild().size();
                    } else {
                        total += 1;
                    }
                }
            }
        }
        return total;
    }

    /**
     * Converts questionGroups into QuestionData entries with empty title and parse fields and
     * stores the Gson result in questionData. Each question's child list must be non-null, because
     * it is iterated without a check.
     */
    private void buildSubmitJson() {
        List<QuestionData> questionDatas = new ArrayList<>();
        for (int i = 0; i < questionGroups.size(); i++) {
            QuestionData qData;
            List<QuestionData.ListEntity> listEntities = new ArrayList<>();
            qData = new QuestionData();
            qData.setType_id(String.valueOf(questionGroups.get(i).getType_id()));
            qData.setType_name(questionGroups.get(i).getType_name());
            // Group score is the sum from groupScoreSum while scoring is on, for example "9.0",
            // and empty text otherwise.
            qData.setScore(questionState == 1 ? groupScoreSum(i) : "");

            for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                List<QuestionData.ListEntity.ChildEntity> childEntities = new ArrayList<>();
                QuestionData.ListEntity listEntity = new QuestionData.ListEntity();
                listEntity.setTitle("");
                listEntity.setTitle_key("");
                listEntity.setParse("");
                listEntity.setParse_key("");
                // The option count is sent as text, so a type-1 question with four options sends
                // "4", and types 3 and 4 send "0".
                listEntity.setOption(String.valueOf(questionGroups.get(i).getQuestionList().get(j).getAnswer().size()));
                // The answer joins the texts of the marked options in option order. A type-2
                // question with its first option marked sends "1", and an unmarked question sends
                // "".
                String ganswer = "";
                for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getAnswer().size(); k++) {
                    if (questionGroups.get(i).getQuestionList().get(j).getAnswer().get(k).getIs_answer() == 1) {
                        ganswer = ganswer + questionGroups.get(i).getQuestionList().get(j).getAnswer().get(k).getText();
                    }
                }
                listEntity.setAnswer(ganswer);
                listEntity.setScore(questionState == 1 ? getQuestionScoreText(i, j) : "");

                for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getChild().size(); k++) {
                    QuestionData.ListEntity.ChildEntity childEntity = new QuestionData.ListEntity.ChildEntity();
                    childEntity.setTitle("");
                    childEntity.setTitle_key("");
                    childEntity.setParse("");
                    childEntity.setParse_key("");
                    childEntity.setOption(String.valueOf(questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().size()));
                    // Sub-question scores are sent as stored, not re-summed. This differs from the
                    // parent's score, which getQuestionScoreText sums.
                    childEntity.setScore(questionState == 1 ? questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getScore() : "");
                    String itemAnswer = "";
                    for (int l = 0; l < questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().size(); l++) {
                        if (questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().get(l).getIs_answer() == 1) {
                            itemAnswer = itemAnswer + questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getAnswer().get(l).getText();
                        }
                    }
                    childEntity.setAnswer(itemAnswer);
                    childEntities.add(childEntity);
                }
                listEntity.setChild(childEntities);

                listEntities.add(listEntity);
            }

            qData.setList(listEntities);
            questionDatas.add(qData);
        }
        Gson gson = new Gson();
        // The JSON string replaces any earlier one, so it always reflects the list at the moment
        // of the last call.
        questionData = gson.toJson(questionDatas);
    }

    /**
     * Sums the group's units the same way calculateTotalScore does. It returns text such as "9.0"
     * when questionState is 1, and "" otherwise.
     */
    private String groupScoreSum(int i) {
        double score = 0.0;
        for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
            if (questionGroups.get(i).getQuestionList().get(j).getChild() != null && questionGroups.get(i).getQuestionList().get(j).getChild().size() != 0) {
                for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getChild().size(); k++) {
                    score += Double.parseDouble(TextUtils.isEmpty(questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getScore()) ? "0" : "" + questionGroups.get(i).getQuestionList().get(j).getChild().get(k).getScore());
                }
            } else {
                score += Double.parseDouble(TextUtils.isEmpty(questionGroups.get(i).getQuestionList().get(j).getScore()) ? "0" : "" + questionGroups.get(i).getQuestionList().get(j).getScore());
            }
        }
        return String.valueOf(questionState == 1 ? score : "");
    }

    /**
     * Same unit count as countScoreItems, returned as text for the "num" extra. It neither changes
     * totalCount nor stops early on a null list.
     */
    private String countQuestionItems() {
        int total = 0;
        for (int i = 0; i < questionGroups.size(); i++) {
            for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                if (questionGroups.get(i).getQuestionList().get(j).getChild() != null && questionGroups.get(i).getQuestionList().get(j).getChild().size() != 0) {
                    total += questionGroups.get(i).getQuestionList().get(j).getChild().size();
                } else {
                    total++;
                }
            }
        }
        return String.valueOf(total);
    }

    /**
     * Builds a new dialog each time and reassigns the dialog view fields. Their clicks go to this
     * activity's onClick, which reads dialogNumView and selectedQuestionType.
     */
    private void showAddTypeDialog() {
        AlertDialog.Builder floatingDialog = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.activity_dialog_layout1, null);
        // Clearing this flag on the activity window lets the soft keyboard appear for the page
        // while the dialog is shown.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        floatingDialog.setCancelable(false);
        floatingDialog.setView(v);
        dialogCloseView = (IconTextView) v.findViewById(R.id.dialog_close);
        choiceTypeView = (TextView) v.findViewById(R.id.dialog_xuanze);
        judgeTypeView = (TextView) v.findViewById(R.id.dialog_panduan);
        fillTypeView = (TextView) v.findViewById(R.id.dialog_tiankong);
        answerTypeView = (TextView) v.findViewById(R.id.dialog_jieda);
        confirmButton = (Button) v.findViewById(R.id.dialog_confirm);
        dialogAddView = (TextView) v.findViewById(R.id.dialog_add);
        dialogDeleteView = (TextView) v.findViewById(R.id.dialog_delete);
        dialogNumView = (TextView) v.findViewById(R.id.dialog_num);

        dialogCloseView.setOnClickListener(this);
        choiceTypeView.setOnClickListener(this);
        judgeTypeView.setOnClickListener(this);
        fillTypeView.setOnClickListener(this);
        answerTypeView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        dialogAddView.setOnClickListener(this);
        dialogDeleteView.setOnClickListener(this);
        dialog = floatingDialog.create();
        dialog.show();
        // AlertDialog 底部显示
        Window dialogWindow = dialog.getWindow();
        // Anchors the dialog to the bottom edge at full width with no decor padding. These window
        // settings are applied after show().
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.getDecorView().setBackgroundColor(Color.GRAY);
    }

    /**
     * Same highlight logic as updateTypeSelection, applied to the dialog's type buttons and
     * confirm button.
     */
    private void updateDialogTypeSelection() {
        choiceTypeView.setTextColor(getResources().getColor(R.color._4a4a4a));
        choiceTypeView.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
        judgeTypeView.setTextColor(getResources().getColor(R.color._4a4a4a));
        judgeTypeView.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
        fillTypeView.setTextColor(getResources().getColor(R.color._4a4a4a));
        fillTypeView.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
        answerTypeView.setTextColor(getResources().getColor(R.color._4a4a4a));
        answerTypeView.setBackgroundResource(R.drawable.lianxi_shezhi_bgtwo);
        switch (selectedQuestionType) {
            case 1:
                choiceTypeView.setTextColor(getResources().getColor(R.color._F55050));
                choiceTypeView.setBackgroundResource(R.drawable.lianxi_shezhi_bg);
                break;
            case 2:
                judgeTypeView.setTextColor(getResources().getColor(R.color._F55050));
                judgeTypeView.setBackgroundResource(R.drawable.lianxi_shezhi_bg);
                break;
            case 3:
                fillTypeView.setTextColor(getResources().getColor(R.color._F55050));
                fillTypeView.setBackgroundResource(R.drawable.lianxi_shezhi_bg);
                break;
            case 4:
                answerTypeView.setTextColor(getResources().getColor(R.color._F55050));
                answerTypeView.setBackgroundResource(R.drawable.lianxi_shezhi_bg);
                break;
            default:
                break;
        }
        confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_add_question_on));
        confirmButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Fills type defaults only when the first question of the first group has no score, so
     * restarting scoring keeps scores already set. questionGroups must have at least one group.
     */
    private void applyDefaultScores() {
        if (questionGroups.get(0).getQuestionList() != null && questionGroups.get(0).getQuestionList().size() != 0 && TextUtils.isEmpty(questionGroups.get(0).getQuestionList().get(0).getScore())) {
            for (int i = 0; i < questionGroups.size(); i++) {
                for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                    if (questionGroups.get(i).getQuestionList().get(j).getChild() != null && questionGroups.get(i).getQuestionList().get(j).getChild().size() != 0) {
                        int childScore = 0;
                        for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getChild().size(); k++) {
                            if (questionGroups.get(i).getType_id() == 1 || questionGroups.get(i).getType_id() == 2 || questionGroups.get(i).getType_id() == 3) {
                                childScore += 3;
                                questionGroups.get(i).getQuestionList().get(j).getChild().get(k).setScore("3");
                            } else {
                                childScore += 5;
                                questionGroups.get(i).getQuestionList().get(j).getChild().get(k).setScore("5");
                            }
                        }
                        // A parent's score becomes the integer sum of its defaults, so two type-4
                        // sub-questions give "10" and three type-1 ones give "9".
                        questionGroups.get(i).getQuestionList().get(j).setScore("" + childScore);
                    } else {
                        if (questionGroups.get(i).getType_id() == 1 || questionGroups.get(i).getType_id() == 2 || questionGroups.get(i).getType_id() == 3) {
                            questionGroups.get(i).getQuestionList().get(j).setScore("3");
                        } else {
                            questionGroups.get(i).getQuestionList().get(j).setScore("5");
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike applyDefaultScores, it does not check whether scores exist, so every score is
     * replaced from originalScore. Only the first group needs a non-empty question list for it to
     * run.
     */
    private void applyOriginalScores() {
        if (questionGroups.get(0).getQuestionList() != null && questionGroups.get(0).getQuestionList().size() != 0) {
            for (int i = 0; i < questionGroups.size(); i++) {
                for (int j = 0; j < questionGroups.get(i).getQuestionList().size(); j++) {
                    if (questionGroups.get(i).getQuestionList().get(j).getChild() != null && questionGroups.get(i).getQuestionList().get(j).getChild().size() != 0) {
                        double childScore = 0;
                        for (int k = 0; k < questionGroups.get(i).getQuestionList().get(j).getChild().size(); k++) {
                            if (questionGroups.get(i).getType_id() == 1 || questionGroups.get(i).getType_id() == 2 || questionGroups.get(i).getType_id() == 3) {
                                // When the loaded detail reports score 0, the defaults of 3 and 5
                                // are used. Otherwise the score is read back from detailModel at
                                // the same group, question and sub question indexes, and the
                                // default is used where detailModel has no matching entry.
                                childScore += Double.parseDouble(originalScore(i, j, k, "3"));
                                questionGroups.get(i).getQuestionList().get(j).getChild().get(k).setScore(originalScore(i, j, k, "3"));
                            } else {
                                childScore += Double.parseDouble(originalScore(i, j, k, "5"));
                                questionGroups.get(i).getQuestionList().get(j).getChild().get(k).setScore(originalScore(i, j, k, "5"));
                            }
                        }
                        // The parent sum is a double, so three sub-scores of 3 give "9.0".
                        questionGroups.get(i).getQuestionList().get(j).setScore("" + childScore);
                    } else {
                        if (questionGroups.get(i).getType_id() == 1 || questionGroups.get(i).getType_id() == 2 || questionGroups.get(i).getType_id() == 3) {
                            // For questions without sub questions the score is copied as a string
                            // from the detail model, so fractional values are kept here.
                            questionGroups.get(i).getQuestionList().get(j).setScore(originalScore(i, j, -1, "3"));
                        } else {
                            questionGroups.get(i).getQuestionList().get(j).setScore(originalScore(i, j, -1, "5"));
                        }
                    }
                }
            }
        }
    }

    // k below 0 reads the question's own score, otherwise the score of its sub question k
    private String originalScore(int i, int j, int k, String defaultScore) {
        // Falls back to the type default when the detail reports score 0, detailModel or its list
        // is missing, the index is out of range, or the type at that group index differs. A local
        // type-4 group where the server had type 1 gets "5".
        if (detailResponse.getScore() == 0 || detailModel == null || detailModel.getQuestion() == null
                || i >= detailModel.getQuestion().size()
                || detailModel.getQuestion().get(i).getType_id() != questionGroups.get(i).getType_id()
                || j >= detailModel.getQuestion().get(i).getList().size()) {
            return defaultScore;
        }
        if (k < 0) {
            return detailModel.getQuestion().get(i).getList().get(j).getScore();
        }
        if (detailModel.getQuestion().get(i).getList().get(j).getChild() == null || k >= detailModel.getQuestion().get(i).getList().get(j).getChild().size()) {
            return defaultScore;
        }
        return detailModel.getQuestion().get(i).getList().get(j).getChild().get(k).getScore();
    }

    private void decreaseDialogNum() {
        // Keeps the dialog count at 1 or more, with the same rule as the panel counter.
        int value = Integer.valueOf(dialogNumView.getText().toString());
        if (value == 1) {
            SnackbarUtils.showShortSnackbar(dialogDeleteView, "题目数量不能小于1");
        } else {
            value--;
            dialogNumView.setText("" + value);
        }
    }

    private void increaseDialogNum() {
        // Keeps the dialog count at 200 or less. The confirm check in onClick separately refuses
        // values of 200 or above.
        int value = Integer.valueOf(dialogNumView.getText().toString());
        value++;
        if (value > 200) {
            SnackbarUtils.showShortSnackbar(dialogAddView, "题目数量不能大于200");
        } else {
            dialogNumView.setText("" + value);
        }
    }

    /**
     * Appends one group of newQuestionCount questions of selectedQuestionType, numbers them after
     * existing questions, then refreshes the list and total. Callers reset the selection only
     * after it returns.
     */
    private void appendNewType() {
        LianxiPublishQuestionModel questions = new LianxiPublishQuestionModel();
        questions.setType_name(typeNames[selectedQuestionType-1]);
        questions.setType_id(selectedQuestionType);
        // The group number is its position plus 1, so appending to two groups gives 3.
        questions.setType_number(questionGroups.size()+1);
        List<LianxiPublishQuestionModel.QuestionModel> questionModels = new ArrayList<>();

        for (int i = 0; i < newQuestionCount; i++) {
            LianxiPublishQuestionModel.QuestionModel model = new LianxiPublishQuestionModel.QuestionModel();
            model.setChild(new ArrayList<>());
            model.setWeike("");
            // countQuestions does not include the group being built, because it is added only
            // after the loop. With 5 existing questions, the new ones become 6, 7 and so on.
            model.setTitle("" + (countQuestions() + i + 1));
            model.setIsShow(true);
            model.setRole(0);
            model.setIsChecked(false);

            switch (selectedQuestionType) {
                case 1:
                    List<LianxiPublishQuestionModel.AnswerModel> answerModels = new ArrayList<>();
                    // Type 1 starts with four unmarked options labelled from
                    // AppConstants.optionLabels. adjustAnswerOrChildCount can later change this to
                    // between two and seven.
                    for (int j = 0; j < 4; j++) {
                        LianxiPublishQuestionModel.AnswerModel model1 = new LianxiPublishQuestionModel.AnswerModel();
                        model1.setIs_answer(0);
                        model1.setText(AppConstants.optionLabels[j]);
                        answerModels.add(model1);
                    }
                    model.setAnswer(answerModels);
                    // Questions added while scoring is on start with the type default, so the
                    // total stays complete. Otherwise the score is empty until scoring starts.
                    model.setScore(questionState == 1 ? "3" : "");
                    break;
                case 2:
                    List<LianxiPublishQuestionModel.AnswerModel> answerModels1 = new ArrayList<>();
                    // Type 2 always has two options, "1" first and "0" second. The toggle rule for
                    // type 2 relies on this order.
                    for (int j = 0; j < 2; j++) {
                        LianxiPublishQuestionModel.AnswerModel model1 = new LianxiPublishQuestionModel.AnswerModel();
                        model1.setIs_answer(0);
                        if (j == 0) {
                            model1.setText("1");
                        } else {
                            model1.setText("0");
                        }
                        answerModels1.add(model1);
                    }
                    model.setAnswer(answerModels1);
                    model.setScore(questionState == 1 ? "3" : "");
                    break;
                case 3:
                    model.setAnswer(new ArrayList<>());
                    model.setScore(questionState == 1 ? "3" : "");
                    break;
                case 4:
                    model.setAnswer(new ArrayList<>());
                    model.setScore(questionState == 1 ? "5" : "");
                    break;
                default:
                    break;
            }
            questionModels.add(model);
        }

        questions.setQuestionList(questionModels);
        questionGroups.add(questions);
        refreshExpandList();
        updateTotalScore();
    }

    /**
     * Holds the group heading view between recycled group rows.
     */
    class GroupViewHolder {
        TextView groupTitle;
    }

    /**
     * Holds the row views of one question row between recycled binds. The same layout is also
     * bound directly for sub-question rows.
     */
    class ChildViewHolder {
        TextView numberText;
        TextView reduceButton;
        TextView itemScoreText;
        TextView addButton;
        RecyclerView childRecycler;
        TextView childScoreText;
        View container;
        RecyclerView itemRecycler;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so the event subscription ends with the screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Same result as the back button, so a system back also returns the list, modes and timing
        // to the caller.
        Intent i = new Intent();
        i.putExtra("lists", (Serializable) questionGroups);
        i.putExtra("pageState", pageState);
        i.putExtra("fufenKind", scoreKind);
        i.putExtra("state", questionState);
        i.putExtra("kind", publishKind);
        i.putExtra("time", time);
        i.putExtra("push_date", pushDate);
        setResult(RESULT_OK, i);
        finish();
    }

}
