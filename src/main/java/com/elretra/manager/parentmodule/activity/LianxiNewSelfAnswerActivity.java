/*
 * Shows a student's submitted exercise so the student can mark their own subjective answers and
 * send those marks. Loading runs as a chain of three requests: exercise info first, then the
 * my_answers endpoint parsed as LianxiMyAnswerModel, then the same endpoint parsed as
 * LianxiMyAnswerZipiModel, and only then is the four-row main list built. buildDetailItems
 * flattens the questions into detailItems and errorTypeList in step, so one row position indexes
 * both lists. The mark options and the score dialog write into errorTypeList, and validateMarks
 * turns its subjective leaf entries into the JSON that submitSelfMarking sends. A draggable
 * floating button opens the question stem screen.
 */
package com.elretra.manager.parentmodule.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.LianXiDetaileModel;
import com.elretra.manager.parentmodule.response.LianxiErrorDataModel;
import com.elretra.manager.parentmodule.response.LianxiErrorDataTypeModel;
import com.elretra.manager.parentmodule.response.LianxiMyAnswerModel;
import com.elretra.manager.parentmodule.response.LianxiMyAnswerZipiModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the top-bar back icon and the commit button, and touches for the floating
 * answer button, so one activity instance receives both kinds of event and tells them apart by
 * view id.
 */
public class LianxiNewSelfAnswerActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Answers parsed for marking. Its questions feed detailItems, its is_score, question_count,
     * student_score and right_count fields feed the summary title, and its subject answers feed
     * the image grid in row 3.
     */
    private LianxiMyAnswerZipiModel zipiAnswerModel;
    /**
     * The same my_answers response parsed into the other model; in this file it is only passed on
     * to the stem screen from the tap path in onTouch.
     */
    private LianxiMyAnswerModel myAnswerModel;
    /**
     * A value of "2" hides the floating answer button; the value is also forwarded to the result
     * screen after a submit.
     */
    private String questionType;
    /**
     * Sent with every request and forwarded to the result screen.
     */
    private String exerciseId;
    /**
     * Exercise info. Its type, answer_show, status and status_student decide canSelfMark, its
     * answer list fills row 1, exist_objective decides whether the objective toggle shows, and its
     * score chooses between mark options and the score dialog.
     */
    private LianXiDetaileModel exerciseDetail;
    private TextView answerButton;
    private NormalAdapter answerImageAdapter;
    private NormalAdapter postilImageAdapter;
    /**
     * Release position in raw screen pixels, compared with touchDownX/Y to tell a tap from a drag.
     */
    private int touchUpX;
    private int touchDownY;
    /**
     * Press position, fixed for the whole gesture, unlike lastTouchX/Y which move with every
     * event.
     */
    private int touchDownX;
    private int touchUpY;
    /**
     * Position of the previous touch event in raw screen pixels; each move shifts the button by
     * the change since this point and then updates it.
     */
    private int lastTouchX, lastTouchY;
    /**
     * Read in initData; onTouch uses its pixel width and height as the bounds the dragged button
     * must stay inside.
     */
    private DisplayMetrics displayMetrics;
    private RecyclerView recycleView;
    private Button commitButton;
    /**
     * Four-row outer adapter; calling notifyDataSetChanged on it rebinds rows 1 to 3, which
     * rebuilds their inner adapters.
     */
    private BaseAdapter mainAdapter;
    private MarqueeTextView titleText;
    private IconTextView backIcon;
    /**
     * Flat list of question rows. Leaf rows carry their own three mark options; header rows for
     * questions with children carry the child list and no options. Kept index-aligned with
     * errorTypeList.
     */
    private List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean> detailItems;
    private BaseAdapter detailAdapter;
    /**
     * When true the objective rows (type ids 1 and 2) are shown and the toggle offers to hide
     * them; when false those rows collapse to zero size. Starts false.
     */
    private boolean objectiveHidden;
    /**
     * Set by buildDetailItems; only when true does the commit button appear and get its click
     * listener.
     */
    private boolean canSelfMark;
    /**
     * Whether the answer image grid in row 1 is shown; starts true and flips on each tap of the
     * toggle.
     */
    private boolean answerExpanded;
    /**
     * Last parsed entry from the score dialog; only read inside that dialog's button handler.
     */
    private double inputScore;
    /**
     * Set to true when any subjective row is bound in scoring mode and not reset in this file;
     * validateMarks then accepts either a score or a color for each row.
     */
    private boolean hasScoreItems;
    /**
     * Written by validateMarks on success and read by submitSelfMarking, so validation has to run
     * before each submit; confirmSubmit keeps that order.
     */
    private String errorDataJson;
    /**
     * One entry per detailItems row in the same order, holding the number, type id, chosen color
     * code (0 means none), score text and whether the row is a markable leaf.
     */
    private List<LianxiErrorDataTypeModel> errorTypeList;
    /**
     * Rebuilt by each validateMarks call from the leaf entries of errorTypeList; it is what gets
     * serialized into errorDataJson.
     */
    private List<LianxiErrorDataModel> errorDataList;
    /**
     * URLs for the row 3 grid, one per subjective answer; the click handler reads the same list to
     * open the pager.
     */
    List<String> postilImages;

    {
        // Defaults keep the models and lists non-null until the network callbacks replace them;
        // the answer grid starts expanded and the objective rows start collapsed.
        zipiAnswerModel = new LianxiMyAnswerZipiModel();
        myAnswerModel = new LianxiMyAnswerModel();
        exerciseDetail = new LianXiDetaileModel();
        questionType = "";
        exerciseId = "";
        detailItems = new ArrayList<>();
        objectiveHidden = false;
        answerExpanded = true;
        errorDataJson = "";
        errorTypeList = new ArrayList<>();
        errorDataList = new ArrayList<>();
        postilImages = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return ParentResources.layout.activity_lx_answer_commitding;
    }

    /**
     * Only the back icon gets its click listener here; the commit button gets one in
     * setupMainAdapter and the answer button a touch listener in setupAnswerButton.
     */
    @Override
    public void initViews() {
        recycleView = (RecyclerView) findView(ParentResources.id.mRecycle);
        answerButton = (TextView) findView(ParentResources.id.lx_answer_button);
        commitButton = (Button) findView(ParentResources.id.lx_answer_commit_button);
        titleText = (MarqueeTextView) findView(ParentResources.id.normal_topbar_title);
        backIcon = (IconTextView) findView(ParentResources.id.normal_topbar_back);
        backIcon.setOnClickListener(this);
    }

    @Override
    public void initData() {
        questionType = getIntent().getStringExtra("question_type");
        // String.valueOf turns a missing extra into the text "null", so exerciseId is never a null
        // reference.
        exerciseId = String.valueOf(getIntent().getStringExtra("exercise_id"));
        // Cached before initPage so onTouch has screen bounds as soon as the floating button is
        // shown.
        displayMetrics = getResources().getDisplayMetrics();
        initPage();
    }

    /**
     * Sets the title and the floating button first, then starts the request chain that ends in
     * setupMainAdapter.
     */
    private void initPage() {
        titleText.setText("自批");
        setupAnswerButton();
        loadExerciseInfo();
    }

    /**
     * First step of the chain. The loading indicator shown here stays up through loadMyAnswers and
     * is hidden in loadMyAnswerZipi or in any of the three loaders' onNoData or onFail callbacks.
     * A null data payload keeps the default empty exerciseDetail but still continues the chain.
     */
    private void loadExerciseInfo() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianXiDetaileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> model) {
                        handleDetail(model);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(recycleView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(recycleView, ret.getMsg());
                    }

                    public void handleDetail(BaseModel<LianXiDetaileModel> model) {
                        if (model.getData() != null)
                            exerciseDetail = model.getData();
                        loadMyAnswers();
                    }
                });
    }

    /**
     * Second step: sends the signed-in student's id with is_student 1. Only a non-null payload
     * moves on to loadMyAnswerZipi; with a null payload the chain ends here and no list is built.
     */
    private void loadMyAnswers() {
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiMyAnswerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> model) {
                        handleMyAnswers(model);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(recycleView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(recycleView, ret.getMsg());
                    }

                    public void handleMyAnswers(BaseModel<LianxiMyAnswerModel> model) {
                        if (model.getData() != null) {
                            myAnswerModel = model.getData();
                            loadMyAnswerZipi();
                        }
                    }
                });
    }

    /**
     * Third step: repeats the same my_answers request with the same parameters but parses the
     * response into LianxiMyAnswerZipiModel, whose question details drive marking. It hides the
     * loading indicator before checking the payload and builds the page only when data is present.
     */
    private void loadMyAnswerZipi() {
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiMyAnswerZipiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerZipiModel> model) {
                        handleZipi(model);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(recycleView, ret.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(recycleView, ret.getMsg());
                    }

                    public void handleZipi(BaseModel<LianxiMyAnswerZipiModel> model) {
                        hideLoading();
                        if (model.getData() != null) {
                            zipiAnswerModel = model.getData();
                            setupMainAdapter();
                        }
                    }
                });
    }


    /**
     * Decides canSelfMark and flattens zipiAnswerModel.getQuestion() into detailItems and
     * errorTypeList. A detail with no children becomes one markable leaf; a detail with children
     * becomes a header row followed by one leaf per child. For example details 1 (no children) and
     * 2 (children 2.1 and 2.2) give rows [1, 2, 2.1, 2.2] with isChil flags [true, false, true,
     * true]. Rows are appended without clearing either list first.
     */
    private void buildDetailItems() {
        // Self-marking is allowed only when the exercise type is 1, the answers are released
        // (answer_show 1 or status 3) and the student status is 8 (to self-mark); otherwise the submit button
        // stays hidden.
        if (exerciseDetail.getType() == 1 && (exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3) && exerciseDetail.getStatus_student() == 8) {
            canSelfMark = true;
        } else {
            canSelfMark = false;
        }
        if (zipiAnswerModel != null) {
            for (LianxiMyAnswerZipiModel.QuestionBean question : zipiAnswerModel.getQuestion()) {
                if (question != null) {
                    for (LianxiMyAnswerZipiModel.QuestionBean.DetailsBean detail : question.getDetails()) {
                        if (detail != null) {
                            if (detail.getChild() == null || detail.getChild().size() == 0) {
                                // Each leaf gets its own new option list, so selecting a mark on
                                // one row does not change another; the numbers 3, 2 and 1 are the
                                // color codes later stored in errorTypeList and sent with the
                                // marks.
                                List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists = new ArrayList<>();
                                if (zipiLists != null)
                                    zipiLists.clear();
                                zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(3, "对", false));
                                zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(2, "半对", false));
                                zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(1, "错", false));
                                // The leaf copies the detail's fields, takes the parent question's
                                // type id, and passes null as the child list so setupDetailList
                                // draws it with mark controls.
                                detailItems.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(
                                        zipiLists,
                                        null, question.getType_id(),
                                        detail.getQuestion_item_id(),
                                        detail.getNumber(), detail.getUuid(), detail.getOption(), detail.getAnswer(),
                                        detail.getMy_answer(), detail.getIs_right(), detail.getVoice_key(),
                                        detail.getVoice_size(), detail.getIf_evaluate(), detail.getMy_score(), detail.getScore(), detail.getWeike(), null
                                ));
                                // Added in the same step as the row so an errorTypeList index
                                // equals the detailItems index; color starts at 0, meaning
                                // unmarked, and isChil true makes the entry count in
                                // validateMarks.
                                errorTypeList.add(new LianxiErrorDataTypeModel(detail.getNumber(), 0, "", question.getType_id(), true));
                            } else {
                                // The header keeps the child list and has no options, which makes
                                // setupDetailList draw only its number.
                                LianxiMyAnswerZipiModel.QuestionBean.DetailsBean headerItem = new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(
                                        null,
                                        null, question.getType_id(), detail.getQuestion_item_id(), detail.getNumber(),
                                        detail.getUuid(), detail.getOption(), detail.getAnswer(),
                                        detail.getMy_answer(), detail.getIs_right(), detail.getVoice_key(),
                                        detail.getVoice_size(), detail.getIf_evaluate(), detail.getMy_score(),
                                        detail.getScore(), detail.getWeike(), detail.getChild());
                                detailItems.add(headerItem);
                                // isChil false keeps the header out of validateMarks, so only its
                                // children need marks.
                                errorTypeList.add(new LianxiErrorDataTypeModel(detail.getNumber(), 0, "", question.getType_id(), false));

                                for (LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ChildBean child : detail.getChild()) {
                                    List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists = new ArrayList<>();
                                    if (zipiLists != null)
                                        zipiLists.clear();
                                    zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(3, "对", false));
                                    zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(2, "半对", false));
                                    zipiLists.add(new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList(1, "错", false));
                                    // Each child becomes its own leaf with the parent question's
                                    // type id, so all children of one question share that type.
                                    LianxiMyAnswerZipiModel.QuestionBean.DetailsBean childItem = new LianxiMyAnswerZipiModel.QuestionBean.DetailsBean(
                                            zipiLists,
                                            null, question.getType_id(), child.getQuestion_item_id(), child.getNumber(),
                                            child.getUuid(), child.getOption(), child.getAnswer(),
                                            child.getMy_answer(), child.getIs_right(), child.getVoice_key(),
                                            child.getVoice_size(), child.getIf_evaluate(), child.getMy_score(),
                                            child.getScore(), child.getWeike(), null);
                                    detailItems.add(childItem);
                                    // Appended right after its row, in the same order as the
                                    // children, to keep both lists aligned.
                                    errorTypeList.add(new LianxiErrorDataTypeModel(child.getNumber(), 0, "", question.getType_id(), true));
                                }
                                continue;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Type "2" hides the floating button; otherwise it only gets a touch listener, and onTouch
     * handles both dragging and tapping.
     */
    private void setupAnswerButton() {
        if (questionType.equals("2")) {
            answerButton.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);
            answerButton.setOnTouchListener(this);
        }
    }

    /**
     * Builds the row data and the four-row main list, then shows the commit button only when
     * canSelfMark is true; the else branch hides it whether or not getCorrect() has entries.
     */
    private void setupMainAdapter() {
        buildDetailItems();
        // Fixed rows: 0 shows the formatted size, 1 the released answer images, 2 the marking
        // list, 3 the subjective answer images. Rows 1 to 3 rebuild their inner adapters on every
        // bind.
        mainAdapter = new BaseAdapter() {

            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                if (position == 0) {
                    TextView lx_lx = (TextView) holder.getView(ParentResources.id.lx_lx);
                    lx_lx.setText(Utils.formatSize(zipiAnswerModel.getSize()));
                } else {
                    final LinearLayout daan_layout = (LinearLayout) holder.getView(ParentResources.id.lx_daan_layout);
                    TextView daan_title = (TextView) holder.getView(ParentResources.id.lx_daan_title);
                    TextView shouqi = (TextView) holder.getView(ParentResources.id.lx_daan_shouqi);
                    TextView yincang = (TextView) holder.getView(ParentResources.id.lx_daan_yincang);
                    RecyclerView daan_recycle = (RecyclerView) holder.getView(ParentResources.id.lx_daan_recycle);
                    switch (position) {
                        case 1:
                            daan_title.setText("练习答案");
                            shouqi.setVisibility(View.VISIBLE);
                            yincang.setVisibility(View.GONE);
                            RecyclerView.LayoutParams cLayoutParams = (RecyclerView.LayoutParams) daan_layout.getLayoutParams();
                            // Answers appear only when released (answer_show 1 or status 3) and
                            // the answer list is non-null; otherwise the row stays in the list but
                            // gets 0 by 0 layout params so it takes no space.
                            if ((exerciseDetail.getAnswer_show() == 1 || exerciseDetail.getStatus() == 3) && exerciseDetail.getAnswer() != null) {
                                cLayoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                                cLayoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                                setupAnswerImages(daan_recycle);
                                // answerExpanded only toggles the image grid; the title and the
                                // toggle stay visible.
                                if (answerExpanded) {
                                    shouqi.setText("收起");
                                    daan_recycle.setVisibility(View.VISIBLE);
                                } else {
                                    shouqi.setText("展开");
                                    daan_recycle.setVisibility(View.GONE);
                                }
                                shouqi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Flips the flag and rebinds the whole main list, which
                                        // rebuilds the answer grid with the new visibility.
                                        answerExpanded = !answerExpanded;
                                        mainAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                cLayoutParams.width = 0;
                                cLayoutParams.height = 0;
                            }
                            daan_layout.setLayoutParams(cLayoutParams);
                            break;
                        case 2:
                            daan_recycle.setVisibility(View.VISIBLE);
                            // Scoring exercises show the student's total, others the count of
                            // right answers, for example 共10题，目前正确7题.
                            if (zipiAnswerModel.getIs_score() == 1) {
                                daan_title.setText("共" + zipiAnswerModel.getQuestion_count() + "题，目前得分" + zipiAnswerModel.getStudent_score() + "分");
                            } else {
                                daan_title.setText("共" + zipiAnswerModel.getQuestion_count() + "题，目前正确" + zipiAnswerModel.getRight_count() + "题");
                            }
                            // Rebuilds the marking list on each bind, so toggling objectiveHidden
                            // redraws every row from detailItems.
                            setupDetailList(daan_recycle);
                            // The objective toggle is hidden when the exercise reports no
                            // objective questions.
                            if (exerciseDetail.getExist_objective() == 0) {
                                yincang.setVisibility(View.GONE);
                            } else {
                                yincang.setVisibility(View.VISIBLE);
                            }
                            shouqi.setVisibility(View.GONE);
                            // objectiveHidden true means the objective rows are shown, so the
                            // label then offers to hide them.
                            if (objectiveHidden) {
                                yincang.setText("隐藏客观题");
                            } else {
                                yincang.setText("显示客观题");
                            }
                            yincang.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Flips the flag and rebinds the main list, which rebuilds the
                                    // inner marking list with the objective rows shown or
                                    // collapsed.
                                    objectiveHidden = !objectiveHidden;
                                    mainAdapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        case 3:
                            daan_title.setText("我的主观题");
                            shouqi.setVisibility(View.GONE);
                            yincang.setVisibility(View.GONE);
                            daan_recycle.setVisibility(View.VISIBLE);
                            setupPostilImages(daan_recycle);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            protected int getLayoutId(int viewType) {
                // A viewType of 0 selects the top summary layout; every other value uses the
                // shared section layout.
                if (viewType == 0) {
                    return ParentResources.layout.item_lx_zipi_top;
                } else {
                    return ParentResources.layout.item_lx_zipi_bottom;
                }
            }

            @Override
            public int getItemCount() {
                // Always four rows; row 1 collapses instead of being removed when answers are not
                // shown.
                return 4;
            }
        };

        ParentUtils.setupRecyclerView(this, recycleView);
        recycleView.setAdapter(mainAdapter);

        if (canSelfMark) {
            commitButton.setText("完成自批");
            commitButton.setVisibility(View.VISIBLE);
            commitButton.setOnClickListener(this);
        } else {
            if (zipiAnswerModel.getCorrect() != null && zipiAnswerModel.getCorrect().size() != 0) {
                commitButton.setVisibility(View.GONE);
            } else {
                commitButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Validation runs before the dialog, so errorDataJson is fresh when the user confirms; on
     * failure a snackbar says the subjective questions are not all marked and nothing is sent.
     */
    private void confirmSubmit() {
        if (validateMarks()) {
            DialogHelper.create(this)
                    .setMessage("提交后不可修改，确认提交？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            submitSelfMarking();
                        }
                    })
                    .setDismissButton("取消")
                    .build()
                    .show();
        } else {
            SnackbarUtils.showShortSnackbar(recycleView, "主观题尚未批完");
        }

    }

    /**
     * Sends exercise_id and the JSON built by validateMarks through createSchoolRequest. onBefore
     * hides the loading indicator shown above; the failure callbacks only show the server message.
     */
    private void submitSelfMarking() {
        showLoading();
        HttpRequests.createSchoolRequest(this, "exercise_new/marking_myself")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("error_data", errorDataJson)
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret model) {
                        handleSubmitResult(model);
                    }


                    @Override
                    public void onBefore() {
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        SnackbarUtils.showShortSnackbar(recycleView, ret.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        SnackbarUtils.showShortSnackbar(recycleView, ret.getMsg());
                    }

                    // Posts EventMessage2 with code 100888 on the default EventBus, then opens the
                    // result screen with request code 444; onActivityResult finishes this screen
                    // when that screen returns RESULT_OK.
                    public void handleSubmitResult(ws_ret model) {
                        //成功
                        org.greenrobot.eventbus.EventBus.getDefault().post(new EventMessage2(100888));
                        SnackbarUtils.showShortSnackbar(recycleView, "提交成功！");
                        Intent intent = new Intent(LianxiNewSelfAnswerActivity.this, LianxiNewResultActivity.class);
                        intent.putExtra("exercise_id", exerciseId);
                        intent.putExtra("question_type", questionType);
                        openActivityForResult(intent, 444);
                    }
                });
    }

    /**
     * Collects the leaf entries of type 3 and 4 into errorDataList and checks each is marked.
     * Returns false when there are no rows, no such leaves, or any leaf unmarked, and writes
     * errorDataJson only on success. Example: entries [1 type 1, 2 type 3 header, 2.1 type 3 color
     * 3, 3 type 4 color 0] keep 2.1 and 3; without scoring, entry 3's color 0 returns false.
     */
    private boolean validateMarks() {
        // Cleared first so repeated submit attempts do not collect the same entries twice.
        if (errorDataList != null || errorDataList.size() != 0)
            errorDataList.clear();
        if (errorTypeList == null || errorTypeList.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < errorTypeList.size(); i++) {
                // Types 1 and 2 are the objective rows, which have no mark options here, so they
                // are skipped.
                if (errorTypeList.get(i).getTypeid() == 3 || errorTypeList.get(i).getTypeid() == 4) {
                    if (errorTypeList.get(i).isChil()) {
                        LianxiErrorDataModel lianxiErrorDataModel = new LianxiErrorDataModel(
                                errorTypeList.get(i).getNumber(),
                                errorTypeList.get(i).getColor(),
                                errorTypeList.get(i).getScore()
                        );
                        errorDataList.add(lianxiErrorDataModel);
                    }
                }
            }
            // With no modifiers passed, Gson's default exclusion of static and transient fields is
            // replaced by an empty set, so such fields are serialized too.
            final Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
            if (errorDataList == null || errorDataList.size() == 0) {
                return false;
            } else {
                for (int j = 0; j < errorDataList.size(); j++) {
                    // hasScoreItems is set while binding a scored row, so in scoring mode every
                    // row needs a score string or a nonzero color, otherwise every row needs a
                    // nonzero color; for example one unmarked row blocks the whole submit.
                    if (hasScoreItems) {
                        if (errorDataList.get(j).getScore().isEmpty() && errorDataList.get(j).getColor() == 0)
                            return false;
                    } else {
                        if (errorDataList.get(j).getColor() == 0) {
                            return false;
                        }

                    }
                }
                // Only reached when every collected entry passed the check above, so the JSON
                // never holds an entry lacking both a score and a color.
                errorDataJson = gson.toJson(errorDataList);
                return true;
            }
        }
    }

    /**
     * Fills row 3 with one image per subjective answer, preferring the postil image and falling
     * back to the original when the postil string is empty. Returns early when there are no
     * answers, leaving the grid without an adapter.
     */
    private void setupPostilImages(RecyclerView daan_recycle) {
        if (zipiAnswerModel.getSubject().getAnswer() == null || zipiAnswerModel.getSubject().getAnswer().size() == 0) {
            return;
        }
        // Cleared before refilling because every bind of row 3 calls this method again.
        if (postilImages != null && postilImages.size() != 0) {
            postilImages.clear();
        }
        for (int i = 0; i < zipiAnswerModel.getSubject().getAnswer().size(); i++) {
            if (!(zipiAnswerModel.getSubject().getAnswer().get(i).getPostil().isEmpty())) {
                postilImages.add(zipiAnswerModel.getSubject().getAnswer().get(i).getPostil());
            } else {
                postilImages.add(zipiAnswerModel.getSubject().getAnswer().get(i).getOriginal());
            }
        }

        postilImageAdapter = new NormalAdapter<String>(postilImages, ParentResources.layout.item_lianxi_image_layout) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(ParentResources.id.ivPhoto);
                imageView.setImageURI(Utils.toUri(Utils.buildImageUrl(imageView.getContext(), postilImages.get(position), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));

            }
        };
        // Tapping an image opens the pager on the full list at that index.
        postilImageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.launch(LianxiNewSelfAnswerActivity.this, ParentUtils.toPhotoList(LianxiNewSelfAnswerActivity.this, postilImages), position);
            }
        });
        // Four columns for the subjective images, against three for the answer images in row 1.
        ParentUtils.setupGridRecyclerView(this, daan_recycle, 4);
        daan_recycle.setAdapter(postilImageAdapter);
    }

    /**
     * Binds one row per detailItems entry. Objective rows (type 1 and 2) show the answer and
     * result and collapse when objectiveHidden is false; subjective rows show three mark options
     * or a score button. Binding reads and writes errorTypeList by the same position, relying on
     * the index alignment from buildDetailItems.
     */
    private void setupDetailList(RecyclerView recyclerView) {
        detailAdapter = new BaseAdapter() {

            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                if (detailItems.get(position).getTypeid() == 1 || detailItems.get(position).getTypeid() == 2) {
                    final LinearLayout xuanze_layout = (LinearLayout) holder.getView(ParentResources.id.lx_layout);
                    TextView xuanze_1 = (TextView) holder.getView(ParentResources.id.lx_1);
                    TextView xuanze_2 = (TextView) holder.getView(ParentResources.id.lx_2);
                    TextView xuanze_3 = (TextView) holder.getView(ParentResources.id.lx_3);
                    TextView xuanze_4 = (TextView) holder.getView(ParentResources.id.lx_4);
                    RecyclerView.LayoutParams itemLayoutParams = (RecyclerView.LayoutParams) xuanze_layout.getLayoutParams();
                    if (objectiveHidden) {
                        itemLayoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                        itemLayoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                        xuanze_layout.setVisibility(View.VISIBLE);
                        // A header row shows only its number; its children follow as separate
                        // rows.
                        if (detailItems.get(position).getChild() != null && detailItems.get(position).getChild().size() != 0) {
                            xuanze_1.setText(detailItems.get(position).getNumber() + ".");
                            xuanze_2.setVisibility(View.GONE);
                            xuanze_3.setVisibility(View.GONE);
                            xuanze_4.setVisibility(View.GONE);
                        } else {
                            xuanze_2.setVisibility(View.VISIBLE);
                            xuanze_3.setVisibility(View.VISIBLE);
                            xuanze_4.setVisibility(View.VISIBLE);
                            final String text_1;
                            final String text_2;
                            final int font_color;
                            // In scoring mode the title carries the full score and the result
                            // column the student's score; otherwise the result column shows the
                            // is_right mark.
                            if (zipiAnswerModel.getIs_score() == 1) {
                                text_1 = detailItems.get(position).getNumber() + "." + getTypeName(detailItems.get(position).getTypeid()) + "(" + detailItems.get(position).getScore() + "分)";
                                text_2 = detailItems.get(position).getMy_score() + "分";
                                font_color = ParentResources.color._4a4a4a;
                            } else {
                                text_1 = detailItems.get(position).getNumber() + "." + getTypeName(detailItems.get(position).getTypeid());
                                // is_right codes: "1" wrong, "2" half right, "3" right, anything
                                // else unmarked; these match the codes of the mark options.
                                if (detailItems.get(position).getIs_right().equals("1")) {
                                    text_2 = "错";
                                    font_color = ParentResources.color._fe8380;
                                } else if (detailItems.get(position).getIs_right().equals("2")) {
                                    text_2 = "半对";
                                    font_color = ParentResources.color._ff9500;
                                } else if (detailItems.get(position).getIs_right().equals("3")) {
                                    text_2 = "对";
                                    font_color = ParentResources.color._81c77e;
                                } else {
                                    text_2 = "未批";
                                    font_color = ParentResources.color._9B9B9B;
                                }
                            }
                            final String answer_1, answer_2;
                            // Choice questions (1) show the answers as text; true/false questions
                            // (2) map "0" to the error icon and any other value to the right icon,
                            // so answer "1" with my answer "0" shows right then error.
                            if (detailItems.get(position).getTypeid() == 1) {
                                answer_1 = "答案 " + detailItems.get(position).getAnswer();
                                answer_2 = detailItems.get(position).getMy_answer();
                            } else {
                                if (detailItems.get(position).getAnswer().equals("0")) {
                                    answer_1 = "答案 " + getResources().getString(ParentResources.string.icon_ex_error);
                                } else {
                                    answer_1 = "答案 " + getResources().getString(ParentResources.string.icon_ex_right);
                                }
                                if (detailItems.get(position).getMy_answer().equals("0")) {
                                    answer_2 = getResources().getString(ParentResources.string.icon_ex_error);
                                } else {
                                    answer_2 = getResources().getString(ParentResources.string.icon_ex_right);
                                }
                            }
                            xuanze_1.setText(text_1);
                            xuanze_2.setText(answer_1);
                            xuanze_3.setText(answer_2);
                            xuanze_4.setText(text_2);
                            xuanze_4.setTextColor(getResources().getColor(font_color));
                        }
                        xuanze_layout.setLayoutParams(itemLayoutParams);
                    } else {
                        // Collapsed objective rows get zero size so they leave no gap in the list.
                        xuanze_layout.setVisibility(View.GONE);
                        itemLayoutParams.height = 0;
                        itemLayoutParams.width = 0;
                    }
                    xuanze_layout.setLayoutParams(itemLayoutParams);
                } else {
                    TextView zipi_title = (TextView) holder.getView(ParentResources.id.lx_1);
                    TextView zipi_1 = (TextView) holder.getView(ParentResources.id.lx_dafen);
                    RecyclerView zipi_recycle = (RecyclerView) holder.getView(ParentResources.id.lx_layout);
                    // A subjective header shows only its number and hides both the score button
                    // and the mark options.
                    if ((detailItems.get(position).getChild() != null && detailItems.get(position).getChild().size() != 0)) {
                        zipi_title.setText(detailItems.get(position).getNumber() + ".");
                        zipi_1.setVisibility(View.GONE);
                        zipi_recycle.setVisibility(View.GONE);
                    } else {
                        zipi_1.setVisibility(View.VISIBLE);
                        zipi_recycle.setVisibility(View.VISIBLE);
                        // Mark options are used when the exercise score or this item's score is
                        // "0"; otherwise the item is scored by number through showScoreDialog.
                        if (exerciseDetail.getScore().equals("0") || detailItems.get(position).getScore().equals("0")) {
                            zipi_title.setText(detailItems.get(position).getNumber() + "." + getTypeName(detailItems.get(position).getTypeid()));
                            zipi_recycle.setVisibility(View.VISIBLE);
                            zipi_1.setVisibility(View.GONE);

                            // Horizontal list over this row's own three options; the selected
                            // option takes the text color and background for its code, the others
                            // the gray style.
                            final NormalAdapter zipiAdapter = new NormalAdapter<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList>(detailItems.get(position).getZipiLists(), ParentResources.layout.item_lx_zipi_item) {
                                @Override
                                protected void onBindItem(BaseViewHolder holder, int pos) {
                                    // position is the outer row, captured through the final
                                    // parameter, while pos indexes the option within that row.
                                    List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiLists = detailItems.get(position).getZipiLists();
                                    TextView zipi_item = (TextView) holder.getView(ParentResources.id.item_lx_item);
                                    zipi_item.setText(zipiLists.get(pos).getColortex());
                                    for (int i = 0; i < zipiLists.size(); i++) {
                                        if (zipiLists.get(pos).isSelect()) {
                                            switch (zipiLists.get(pos).getColor()) {
                                                case 1:
                                                    zipi_item.setTextColor(getResources().getColor(ParentResources.color._fe8380));
                                                    zipi_item.setBackground(getResources().getDrawable(ParentResources.drawable.item_lx_zipi_cuo));
                                                    break;
                                                case 2:
                                                    zipi_item.setTextColor(getResources().getColor(ParentResources.color._ff9500));
                                                    zipi_item.setBackground(getResources().getDrawable(ParentResources.drawable.item_lx_zipi_ban));
                                                    break;
                                                case 3:
                                                    zipi_item.setTextColor(getResources().getColor(ParentResources.color._69b06c));
                                                    zipi_item.setBackground(getResources().getDrawable(ParentResources.drawable.item_lx_zipi_dui));
                                                    break;
                                            }
                                        } else {
                                            zipi_item.setTextColor(getResources().getColor(ParentResources.color._9B9B9B));
                                            zipi_item.setBackground(getResources().getDrawable(ParentResources.drawable.item_lx_zipi_hui));

                                        }
                                    }
                                }
                            };
                            // Single-choice toggle: tapping the selected option clears it and sets
                            // the row's color to 0; tapping another selects it, records its code
                            // and deselects the rest. For example tapping 半对 (code 2) sets color
                            // 2, and tapping it again sets 0.
                            zipiAdapter.setItemClickListener(new ItemClickListener() {
                                @Override
                                public void onItemClick(int current_item) {
                                    List<LianxiMyAnswerZipiModel.QuestionBean.DetailsBean.ZipiList> zipiItems = detailItems.get(position).getZipiLists();
                                    for (int j = 0; j < zipiItems.size(); j++) {
                                        if (j == current_item) {
                                            if (zipiItems.get(j).isSelect()) {
                                                errorTypeList.get(position).setColor(0);
                                            } else {
                                                errorTypeList.get(position).setColor(zipiItems.get(j).getColor());
                                            }
                                            zipiItems.get(j).setSelect(!zipiItems.get(j).isSelect());
                                        } else {
                                            zipiItems.get(j).setSelect(false);
                                        }
                                    }
                                    // Only the inner option list is refreshed; the outer row keeps
                                    // its binding.
                                    zipiAdapter.notifyDataSetChanged();
                                }
                            });
                            // Auto-measure lets the horizontal list size itself to its options
                            // inside the wrapping row.
                            LinearLayoutManager zipiLayoutManager = new LinearLayoutManager(LianxiNewSelfAnswerActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            zipiLayoutManager.setAutoMeasureEnabled(true);
                            zipi_recycle.setHasFixedSize(true);
                            zipi_recycle.setItemAnimator(new DefaultItemAnimator());
                            zipi_recycle.setLayoutManager(zipiLayoutManager);
                            zipi_recycle.setAdapter(zipiAdapter);
                        } else {
                            // Marks that this screen scores by number, which changes how
                            // validateMarks checks each entry.
                            hasScoreItems = true;
                            zipi_title.setText(detailItems.get(position).getNumber() + "." + getTypeName(detailItems.get(position).getTypeid()) + "(" + detailItems.get(position).getScore() + "分)");
                            zipi_recycle.setVisibility(View.GONE);
                            zipi_1.setVisibility(View.VISIBLE);
                            // my_score is shown as stored; after a dialog entry it holds the
                            // number with the 分 suffix.
                            if (detailItems.get(position).getMy_score().isEmpty()) {
                                zipi_1.setText("打分");
                            } else {
                                zipi_1.setText(detailItems.get(position).getMy_score());
                            }
                            zipi_1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The item's score string is the upper bound; Double.valueOf
                                    // turns for example "5" into 5.0.
                                    showScoreDialog(position, detailItems.get(position).getMy_score(), Double.valueOf(detailItems.get(position).getScore()));
                                }
                            });
                        }
                    }
                }

            }

            // The parameter is used as an index into detailItems to pick the objective or
            // subjective row layout.
            @Override
            protected int getLayoutId(int position) {
                if (detailItems.get(position).getTypeid() == 1 || detailItems.get(position).getTypeid() == 2) {
                    return ParentResources.layout.item_lx_ding_3tim;
                } else {
                    return ParentResources.layout.item_lx_zipi;
                }
            }

            @Override
            public int getItemCount() {
                return detailItems.size();
            }
        };
        // Vertical scrolling is turned off so the inner list lays out at full height and the outer
        // main list does the scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView.setAdapter(detailAdapter);
    }

    /**
     * Prompts for a numeric score for row position and stores it only when valid: non-empty,
     * numeric, at least 0, a multiple of 0.5 and no more than maxScore. Each error is written to
     * the tishi text and keeps the dialog open.
     */
    private void showScoreDialog(final int position, String score, final double maxScore) {
        View dafetView = LayoutInflater.from(this).inflate(ParentResources.layout.layout_zipi_dafen, null);
        final EditText scoreEdit = (EditText) dafetView.findViewById(ParentResources.id.edit);
        final TextView tishi = (TextView) dafetView.findViewById(ParentResources.id.tishi);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dafetView)
                .setCancelable(false)
                .setTitle("请填写分数")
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
        // Together with setCancelable(false), the dialog can only be closed through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        // Asks for the soft keyboard once the dialog is visible so the score field can be typed
        // into at once.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(scoreEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // The positive button is fetched after show(), once the dialog has built its views.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Editable input = scoreEdit.getText();
                        if (TextUtils.isEmpty(input)) {
                            tishi.setText("分值不能为空");
                            return;
                        }
                        try {
                            // Parses for example "3" to 3.0.
                            inputScore = Double.valueOf(input.toString());

                            if (inputScore < 0) {
                                tishi.setText("分值不能小于0");
                            } else if (inputScore % 0.5 != 0) {
                                tishi.setText("分值必须是0.5的整数倍");
                            } else if (inputScore > maxScore) {
                                tishi.setText("最大不能超过" + maxScore + "分");
                            } else {
                                // Stores for example "3.0分" for display and "3.0" in
                                // errorTypeList, which validateMarks sends as the score; only the
                                // changed row is rebound.
                                detailItems.get(position).setMy_score(inputScore + "分");
                                errorTypeList.get(position).setScore(inputScore + "");
                                dialog.dismiss();
                                detailAdapter.notifyItemChanged(position);
                            }
                        } catch (Exception e) {
                            tishi.setText("发生未知错误，请重试");
                        }
                    }
                });
    }

    /**
     * Fills row 1 with the exercise's answer images in three columns, hiding the delete and ding
     * controls of the shared item layout; tapping an image opens the pager at that index.
     */
    private void setupAnswerImages(RecyclerView daan_recycle) {

        answerImageAdapter = new NormalAdapter<String>(exerciseDetail.getAnswer(), ParentResources.layout.ex_img_two_layout) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(ParentResources.id.imgAnswer);
                TextView imgDelete = (TextView) holder.getView(ParentResources.id.imgDelete);
                TextView imgDing = (TextView) holder.getView(ParentResources.id.imgDing);
                imgDing.setVisibility(View.GONE);
                imgDelete.setVisibility(View.GONE);
                imageView.setImageURI(Utils.toUri(Utils.buildImageUrl(LianxiNewSelfAnswerActivity.this, exerciseDetail.getAnswer().get(position), imageView.getWidth(), imageView.getHeight(), Utils.IMGTYPE.WH)));

            }
        };
        answerImageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.launch(LianxiNewSelfAnswerActivity.this, ParentUtils.toPhotoList(LianxiNewSelfAnswerActivity.this, exerciseDetail.getAnswer()), position);
            }
        });
        ParentUtils.setupGridRecyclerView(this, daan_recycle, 3);
        daan_recycle.setAdapter(answerImageAdapter);
    }


    /**
     * Routes the back icon and the commit button; the lx_answer_button branch opens the stem with
     * zipiAnswerModel, while the tap path in onTouch passes myAnswerModel.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ParentResources.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == ParentResources.id.lx_answer_commit_button) {
            confirmSubmit();
        } else if (id == ParentResources.id.lx_answer_button) {
            onPause();
            Intent tiganIntent = new Intent(this, LianxiNewTiganActivity.class);
            tiganIntent.putExtra("model", exerciseDetail);
            tiganIntent.putExtra("modelAnswer", zipiAnswerModel);
            openActivity(tiganIntent);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key release finishes with result type 777.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sets result type 777 so the caller can tell a plain exit from the 888 sent after a
     * successful submit.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("type", 777);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 444 is the result screen opened after a submit; when it returns RESULT_OK
        // this screen finishes with type 888.
        if (resultCode == RESULT_OK && requestCode == 444) {
            Intent intent = new Intent();
            intent.putExtra("type", 888);
            setResult(RESULT_OK, intent);
            finish();
        }

    }


    /**
     * Drags the floating answer button and opens the stem on a tap. It returns true for every
     * event, so the tap is detected here by comparing the press and release positions.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int screenWidth = displayMetrics.widthPixels; //获取屏幕宽度
        int screenHeight = displayMetrics.heightPixels;  //获取屏幕高度
        switch (event.getAction()) {   //判断当前动作
            case MotionEvent.ACTION_DOWN:
                if (view.getId() == ParentResources.id.lx_answer_button) {
                    // Raw coordinates are screen-based, so they stay stable while the button
                    // itself moves under the finger.
                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                    touchDownX = lastTouchX;
                    touchDownY = lastTouchY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (view.getId() == ParentResources.id.lx_answer_button) {
                    touchUpX = (int) event.getRawX();
                    touchUpY = (int) event.getRawY();
                    // A release opens the stem when both the horizontal and the vertical offset
                    // from the press are under 5 px; a drag does not count as a tap.
                    if (Math.abs(touchUpX - touchDownX) < 5 && Math.abs(touchUpY - touchDownY) < 5) {
                        onPause();
                        Intent tiganIntent = new Intent(this, LianxiNewTiganActivity.class);
                        tiganIntent.putExtra("model", exerciseDetail);
                        tiganIntent.putExtra("modelAnswer", myAnswerModel);
                        openActivity(tiganIntent);
                    }
                }
                break;
            // Each move shifts the button by the change since the last event and clamps it to the
            // screen; for example left 10 with dx -15 gives -5, which becomes 0 with right set to
            // 0 plus the width.
            case MotionEvent.ACTION_MOVE: {
                if (view.getId() == ParentResources.id.lx_answer_button) {
                    int dx = (int) event.getRawX() - lastTouchX; //比较上次触屏的位置。计算在X坐标上的偏移量。
                    int dy = (int) event.getRawY() - lastTouchY;  //在Y坐标上的用移动的距离
                    int l = view.getLeft() + dx;      //按钮左边的坐标
                    int b = view.getBottom() + dy;    //按钮底部的坐标
                    int r = view.getRight() + dx;     //按钮右边坐标
                    int t = view.getTop() + dy;       //按钮顶部的坐标
                    //下面判断移动是否超出屏幕
                    if (l < 0) {
                        l = 0;
                        r = l + view.getWidth();
                    }
                    if (t < 0) {
                        t = 0;
                        b = t + view.getHeight();
                    }
                    if (r > screenWidth) {
                        r = screenWidth;
                        l = r - view.getWidth();
                    }
                    if (b > screenHeight) {
                        b = screenHeight;
                        t = b - view.getHeight();
                    }

                    // Places the button directly at the clamped bounds; lastTouch is updated
                    // afterwards so the next move is measured from here.
                    view.layout(l, t, r, b);    //按钮移动，参数分别是左、顶、右、底的坐标
                    lastTouchX = (int) event.getRawX();   //改变触屏位置。
                    lastTouchY = (int) event.getRawY();   //与上面对应。
                    view.postInvalidate();    //重绘移动后的按钮。
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Names the four type ids; any other id gives an empty string, so the row title shows just the
     * number and a dot.
     */
    private String getTypeName(int typeId) {
        switch (typeId) {
            case 1:
                return "选择题";
            case 2:
                return "判断题";
            case 3:
                return "填空题";
            case 4:
                return "解答题";
            default:
                return "";
        }
    }

}
