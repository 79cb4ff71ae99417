/*
 * Drives an exam-marking screen: it fetches a marking task, shows the student's answer image, lets
 * the teacher score it and submits the score. initData calls loadMarkTask, whose response goes to
 * showQuestion, which picks the question, flattens its sub-items and chooses one of three scoring
 * modes, and then to loadStudentAnswer, which fetches the image. Paged sub-item fragments with a
 * long-press popup, a score grid or an in-app keyboard all write into currentQuestion and refresh
 * scoreText. submitMark uploads and registers an annotated image when one exists, then commitMark
 * sends the score, and the completion code it gets back picks the next step. studentId,
 * questionId, questionType and markType carry state between requests.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.ScreenUtils;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.fragmentadapter.BasePagerAdapter;
import com.elretra.manager.teachermodule.adapter.fragmentadapter.ViewPager;
import com.elretra.manager.teachermodule.fragment.YueJuanVPFragment;
import com.elretra.manager.teachermodule.indicator.CirclePageIndicator;
import com.elretra.manager.teachermodule.response.MarkQuestionModel;
import com.elretra.manager.teachermodule.response.QiNiuFileModel;
import com.elretra.manager.teachermodule.response.SelectJsonModel;
import com.elretra.manager.teachermodule.response.StuAnswerImgModel;
import com.elretra.manager.teachermodule.response.TwelveModel;
import com.elretra.manager.teachermodule.response.YueJuanCommmitModel;
import com.elretra.manager.teachermodule.utils.ImageUtils;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.CircleTextView;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;
import com.elretra.manager.teachermodule.widget.MyKeyboardView;
import com.elretra.manager.teachermodule.widget.canvasview.PinchZoomCanvasView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Listens to its own buttons, to focus changes of the hidden score field and to key presses from
 * keyboardView. The keyboard calls appendInput and deleteLastInput, and the text watcher set up in
 * setupScoreInput turns the typed text into a stored score.
 */
public class YueJuanMarkActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, MyKeyboardView.KeyboardListener {
    MultiStateView stateView;
    PinchZoomCanvasView imageView;
    TextView isReadText;
    TextView haveReadText;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;
    TextView prevButton;
    TextView nextButton;
    TextView commitButton;
    /**
     * The hide_ buttons duplicate previous, next and commit and use the same onClick branches, so
     * showQuestion sets visibility and clickability on both copies together.
     */
    TextView hidePrevButton;
    TextView hideNextButton;
    TextView hideCommitButton;
    TextView numText;
    TextView scoreText;
    LinearLayout pagerLayout;
    RecyclerView answerList;
    RelativeLayout inputLayout;
    TextView inputNumText;
    TextView hideInputNumText;
    TextView inputScoreText;
    /**
     * Receives characters only from keyboardView because its input type is TYPE_NULL. The watcher
     * validates its text and mirrors it into inputScoreText, and getScoreParam sends that
     * displayed value in mode 3.
     */
    EditText hideScoreInput;
    RelativeLayout bottomLayout;
    MyKeyboardView keyboardView;
    LinearLayout hideKeyLayout;
    TextView selectNumberText;
    RelativeLayout topBarLayout;
    private IconTextView backIcon;
    private TextView titleText;
    private IconTextView rightIcon;
    private ImageView backImage;
    private ImageView pizhuImage;
    /**
     * Read once from the intent extras and never changed afterwards.
     */
    private int examPaperId;
    /**
     * Starts as the intent's question id. showQuestion overwrites it with the id of the selected
     * question, and it is reset to 0 when the teacher accepts the next task after a question is
     * finished.
     */
    private int questionId;
    private int questionType;
    /**
     * Copied from the question's is_choose. With 1 the teacher must score exactly optionalNumber
     * sub-items. Both 1 and 2 send per-item optional scores on submit. Any other value is plain
     * scoring.
     */
    private int chooseType;
    private int optionalNumber;//可选数量
    /**
     * Image currently shown. It is replaced by the local annotated file path when the annotation
     * screen returns, while answerImageUrl keeps the server image.
     */
    private String currentImageUrl;
    /**
     * Empty on the first task request. Each content response sets it, and it is then sent with the
     * next task, answer and submit requests.
     */
    private String studentId = "";
    private int markMode;//1-展开模式；2-十二宫模式；3-手动输入模式
    /**
     * Left empty for the first load and again after a submit.
     */
    private String markType = "";  //0-下一条；1-上一条
    private QuestionPagerAdapter pagerAdapter;
    /**
     * Number of sub-items per pager page. The page count, the fragment sub-lists and the index
     * mapping in QuestionPagerAdapter all depend on it.
     */
    private final int pageSize = 8;
    /**
     * The question being marked. Its child list is flattened and sorted in place, and every
     * scoring path writes student_score on it or on its children.
     */
    private MarkQuestionModel.ListBean currentQuestion;
    /**
     * Grid options for mode 2: integers from the full score down to 0, followed by a 0.5 entry.
     * The checked entries sum to the score.
     */
    private List<TwelveModel> twelveScores;
    private BaseAdapter twelveAdapter;
    /**
     * While true, the grid draws from the restored isMax and isHaved flags instead of the click
     * state. The first grid click clears it, and navigation and submit set it back.
     */
    private boolean isInitialState = true;
    /**
     * Pending annotated image. onActivityResult clears it before adding, so it holds at most one
     * entry. It is cleared after a successful commit and on navigation.
     */
    private List<QiNiuFileModel> uploadFiles = new ArrayList<>();
    /**
     * Server image of the answer. It is used as the original path of an upload and as postil_pic
     * when nothing was annotated.
     */
    private String answerImageUrl;
    /**
     * Created on first use and reused, so every attachment/add call from this screen sends the
     * same hash.
     */
    private String uploadHash;
    private View popupView;
    private PopupWindow scorePopup;
    /**
     * Options for the long-press popup. buildPopScores rebuilds them for each popup, and the
     * popup's adapter and click handler read them.
     */
    private List<ScoreOption> popScores;
    private BaseAdapter popAdapter;
    private String historyText = "";

    @Override
    public int getLayoutId() {
        return com.elretra.manager.teachermodule.ResourceIds.LayoutRes2.activity_yue_juan_mark;
    }

    /**
     * Looks up every view by id. The listeners set at the end send all button clicks, including
     * the hide_ duplicates, into onClick.
     */
    @Override
    public void initView() {
        stateView = (MultiStateView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.msvJobTask);
        imageView = (PinchZoomCanvasView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.imgView);
        isReadText = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvIsMark);
        haveReadText = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvHaveMark);
        viewPager = (ViewPager)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.viewPager);
        pageIndicator = (CirclePageIndicator)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.indicator);
        prevButton = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvPrevious);
        nextButton = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvNext);
        commitButton = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvCommit);
        hidePrevButton = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.hide_tvPrevious);
        hideNextButton = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.hide_tvNext);
        hideCommitButton = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.hide_tvCommit);
        numText = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvNum);
        scoreText = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvScore);
        pagerLayout = (LinearLayout)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.viewpager_layout);
        answerList = (RecyclerView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.rlvTwelve);
        inputLayout = (RelativeLayout)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.rl_input_layout);
        inputNumText = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.inputNum);
        hideInputNumText = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.hide_inputNum);
        inputScoreText = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.inputScore);
        hideScoreInput = (EditText)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.hide_inputScore);
        bottomLayout = (RelativeLayout)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.rlBottom);
        keyboardView = (com.elretra.manager.teachermodule.widget.MyKeyboardView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.view_keyboard);
        hideKeyLayout = (LinearLayout)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.hideKeyLayout);
        selectNumberText = (TextView)findView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvSelectNumber);
        topBarLayout = (RelativeLayout)findView(ResourceIds.IdRes2.all_topbar);
        backIcon = (IconTextView)findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (TextView)findView(ResourceIds.IdRes2.normal_topbar_title);
        rightIcon = (IconTextView)findView(ResourceIds.IdRes2.normal_topbar_right2);
        backImage = (ImageView)findView(ResourceIds.IdRes2.iconBack);
        pizhuImage = (ImageView)findView(ResourceIds.IdRes2.imgPiZhu);

        backImage.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        hidePrevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        hideNextButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        hideCommitButton.setOnClickListener(this);
        pizhuImage.setOnClickListener(this);
        inputScoreText.setOnClickListener(this);
    }

    /**
     * Dispatches on view id. Previous and next both reset the per-question state before loading,
     * and commit checks manual input before submitting.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if(viewId == ResourceIds.IdRes2.iconBack){
            finish();
        }else if(viewId == ResourceIds.IdRes2.imgPiZhu){
            // Opens the annotation screen on the resolved image URL. onActivityResult only accepts
            // request code 112, so the code passed here must stay in step with it.
            Intent intent = createIntent(LianxiPiZhuActivity.class);
            intent.putExtra("URL", Utils.getImageUrl(this, currentImageUrl));
            intent.putExtra("REQUEST_CODE", 112);
            launchForResult(intent, 112);
        }else if(viewId == ResourceIds.IdRes2.tvPrevious || viewId == ResourceIds.IdRes2.hide_tvPrevious){
            markType = "1";
            // resetState nulls pagerAdapter, so the next showQuestion builds a new adapter with
            // the new page count instead of reusing the old one.
            resetState();
            loadMarkTask();
        }else if(viewId == ResourceIds.IdRes2.tvNext || viewId == ResourceIds.IdRes2.hide_tvNext){
            markType = "0";
            resetState();
            loadMarkTask();
        }else if(viewId == ResourceIds.IdRes2.tvCommit || viewId == ResourceIds.IdRes2.hide_tvCommit) {
            // In mode 3 an empty hidden field means nothing was typed, because deleting the last
            // key also blanks the display. Submitting is refused with a toast.
            if(markMode == 3 && TextUtils.isEmpty(hideScoreInput.getText().toString().trim())){
                Toast.makeText(this, "请输入分数", Toast.LENGTH_LONG).show();
                return;
            }
            // Clearing markType makes the task request that follows a successful commit carry no
            // direction. Resetting isInitialState lets the next grid draw from its restored flags.
            markType = "";
            isInitialState = true;
            submitMark();
        }else if(viewId == ResourceIds.IdRes2.inputScore){
            showKeyboard();
        }
    }

    /**
     * Wires the top-bar back icon to onBackPressed, reads the intent, prepares the keyboard-only
     * score field and starts the first task request.
     */
    @Override
    public void initData() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // getExtras() must be non-null, so the caller has to pass these extras. A missing key
        // yields 0.
        examPaperId = getIntent().getExtras().getInt("exam_paper_id");
        questionType = getIntent().getExtras().getInt("question_type");
        questionId = getIntent().getExtras().getInt("question_id");

        titleText.setText("阅卷任务");
        // Installs touch listeners on every view in the state view's tree, so that tapping outside
        // the keyboard hides it in mode 3.
        setupUI(stateView);
        // TYPE_NULL keeps the system keyboard from opening for this field. Input comes only from
        // keyboardView through the KeyboardListener methods.
        hideScoreInput.setInputType(InputType.TYPE_NULL);
        hideScoreInput.setOnFocusChangeListener(this);
        keyboardView.setIOnKeyboardListener(this);
        // Fills in the empty-state icon and message before any request, so the EMPTY state that
        // loadMarkTask may switch to has content.
        showEmptyState();
        loadMarkTask();
    }

    @Override
    public void initWindow() {
        // requestWindowFeature only takes effect before the content view is set, so this must run
        // before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the system soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private void showEmptyState() {
        IconTextView emptyIcon = (IconTextView)stateView.findViewById(com.elretra.manager.teachermodule.ResourceIds.IdRes2.empty_icon_text);
        emptyIcon.setText(com.elretra.manager.teachermodule.ResourceIds.StringRes.icon_no_yuejuan);
        TextView emptyText = (TextView)stateView.findViewById(com.elretra.manager.teachermodule.ResourceIds.IdRes2.empty_text);
        emptyText.setText("本题阅卷已完成，您未参与批阅");
    }

    /**
     * Asks the server for a marking task. student_id and type give the position: both are empty on
     * first load, and navigation sends the current student with "0" or "1".
     */
    private void loadMarkTask() {
        HttpRequests.createSchoolTokenRequest(YueJuanMarkActivity.this, "marking_new/task")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", studentId)
                .addParams("id", String.valueOf(questionId))
                .addParams("question_type", String.valueOf(questionType))
                .addParams("type", markType)
                .build()
                .execute(new BaseHttpCallback<BaseModel<MarkQuestionModel>>() {
                    @Override
                    public void onSuccess(BaseModel<MarkQuestionModel> t) {
                        handleMarkResponse(t);
                    }

                    @Override
                    public void onBefore() {
                        // The loading indicator stays up through the content branch; the onAfter
                        // of loadStudentAnswer hides it.
                        showLoading();
                    }

                    @Override
                    public void onFail(ws_ret msg) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        SnackbarUtils.showLongSnackbar(answerList, msg.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret msg) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        SnackbarUtils.showLongSnackbar(answerList, msg.getMsg());
                    }

                    public void handleMarkResponse(BaseModel<MarkQuestionModel> response) {
                        // Both counters at zero means there is nothing to mark. The top bar is
                        // shown here because it holds the back icon, and content mode hides it.
                        if (response.getData().getIs_read() == 0 && response.getData().getHave_read() == 0) {
                            hideLoading();
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                            topBarLayout.setVisibility(View.VISIBLE);
                        } else {
                            topBarLayout.setVisibility(View.GONE);
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            // Stored before the follow-up requests, so loadStudentAnswer and later
                            // task and submit calls name this student.
                            studentId = String.valueOf(response.getData().getStudent_id());
                            // showQuestion must run first because it overwrites questionId and
                            // questionType, which loadStudentAnswer sends.
                            showQuestion(response.getData());
                            loadStudentAnswer();
                        }
                    }
                });
    }

    /**
     * Picks the first entry of model.getList() with select == 1. A question without sub-items is
     * used as it is. Otherwise, each sub-item with its own children gets one flat entry per
     * grandchild appended to the same list, and plain sub-items get sid = id. sortChildren then
     * drops the parents and orders the rest by sid. currentQuestion is used right after the loop,
     * so the response must contain a selected entry.
     */
    private void showQuestion(MarkQuestionModel model) {
        for (int i = 0; i < model.getList().size(); i++) {
            if (model.getList().get(i).getSelect() == 1) {
                if (model.getList().get(i).getChild() == null) {
                    currentQuestion = model.getList().get(i);
                    break;
                }
                if (model.getList().get(i).getChild().size() == 0) {
                    currentQuestion = model.getList().get(i);
                    break;
                }
                // size() is read on every pass, so this loop also reaches the entries appended
                // below and puts them through the same checks.
                for (int j = 0; j < model.getList().get(i).getChild().size(); j++) {
                    if (model.getList().get(i).getChild().get(j).getChild() == null) {
                        model.getList().get(i).getChild().get(j).setSid(model.getList().get(i).getChild().get(j).getId());
                        continue;
                    }
                    if (model.getList().get(i).getChild().get(j).getChild().size() == 0) {
                        model.getList().get(i).getChild().get(j).setSid(model.getList().get(i).getChild().get(j).getId());
                        continue;
                    }
                    for (int k = 0; k < model.getList().get(i).getChild().get(j).getChild().size(); k++) {
                        // The flat entry keeps the parent's id and takes the grandchild's id as
                        // sid, plus its name, full score and student score. getSelectedIds and
                        // buildChildScores group entries by this shared id.
                        MarkQuestionModel.ListBean.ChildBeanX childBeanX = new MarkQuestionModel.ListBean.ChildBeanX();
                        childBeanX.setId(model.getList().get(i).getChild().get(j).getId());
                        childBeanX.setSid(model.getList().get(i).getChild().get(j).getChild().get(k).getId());
                        childBeanX.setName(model.getList().get(i).getChild().get(j).getChild().get(k).getName());
                        childBeanX.setScore(model.getList().get(i).getChild().get(j).getChild().get(k).getScore());
                        childBeanX.setStudent_score(model.getList().get(i).getChild().get(j).getChild().get(k).getStudent_score());
                        model.getList().get(i).getChild().add(childBeanX);
                    }
                }
                currentQuestion = model.getList().get(i);
                break;
            }
        }
        sortChildren();
        // Overwrites the fields used by later requests and by the scoring helpers with the chosen
        // question's values.
        chooseType = currentQuestion.getIs_choose();
        optionalNumber = currentQuestion.getOptional_number();
        questionType = currentQuestion.getQuestion_type();
        questionId = currentQuestion.getId();
        // Sets each child's mode and selection from its stored score before the score text, pager
        // or grid is drawn.
        resetChildModes();
        refreshScoreText();

        isReadText.setText(model.getIs_read() + "");
        haveReadText.setText(model.getHave_read() + "");
        numText.setText(currentQuestion.getName());
        // An exist_last or exist_next value of 0 hides and disables both copies of the previous or
        // next button.
        if (model.getExist_last() == 0) {
            prevButton.setVisibility(View.GONE);
            prevButton.setClickable(false);
            hidePrevButton.setVisibility(View.GONE);
            hidePrevButton.setClickable(false);
        } else {
            prevButton.setVisibility(View.VISIBLE);
            prevButton.setClickable(true);
            hidePrevButton.setVisibility(View.VISIBLE);
            hidePrevButton.setClickable(true);
        }
        if (model.getExist_next() == 0) {
            nextButton.setVisibility(View.GONE);
            nextButton.setClickable(false);
            hideNextButton.setVisibility(View.GONE);
            hideNextButton.setClickable(false);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setClickable(true);
            hideNextButton.setVisibility(View.VISIBLE);
            hideNextButton.setClickable(true);
        }
        if (prevButton.getVisibility() == View.VISIBLE
                && nextButton.getVisibility() == View.VISIBLE
                && commitButton.getVisibility() == View.VISIBLE) {
            // When all three buttons are visible, previous and next switch to the white selector
            // with dark text; otherwise they use the default selector with white text. The hide_
            // set below follows the same rule, checked on its own visibility.
            prevButton.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.yuejuan_next_selector_white);
            nextButton.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.yuejuan_next_selector_white);
            prevButton.setTextColor(Color.parseColor("#4A4A4A"));
            nextButton.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            prevButton.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.yuejuan_next_selector);
            nextButton.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.yuejuan_next_selector);
            prevButton.setTextColor(Color.parseColor("#FFFFFF"));
            nextButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
        if (hidePrevButton.getVisibility() == View.VISIBLE
                && hideNextButton.getVisibility() == View.VISIBLE
                && hideCommitButton.getVisibility() == View.VISIBLE) {
            hidePrevButton.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.yuejuan_next_selector_white);
            hideNextButton.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.yuejuan_next_selector_white);
            hidePrevButton.setTextColor(Color.parseColor("#4A4A4A"));
            hideNextButton.setTextColor(Color.parseColor("#4A4A4A"));
        } else {
            hidePrevButton.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.yuejuan_next_selector);
            hideNextButton.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.yuejuan_next_selector);
            hidePrevButton.setTextColor(Color.parseColor("#FFFFFF"));
            hideNextButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
        //设置模式
        if (questionType == 1 || questionType == 3) {
            // Mode choice: question types 1 and 3, optional questions and multi-part questions use
            // the paged list (mode 1). A single-part question worth up to 12 uses the grid (mode
            // 2), and one worth more uses the keyboard (mode 3). For example, one part worth 10
            // gives mode 2 and one worth 15 gives mode 3. Integer.parseInt needs the full score to
            // be an integer string here.
            markMode = 1;
        } else if (chooseType == 1 || chooseType == 2) {
            markMode = 1;
        } else {
            if (currentQuestion.getChild().size() > 1) {
                markMode = 1;
            } else {
                if (Integer.parseInt(currentQuestion.getScore()) <= 12) {
                    markMode = 2;
                } else {
                    markMode = 3;
                }
            }
        }
        // Image height depends on the mode: 400 dp when a scoring panel sits below, and 480 dp in
        // keyboard mode while the keyboard is hidden.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        //设置界面显示模式
        switch (markMode) {
            case 1:
                pagerLayout.setVisibility(View.VISIBLE);
                answerList.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                params.height = Utils.dip2px(YueJuanMarkActivity.this, 400.0F);
                imageView.setLayoutParams(params);
                // Ceiling division: 17 children with pageSize 8 give 17 / 8 + 1 = 3 pages, and 16
                // children give 2.
                int totalPageCount = currentQuestion.getChild().size() % pageSize > 0 ? currentQuestion.getChild().size() / pageSize + 1 : currentQuestion.getChild().size() / pageSize;
                if (totalPageCount <= 1) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                // An existing adapter keeps the page count it was built with and only redraws.
                // Navigation nulls it through resetState, so a new one is built with the new
                // count.
                if (pagerAdapter == null) {
                    pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), totalPageCount);
                    viewPager.setAdapter(pagerAdapter);
                    pageIndicator.setViewPager(viewPager);
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                break;
            case 2:
                answerList.setVisibility(View.VISIBLE);
                pagerLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.GONE);
                params.height = Utils.dip2px(YueJuanMarkActivity.this, 400.0F);
                imageView.setLayoutParams(params);
                // Refills the shared option list before the adapter is created or notified.
                setupTwelveScores();
                setupTwelveAdapter();
                break;
            case 3:
                inputLayout.setVisibility(View.VISIBLE);
                pagerLayout.setVisibility(View.GONE);
                answerList.setVisibility(View.GONE);
                params.height = Utils.dip2px(YueJuanMarkActivity.this, 480.0F);
                imageView.setLayoutParams(params);
                setupScoreInput();
                break;
        }
    }

    /**
     * Removes every child that still has a non-empty child list of its own (the parents whose
     * grandchildren were flattened) and sorts the rest by sid, ascending: sids 7, 3, 5 become 3,
     * 5, 7. The i-- after a removal keeps the index on the element that slid into the freed slot.
     */
    private void sortChildren() {
        for (int i = 0; i < currentQuestion.getChild().size(); i++) {
            if (currentQuestion.getChild().get(i).getChild() == null) {
                continue;
            }
            if (currentQuestion.getChild().get(i).getChild().size() == 0) {
                continue;
            }
            currentQuestion.getChild().remove(i);
            i--;
        }
        Collections.sort(currentQuestion.getChild(), new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                MarkQuestionModel.ListBean.ChildBeanX x1 = (MarkQuestionModel.ListBean.ChildBeanX) o1;
                MarkQuestionModel.ListBean.ChildBeanX x2 = (MarkQuestionModel.ListBean.ChildBeanX) o2;
                if (x1.getSid() > x2.getSid()) {
                    return 1;
                } else if (x1.getSid() == x2.getSid()) {
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Appends one key from keyboardView. The text watcher then validates it and updates the
     * display and the question's score.
     */
    @Override
    public void appendInput(String input) {
        hideScoreInput.append(input);
    }

    /**
     * Removes the last character, if there is one. The delete first fires afterTextChanged, which
     * refills inputScoreText with the stored or full score once the field is empty. The line below
     * then blanks the display, so it ends up empty.
     */
    @Override
    public void deleteLastInput() {
        int length = hideScoreInput.length();
        if (length - 1 >= 0) {
            hideScoreInput.getText().delete(length - 1, length);
            if (length - 1 == 0) {
                inputScoreText.setText("");
            }
        }
    }

    /**
     * Walks the view tree recursively. Every view except the EditText, the keyboard and the image
     * canvas gets a touch listener that hides the keyboard in mode 3. The listener returns false,
     * so the touch still reaches the view's normal handling. Only views that exist at call time
     * are covered.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText) && !(view instanceof MyKeyboardView) && ! (view instanceof PinchZoomCanvasView)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (markMode == 3) {
                        hideKeyboard();
                    }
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
     * Ties the key panel to the hidden field's focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            showKeyboard();
        } else {
            hideKeyboard();
        }
    }

    /**
     * Shows the key panel, focuses the field and shrinks the image to 400 dp to make room.
     * hideKeyboard reverses all three and restores 480 dp.
     */
    private void showKeyboard() {
        hideKeyLayout.setVisibility(View.VISIBLE);
        hideScoreInput.requestFocus();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = Utils.dip2px(YueJuanMarkActivity.this, 400.0F);
        imageView.setLayoutParams(params);
    }

    private void hideKeyboard() {
        hideKeyLayout.setVisibility(View.GONE);
        hideScoreInput.clearFocus();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = Utils.dip2px(YueJuanMarkActivity.this, 480.0F);
        imageView.setLayoutParams(params);
    }

    /**
     * Prepares mode 3. The labels, the displayed score and the field are prefilled with the
     * student's stored score, or with the full score when none exists.
     */
    private void setupScoreInput() {
        inputNumText.setText(currentQuestion.getName() + "、得分");
        hideInputNumText.setText(currentQuestion.getName() + "、得分");
        if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
            inputScoreText.setText(currentQuestion.getScore());
        } else {
            inputScoreText.setText(currentQuestion.getStudent_score());
        }
        hideScoreInput.setText("");
        if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
            hideScoreInput.setText(currentQuestion.getScore());
        } else {
            hideScoreInput.setText(currentQuestion.getStudent_score());
        }
        // In mode 3 this watcher is the only path from typed text to currentQuestion's
        // student_score.
        hideScoreInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // A lone dot is cleared at once because it has no digits to parse.
                if (text.equals(".") && text.length() == 1) {
                    hideScoreInput.setText("");
                    return;
                }
                // Counts the dots; each pass looks for the next dot after the last one found. For
                // "1.2." dotCount reaches 2.
                int dotIndex = -1, dotCount = 0;
                for (int y = 0; y < text.length(); y++) {
                    if (text.indexOf('.', dotIndex + 1) != -1) {
                        dotIndex = text.indexOf(".", dotIndex + 1);
                        dotCount++;
                    }
                }
                // A second dot is rejected by deleting the character just inserted at start.
                if (dotCount >= 2) {
                    int index = hideScoreInput.length() - 1;
                    if (index >= 0) {
                        hideScoreInput.getText().delete(start, start + 1);
                    }
                    return;
                }
                // Caps the value at the full score. With a full score of 15, typing "16" replaces
                // the text with "15" and shows a toast. A trailing dot is stripped before parsing,
                // so "7." reads as 7.
                if(!TextUtils.isEmpty(text)) {
                    float score = Float.parseFloat(text.endsWith(".") ? text.substring(0, text.length() - 1) : text);
                    if(score > Float.parseFloat(currentQuestion.getScore())){
                        hideScoreInput.setText(currentQuestion.getScore());
                        Toast.makeText(YueJuanMarkActivity.this, "不能超过该题总分!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves the stored score unchanged and shows the stored score, or
                // the full score when none exists.
                if (TextUtils.isEmpty(s.toString())) {
                    if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
                        inputScoreText.setText(currentQuestion.getScore());
                    } else {
                        inputScoreText.setText(currentQuestion.getStudent_score());
                    }
                } else {
                    if (s.toString().equals(".") && s.toString().length() == 1) {
                        return;
                    }
                    float score = Float.parseFloat(s.toString().endsWith(".") ? s.toString().substring(0, s.toString().length() - 1) : s.toString());
                    // Above the full score, the full score is stored on the question instead.
                    if (score > Float.parseFloat(currentQuestion.getScore())) {
                        currentQuestion.setStudent_score(currentQuestion.getScore());
                        inputScoreText.setText(currentQuestion.getScore());
                        refreshScoreText();
                        return;
                    }
                    // Normalises the stored text: "7." stores "7", "07" goes through parseInt and
                    // stores "7", and "7.5" is stored as typed.
                    if (s.toString().endsWith(".")) {
                        inputScoreText.setText(s.toString().substring(0, s.toString().length() - 1));
                        currentQuestion.setStudent_score(s.toString().substring(0, s.toString().length() - 1));
                    } else if (!s.toString().contains(".")) {
                        int intScore = Integer.parseInt(s.toString());
                        inputScoreText.setText(String.valueOf(intScore));
                        currentQuestion.setStudent_score(String.valueOf(intScore));
                    } else {
                        inputScoreText.setText(s.toString());
                        currentQuestion.setStudent_score(s.toString());
                    }
                    refreshScoreText();
                }
            }
        });
    }

    /**
     * Renders the "got / full" line as coloured HTML. formatScore drops a trailing ".0", so a full
     * score of "10.0" with a student score of "7.5" shows 7.5 and 10. Without a stored score, the
     * got part shows "-" for chooseType 1 and the full score otherwise. For chooseType 1 it also
     * shows how many items must be scored.
     */
    private void refreshScoreText() {
        String fullScore;
        String gotScore;
        if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
            gotScore = chooseType == 1 ? "-" : formatScore(currentQuestion.getScore());
            fullScore = "<font color='#9B9B9B'>" + " / 满分" + "</font>" + " " + "<font color='#4A4A4A'>" + formatScore(currentQuestion.getScore()) + "</font>" + " " + "<font color='#9B9B9B'>" + "分" + "</font>";
            gotScore = "<font color='#9B9B9B'>" + "得分" + "</font>" + " " + "<font color='#4A4A4A'>" + gotScore + "</font>" + " " + "<font color='#9B9B9B'>" + "分" + "</font>";
            scoreText.setText(Html.fromHtml(gotScore + fullScore));
        } else {
            fullScore = "<font color='#9B9B9B'>" + " / 满分" + "</font>" + " " + "<font color='#4A4A4A'>" + formatScore(currentQuestion.getScore()) + "</font>" + " " + "<font color='#9B9B9B'>" + "分" + "</font>";
            gotScore = "<font color='#9B9B9B'>" + "得分" + "</font>" + " " + "<font color='#4A4A4A'>" + formatScore(currentQuestion.getStudent_score()) + "</font>" + " " + "<font color='#9B9B9B'>" + "分" + "</font>";
            scoreText.setText(Html.fromHtml(gotScore + fullScore));
        }
        if (chooseType == 1) {
            selectNumberText.setText("选择" + optionalNumber + "题打分");
            selectNumberText.setVisibility(View.VISIBLE);
        } else {
            selectNumberText.setVisibility(View.GONE);
        }
    }

    /**
     * Strips a trailing ".0", so "8.0" becomes "8". "8.5" and empty or null input come back
     * unchanged.
     */
    private String formatScore(String score) {
        if (TextUtils.isEmpty(score)) {
            return score;
        }
        if (score.endsWith(".0")) {
            return score.substring(0, score.length() - 2);
        }
        return score;
    }

    /**
     * Sets each child's mode and selection by comparing strings. "0" gives mode 2, a score equal
     * to the child's full score gives mode 1, and anything else gives mode 3, so "5.0" against a
     * full score of "5" gives mode 3. For chooseType 1 an unscored child is unselected with mode
     * 0. Otherwise every child is selected, and an unscored child counts as full marks (mode 1).
     * With no children and chooseType other than 1, nothing changes.
     */
    private void resetChildModes() {
        if (chooseType == 1 || currentQuestion.getChild().size() == 0) {
            if (chooseType == 1) {
                for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                    if (TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        currentQuestion.getChild().get(i).setSelected(false);
                        currentQuestion.getChild().get(i).setMode(0);
                    } else {
                        currentQuestion.getChild().get(i).setSelected(true);
                        if (currentQuestion.getChild().get(i).getStudent_score().equals("0")) {
                            currentQuestion.getChild().get(i).setMode(2);
                        } else if (currentQuestion.getChild().get(i).getStudent_score().equals(currentQuestion.getChild().get(i).getScore())) {
                            currentQuestion.getChild().get(i).setMode(1);
                        } else {
                            currentQuestion.getChild().get(i).setMode(3);
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                currentQuestion.getChild().get(i).setSelected(true);
                if (TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                    currentQuestion.getChild().get(i).setMode(1);
                } else {
                    if (currentQuestion.getChild().get(i).getStudent_score().equals("0")) {
                        currentQuestion.getChild().get(i).setMode(2);
                    } else if (currentQuestion.getChild().get(i).getStudent_score().equals(currentQuestion.getChild().get(i).getScore())) {
                        currentQuestion.getChild().get(i).setMode(1);
                    } else {
                        currentQuestion.getChild().get(i).setMode(3);
                    }
                }
            }
        }
    }

    /**
     * Fetches the image for the student and question chosen by the last task response. Its onAfter
     * hides the loading indicator that loadMarkTask left showing.
     */
    private void loadStudentAnswer() {
        HttpRequests.createSchoolTokenRequest(YueJuanMarkActivity.this, "marking_new/student_answer")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", studentId)
                .addParams("id", String.valueOf(questionId))
                .addParams("question_type", String.valueOf(questionType))
                .build()
                .execute(new BaseHttpCallback<BaseModel<StuAnswerImgModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StuAnswerImgModel> t) {
                        handleAnswerResponse(t);
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret msg) {
                        SnackbarUtils.showLongSnackbar(answerList, msg.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret msg) {
                        SnackbarUtils.showLongSnackbar(answerList, msg.getMsg());
                    }

                    public void handleAnswerResponse(BaseModel<StuAnswerImgModel> response) {
                        // An existing annotated image (postil_pic) wins over the raw answer image.
                        // Both fields start from the same URL until a new annotation comes back.
                        if (TextUtils.isEmpty(response.getData().getPostil_pic())) {
                            currentImageUrl = response.getData().getSubject_answer_pic();
                            answerImageUrl = response.getData().getSubject_answer_pic();
                        } else {
                            currentImageUrl = response.getData().getPostil_pic();
                            answerImageUrl = response.getData().getPostil_pic();
                        }
                        showAnswerImage();
                    }
                });
    }

    /**
     * Builds the grid. For a full score of 3 the list is 3, 2, 1, 0, then 0.5, and the first entry
     * is the maximum. With a stored score, the matching entries are flagged as had and checked:
     * "2.5" checks 2 and 0.5, "0.5" checks only 0.5 because 0 is skipped, and "3" checks only 3.
     */
    private void setupTwelveScores() {
        if (twelveScores == null) {
            twelveScores = new ArrayList();
        }
        if (twelveScores.size() != 0) {
            twelveScores.clear(); //防止数据重复
        }
        // Without a full score the grid stays empty.
        if (TextUtils.isEmpty(currentQuestion.getScore())) {
            return;
        }
        // Only the first item, the maximum, is flagged isMax. It starts checked unless a score exists.
        for (int i = Integer.parseInt(currentQuestion.getScore()); i >= 0; i--) {
            if (i == Integer.parseInt(currentQuestion.getScore())) {
                twelveScores.add(new TwelveModel(i + "", TextUtils.isEmpty(currentQuestion.getStudent_score()), false, true, false));
            } else {
                twelveScores.add(new TwelveModel(i + "", false, false, false, false));
            }
        }
        twelveScores.add(new TwelveModel("0.5", false, true, false, false));
        if (!TextUtils.isEmpty(currentQuestion.getStudent_score())) {
            // The loop stops before the last entry, so the 0.5 option is only set by the ".5"
            // branch and is never matched as an integer.
            for (int i = 0; i < twelveScores.size() - 1; i++) {
                if (!currentQuestion.getStudent_score().contains(".5")) {
                    if (twelveScores.get(i).getScore().equals(currentQuestion.getStudent_score())) {
                        twelveScores.get(i).setHaved(true);
                        twelveScores.get(i).setCheck(true);
                    }
                } else {
                    twelveScores.get(twelveScores.size() - 1).setHaved(true);
                    twelveScores.get(twelveScores.size() - 1).setCheck(true);
                    if (twelveScores.get(i).getScore().equals(currentQuestion.getStudent_score().substring(0, currentQuestion.getStudent_score().indexOf("."))) && !twelveScores.get(i).getScore().equals("0")) {
                        twelveScores.get(i).setHaved(true);
                        twelveScores.get(i).setCheck(true);
                    }
                }
            }
        }
    }

    /**
     * Creates the grid adapter once, in a 7-column grid. Later questions only notify it, after
     * setupTwelveScores has refilled the shared list.
     */
    private void setupTwelveAdapter() {
        if (twelveAdapter != null) {
            twelveAdapter.notifyDataSetChanged();
        } else {
            twelveAdapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int position) {
                    return com.elretra.manager.teachermodule.ResourceIds.LayoutRes2.item_twelve_layout;
                }

                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView scoreText = (TextView) holder.getView(com.elretra.manager.teachermodule.ResourceIds.IdRes2.tvScore);

                    // For checked entries, the full score is drawn with the right circle, 0 with
                    // the red circle and others with the half circle. Unchecked entries are grey.
                    if (twelveScores.get(position).isCheck()) {
                        if (twelveScores.get(position).getScore().equals(currentQuestion.getScore())) {
                            scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_right);
                        } else if (twelveScores.get(position).getScore().equals("0")) {
                            scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_red);
                        } else {
                            scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_half);
                        }
                        scoreText.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_not_select);
                        scoreText.setTextColor(Color.parseColor("#9B9B9B"));
                    }

                    // Mutex entries are labelled with a "+" prefix.
                    if (twelveScores.get(position).isMutex()) {
                        scoreText.setText("+" + twelveScores.get(position).getScore());
                    } else {
                        scoreText.setText(twelveScores.get(position).getScore());
                    }

                    // While in the initial state, these flags override the check-based colours
                    // above. Without a stored score only the maximum is highlighted; otherwise the
                    // entries flagged as had are highlighted.
                    if (isInitialState) {
                        if (TextUtils.isEmpty(currentQuestion.getStudent_score())) {
                            if (twelveScores.get(position).isMax()) {
                                scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_right);
                                scoreText.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_not_select);
                                scoreText.setTextColor(Color.parseColor("#9B9B9B"));
                            }
                        } else {
                            if (twelveScores.get(position).isHaved()) {
                                if (twelveScores.get(position).getScore().equals(currentQuestion.getScore())) {
                                    scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_right);
                                } else if (twelveScores.get(position).getScore().equals("0")) {
                                    scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_red);
                                } else {
                                    scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_half);
                                }
                                scoreText.setTextColor(Color.parseColor("#FFFFFF"));
                            } else {
                                scoreText.setBackgroundResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes.circle_not_select);
                                scoreText.setTextColor(Color.parseColor("#9B9B9B"));
                            }
                        }
                    }
                }

                @Override
                public int getItemCount() {
                    return twelveScores.size();
                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(YueJuanMarkActivity.this, 7);
            layoutManager.setAutoMeasureEnabled(true);
            answerList.setLayoutManager(layoutManager);
            answerList.setAdapter(twelveAdapter);
            twelveAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Selection rules: the maximum and 0 each clear everything and end up checked
                    // alone. A mutex entry toggles and clears the maximum and 0. Any other integer
                    // clears all non-mutex entries and becomes checked, keeping a checked mutex
                    // entry. So integer choices are single-select, and a mutex entry acts as an
                    // add-on.
                    isInitialState = false;
                    if (twelveScores.get(position).isMax()) {
                        for (int i = 0; i < twelveScores.size(); i++) {
                            twelveScores.get(i).setCheck(false);
                        }
                        twelveScores.get(position).setCheck(!twelveScores.get(position).isCheck());
                    } else {
                        if (twelveScores.get(position).isMutex()) {
                            twelveScores.get(position).setCheck(!twelveScores.get(position).isCheck());
                            for (int i = 0; i < twelveScores.size(); i++) {
                                if (twelveScores.get(i).isMax()) {
                                    twelveScores.get(i).setCheck(false);
                                }
                                if (twelveScores.get(i).getScore().equals("0")) {
                                    twelveScores.get(i).setCheck(false);
                                }
                            }
                        } else {
                            if (twelveScores.get(position).getScore().equals("0")) {
                                for (int i = 0; i < twelveScores.size(); i++) {
                                    twelveScores.get(i).setCheck(false);
                                }
                                twelveScores.get(position).setCheck(!twelveScores.get(position).isCheck());
                            } else {
                                for (int i = 0; i < twelveScores.size(); i++) {
                                    if (twelveScores.get(i).isMutex()) {
                                        // Writes back the entry's own value, so a mutex entry
                                        // stays as it was.
                                        twelveScores.get(i).setCheck(twelveScores.get(i).isCheck());
                                    } else {
                                        twelveScores.get(i).setCheck(false);
                                    }
                                }
                                twelveScores.get(position).setCheck(!twelveScores.get(position).isCheck());
                            }
                        }
                    }
                    twelveAdapter.notifyDataSetChanged();
                    // The question's score becomes the checked sum as a float string, for example
                    // "2.5".
                    currentQuestion.setStudent_score(calcTotalScore());
                    refreshScoreText();
                }
            });
        }
    }

    /**
     * Accepts only request 112 with result code 2, and data must then carry a "path" extra. The
     * annotated file becomes currentImageUrl and the only pending upload. It is marked from 0, so
     * uploadAttachments registers it and allUploaded waits for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112 && resultCode == 2) {
            if (!uploadFiles.isEmpty()) {
                uploadFiles.clear();
            }
            currentImageUrl = data.getStringExtra("path");
            QiNiuFileModel model = new QiNiuFileModel();
            model.setOriginalPath(answerImageUrl);
            model.setPath(currentImageUrl.substring(8, currentImageUrl.length()));
            model.setUrl(TeacherUtils.buildFileUrl(this, com.elretra.manager.teachermodule.utils.TeacherUtils.TYPE.IMG));
            model.setFrom(0);
            model.setType(com.elretra.manager.teachermodule.utils.TeacherUtils.TYPE.IMG);
            model.setFileHZ("jpg");
            model.setIsuploaded(false);
            model.setSuccessed(false);
            uploadFiles.add(model);
            showAnswerImage();
        }
    }

    /**
     * Works out the scale type from the resolved URL, then shows the default picture when
     * currentImageUrl is empty.
     */
    private void showAnswerImage() {
        String url = Utils.getImageUrl(YueJuanMarkActivity.this, currentImageUrl);
        imageView.setScaleType(ImageUtils.getScaleType(imageView, url));
        if (TextUtils.isEmpty(currentImageUrl)) {
            imageView.setImageResource(com.elretra.manager.teachermodule.ResourceIds.DrawableRes2.defaultpic_bg);
        } else {
            imageView.setImageUri(url);
        }
    }

    /**
     * Drops per-question state before navigating. A null pagerAdapter forces a new pager, the next
     * showQuestion replaces the null currentQuestion, and pending uploads are discarded.
     */
    private void resetState() {
        pagerAdapter = null;
        currentQuestion = null;
        isInitialState = true;
        if (!uploadFiles.isEmpty()) {
            uploadFiles.clear();
        }
    }

    /**
     * With a pending annotated image, the score checks run before anything is uploaded, so a
     * refused submit uploads nothing. The file then goes up through TeacherUtils.uploadFiles, each
     * uploaded file is registered, and commitMark runs. Without one, commitMark runs directly and
     * does its own checks.
     */
    private void submitMark() {
        if (!uploadFiles.isEmpty()) {
            if (markMode == 2 && TextUtils.isEmpty(getScoreParam())) {
                showToast("请选择分数再提交");
                return;
            }
            if (chooseType == 1 && !isSelectionComplete()) {
                ConfirmDialog.with(YueJuanMarkActivity.this).setMessage("请选择" + optionalNumber + "题打分").setPositiveButton("确定", null).create().show();
                return;
            }
            com.elretra.manager.teachermodule.utils.TeacherUtils.uploadFiles(uploadFiles, "", new com.elretra.manager.teachermodule.utils.TeacherUtils.UploadCallback() {
                @Override
                public void onUploadFinished(List<QiNiuFileModel> files) {
                    if (com.elretra.manager.teachermodule.utils.TeacherUtils.isAllUploaded(files)) {
                        uploadAttachments(uploadFiles);
                    } else {
                        hideLoading();
                        showToast("上传图片失败，请重试");
                    }
                }
            });
        } else {
            commitMark();
        }
    }

    /**
     * Registers each file marked from 0 with attachment/add, one request per file. Each success
     * marks its file as connected, and the success that finds allUploaded true calls commitMark. A
     * failure leaves its file unconnected, so commitMark is not reached.
     */
    private void uploadAttachments(final List<QiNiuFileModel> files) {
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getFrom() == 0) {
                final int position = i;
                HttpRequests.createSchoolRequest(YueJuanMarkActivity.this, "attachment/add")
                        .with(this)
                        .addHeader("k12av", "1.1")
                        .addParams("attachment", files.get(i).getUrl())
                        .addParams("filename", files.get(i).getPath())
                        .addParams("filekind", com.elretra.manager.teachermodule.utils.TeacherUtils.getFileKind(files.get(i).getType()))
                        .addParams("filesize", com.elretra.manager.teachermodule.utils.TeacherUtils.getFileSize(files.get(i)))
                        .addParams("filetype", files.get(i).getFileHZ())
                        .addParams("hash", getUploadHash())
                        .addParams("modules_type", String.valueOf(21))
                        .build()
                        .execute(new BaseHttpCallback<ws_ret>() {
                            @Override
                            public void onSuccess(ws_ret t) {
                                handleUploadResponse(t);
                            }

                            @Override
                            public void onFail(ws_ret msg) {
                                files.get(position).setHasConnected(false);
                                showToast(msg.getMsg());
                                hideLoading();
                            }

                            public void handleUploadResponse(ws_ret response) {
                                files.get(position).setHasConnected(true);
                                if (allUploaded(files)) {
                                    commitMark();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Sends the score. postil_pic is the uploaded annotation URL, or the original image URL when
     * nothing was annotated. For chooseType 1 the selection must be complete first; chooseType 1
     * and 2 both send the optional scores as JSON.
     */
    private void commitMark() {
        String path = !uploadFiles.isEmpty() ? uploadFiles.get(0).getUrl() : answerImageUrl;
        if (markMode == 2 && TextUtils.isEmpty(getScoreParam())) {
            showToast("请选择分数再提交");
            return;
        }
        String selectScore = "";
        if (chooseType == 1) {
            if (!isSelectionComplete()) {
                ConfirmDialog.with(YueJuanMarkActivity.this).setMessage("请选择" + optionalNumber + "题打分").setPositiveButton("确定", null).create().show();
                return;
            }
            // Built before the request reads getScoreParam, which fills blank child scores in
            // place. buildChildScores lists only scored children for chooseType 1, so this order
            // keeps unscored ones out of the JSON.
            selectScore = buildOptionalScoreJson();
        } else if (chooseType == 2) {
            selectScore = buildOptionalScoreJson();
        }
        //optional_score,当 ischoose = 1,2 的时候就代表是选做,要把选做分数传上来
        Logger.logMessage("select_score " + selectScore);
        HttpRequests.createSchoolRequest(YueJuanMarkActivity.this, "marking_new/marking_answer")
                .addHeader("k12av", "1.1")
                .addParams("exam_paper_id", String.valueOf(examPaperId))
                .addParams("student_id", studentId)
                .addParams("id", String.valueOf(questionId))
                .addParams("score", getScoreParam()) //逗号间隔
                .addParams("postil_pic", path)
                .addParams("optional_score", selectScore)
                .addParams("question_type", String.valueOf(questionType))
                .build()
                .execute(new BaseHttpCallback<BaseModel<YueJuanCommmitModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YueJuanCommmitModel> t) {
                        handleCommitResponse(t);
                    }

                    @Override
                    public void onBefore() {
                        showLoading();
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret msg) {
                        SnackbarUtils.showLongSnackbar(answerList, msg.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret msg) {
                        SnackbarUtils.showLongSnackbar(answerList, msg.getMsg());
                    }

                    public void handleCommitResponse(BaseModel<YueJuanCommmitModel> response) {
                        // Without data nothing changes, and pending uploads stay.
                        if (response.getData() == null) {
                            return;
                        }
                        if (!uploadFiles.isEmpty()) {
                            uploadFiles.clear();
                        }
                        // Event 2002 is posted, with no bundle, on every commit response that
                        // carries data.
                        EventBus.getDefault().post(new EventMessage2(2002, null));
                        // For is_completed 0, the next task is loaded for the same student and
                        // question context, with no direction.
                        if (response.getData().getIs_completed() == 0) {
                            markType = "";
                            loadMarkTask();
                        } else if (response.getData().getIs_completed() == 1) {
                            // For is_completed 1, confirming closes this screen; cancelling leaves
                            // it open.
                            ConfirmDialog.with(YueJuanMarkActivity.this).setMessage("您的批阅任务已全部完成！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("取消").create().show();
                        } else if (response.getData().getIs_completed() == 2) {
                            // For is_completed 2, confirming clears the student, question, type
                            // and adapter context, so the next task request starts like a first
                            // load.
                            String text = currentQuestion.getName();
                            ConfirmDialog.with(YueJuanMarkActivity.this).setMessage("\"" + text + "\"已批阅完成，是否批阅下一条任务？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    markType = "";
                                    studentId = "";
                                    pagerAdapter = null;
                                    questionType = 0;
                                    questionId = 0;
                                    chooseType = 0;
                                    loadMarkTask();
                                }
                            }).setNegativeButton("取消").create().show();
                        } else if (response.getData().getIs_completed() == 3) {
                            // For is_completed 3, event 555555 is posted, and confirming closes
                            // this screen and the job list through its static activityInstance.
                            EventBus.getDefault().post(new EventMessage2(555555, null));
                            ConfirmDialog.with(YueJuanMarkActivity.this).setMessage("本场阅卷已结束，点击确定返回首页。").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    YueJuanJobListActivity.activityInstance.finish();
                                }
                            }).create().show();
                        }
                    }
                });
    }

    /**
     * True once every file marked from 0 has connected. Files with any other origin are ignored,
     * and an empty list counts as done.
     */
    private boolean allUploaded(List<QiNiuFileModel> files) {
        synchronized (YueJuanMarkActivity.class) {
            for (int i = 0; i < files.size(); i++) {
                if (!files.get(i).isHasConnected() && files.get(i).getFrom() == 0) {
                    return false;
                }
            }
            return true;
        }
    }

    private String getUploadHash() {
        if (TextUtils.isEmpty(uploadHash)) {
            uploadHash = com.elretra.manager.teachermodule.utils.TeacherUtils.createHash();
        }
        return uploadHash;
    }

    /**
     * Returns a float string. In mode 1 with chooseType 1, it sums selected, scored children.
     * Other mode-1 questions sum stored scores and count an unscored child at full marks: children
     * worth 4 and 6, with "3" stored on the first, give "9.0". Mode 2 sums the checked grid
     * entries, and mode 3 returns "0.0".
     */
    private String calcTotalScore() {
        float score = 0;
        if (markMode == 1) {
            if (chooseType == 1) {
                for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                    if (!currentQuestion.getChild().get(i).isSelected()) {
                        continue;
                    }
                    if (TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        continue;
                    }
                    score += Float.parseFloat(currentQuestion.getChild().get(i).getStudent_score());
                }
            } else {
                for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                    if (!TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        score += Float.parseFloat(currentQuestion.getChild().get(i).getStudent_score());
                    } else {
                        score += Float.parseFloat(currentQuestion.getChild().get(i).getScore());
                    }
                }
            }
        } else if (markMode == 2) {
            for (int i = 0; i < twelveScores.size(); i++) {
                if (twelveScores.get(i).isCheck()) {
                    score += Float.parseFloat(twelveScores.get(i).getScore());
                }
            }
        }
        return String.valueOf(score);
    }

    /**
     * Builds the score parameter. Mode 1 joins child scores with commas in sorted order, for
     * example "3,6", first writing the full score into any blank child as a lasting change on the
     * model. Mode 2 sends the checked sum, such as "2.5". Mode 3 sends the displayed keyboard
     * value.
     */
    private String getScoreParam() {
        StringBuffer buffer = new StringBuffer();
        if (markMode == 1) {
            if (currentQuestion.getChild().isEmpty()) {
                return "";
            }
            for (int i = 0; i < currentQuestion.getChild().size(); i++) {
                if (TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                    currentQuestion.getChild().get(i).setStudent_score(currentQuestion.getChild().get(i).getScore());
                }
                buffer.append(currentQuestion.getChild().get(i).getStudent_score());
                buffer.append(",");
            }
            // Drops the trailing comma; the empty case already returned above.
            if (currentQuestion.getChild().size() != 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        } else if (markMode == 2) {
            float score = 0;
            for (int i = 0; i < twelveScores.size(); i++) {
                if (twelveScores.get(i).isCheck()) {
                    score += Float.parseFloat(twelveScores.get(i).getScore());
                }
            }
            buffer.append(String.valueOf(score));
        } else if (markMode == 3) {
            buffer.append(inputScoreText.getText().toString().trim());
        }
        return buffer.toString();
    }

    /**
     * Collects the ids of selected children, adding an id only when it differs from the one added
     * last. Only consecutive repeats collapse: [6, 6, 7] gives [6, 7], and [6, 7, 6] gives [6, 7,
     * 6]. Because the tracker starts at 0, a child with id 0 is never collected.
     */
    private List<Integer> getSelectedIds() {
        List<Integer> ids = new ArrayList<>();
        if (currentQuestion.getChild().isEmpty()) {
            return ids;
        }
        int id = 0;
        for (int i = 0; i < currentQuestion.getChild().size(); i++) {
            if (currentQuestion.getChild().get(i).isSelected() && id != currentQuestion.getChild().get(i).getId()) {
                id = currentQuestion.getChild().get(i).getId();
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Serialises one SelectJsonModel per selected id, holding that id and its comma-joined child
     * scores, with the shared Gson instance. No selection gives an empty string.
     */
    private String buildOptionalScoreJson() {
        List<Integer> ids = getSelectedIds();
        if (ids.isEmpty()) {
            return "";
        }
        List<SelectJsonModel> models = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            SelectJsonModel jsonModel = new SelectJsonModel();
            jsonModel.setId(ids.get(i));
            jsonModel.setScore(buildChildScores(ids.get(i)));
            models.add(jsonModel);
        }
        return OkHttpTask.getInstance().getmGson().toJson(models);
    }

    /**
     * Joins the scores of every child with this id. chooseType 1 takes only stored scores, while
     * chooseType 2 falls back to the full score; two children worth 2 and 4 with nothing stored
     * give "2,4" for chooseType 2.
     */
    private String buildChildScores(int id) {
        if (currentQuestion.getChild().isEmpty()) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < currentQuestion.getChild().size(); i++) {
            if (id == currentQuestion.getChild().get(i).getId()) {
                if (chooseType == 1) {
                    if (!TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        buffer.append(currentQuestion.getChild().get(i).getStudent_score());
                        buffer.append(",");
                    }
                } else if (chooseType == 2) {
                    if (!TextUtils.isEmpty(currentQuestion.getChild().get(i).getStudent_score())) {
                        buffer.append(currentQuestion.getChild().get(i).getStudent_score());
                        buffer.append(",");
                    } else {
                        buffer.append(currentQuestion.getChild().get(i).getScore());
                        buffer.append(",");
                    }
                }
            }
        }
        if (currentQuestion.getChild().size() != 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * The selection is complete when the distinct selected ids number exactly optionalNumber and
     * every child carrying one of those ids has a stored score. With optionalNumber 2 and ids [6,
     * 7], a single unscored child with id 7 makes it false.
     */
    private boolean isSelectionComplete() {
        List<Integer> ids = getSelectedIds();
        if (ids.isEmpty()) {
            return false;
        }
        if (currentQuestion.getChild().isEmpty()) {
            return false;
        }
        if (ids.size() != optionalNumber) {
            return false;
        }
        if (ids.size() == optionalNumber) {
            for (int i = 0; i < ids.size(); i++) {
                for (int j = 0; j < currentQuestion.getChild().size(); j++) {
                    if (ids.get(i) != currentQuestion.getChild().get(j).getId()) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(currentQuestion.getChild().get(j).getStudent_score())) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Shows the long-press score picker for one child. index is the child's position in
     * currentQuestion's list, and position is its place on its pager page.
     */
    private void showScorePopup(MarkQuestionModel.ListBean.ChildBeanX childBean, int index, int position) {
        int currentIndex = buildPopScores(childBean);
        // Options are laid out five per row. The height is 40 dp per row, plus one extra row and
        // 20 dp.
        int lineNum = popScores.size() % 5 == 0 ? popScores.size() / 5 : (popScores.size() / 5) + 1;
        int popHeight = Utils.dip2px(YueJuanMarkActivity.this, 40 * (lineNum + 1) + 20); //每行40dp，另加20dp
        int screen[] = ScreenUtils.getScreenSize(this);
        int inputLayoutHeight = Utils.dip2px(YueJuanMarkActivity.this, 400.0F);
        int maxHeight = screen[1] - inputLayoutHeight;
        int minHeight = screen[1] / 2;
        // Clamps the height: a value at or below maxHeight becomes maxHeight; otherwise a value at
        // or above minHeight becomes minHeight. Example: on a 2000 px screen where 400 dp is 800
        // px, maxHeight is 1200 and minHeight is 1000. A child worth 5 has 11 options in 3 rows,
        // or 180 dp = 360 px, so the popup is 1200 px tall.
        popHeight = popHeight <= maxHeight ? maxHeight : (popHeight >= minHeight ? minHeight : popHeight);

        popupView = LayoutInflater.from(this).inflate(ResourceIds.LayoutRes2.pop_mark, null);
        scorePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, popHeight, true);
        scorePopup.setFocusable(true);
        scorePopup.setTouchable(true);
        scorePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ResourceIds.ColorRes.white)));
        scorePopup.setAnimationStyle(ResourceIds.StyleIds.popupAnimation);
        // Anchored to the bottom centre of the window that holds commitButton.
        scorePopup.showAtLocation(commitButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        final CircleTextView scoreNumText = (CircleTextView) popupView.findViewById(ResourceIds.IdRes2.ctvNum);
        final RecyclerView popGrid = (RecyclerView) popupView.findViewById(ResourceIds.IdRes2.rlvPopSocre);
        scoreNumText.setText(childBean.getName());
        setCircleColor(currentIndex, scoreNumText);
        setupPopGrid(popGrid, index, position, childBean.getStudent_score(), scoreNumText);
    }

    /**
     * Builds options from 0 to the child's full score in 0.5 steps, with ".0" removed: a full
     * score of 2 gives 0, 0.5, 1, 1.5, 2. It returns the index to preselect: the stored score when
     * it matches an option, otherwise the last option for chooseType other than 1, otherwise 0.
     */
    private int buildPopScores(MarkQuestionModel.ListBean.ChildBeanX childBean) {
        if (popScores == null) {
            popScores = new ArrayList<>();
        } else {
            if (!popScores.isEmpty()) {
                popScores.clear();
            }
        }
        int currentIndex = 0;
        List<ScoreOption> tempScores = new ArrayList<>();
        float childScore = Float.parseFloat(childBean.getScore());
        // Steps of 0.5 are exact in binary floating point, so the loop reaches a whole-number full
        // score without drift.
        for (float score = 0; score <= childScore; score += 0.5) { //每隔0.5
            tempScores.add(new ScoreOption(score + "", false));
        }
        for (int i = 0; i < tempScores.size(); i++) {
            // Float.toString always writes a fraction digit, so whole values end in ".0" and are
            // trimmed to "1", while "1.5" stays.
            if (tempScores.get(i).getScore().contains(".0")) {
                popScores.add(new ScoreOption(tempScores.get(i).getScore().substring(0, tempScores.get(i).getScore().length() - 2), false));
            } else {
                popScores.add(tempScores.get(i));
            }
        }
        if (TextUtils.isEmpty(childBean.getStudent_score())) {
            if (chooseType != 1) { //不是选择题都要选择最后一个分数
                popScores.get(popScores.size() - 1).setSelected(true);
            }
        } else {
            for (int i = 0; i < popScores.size(); i++) {
                if (popScores.get(i).getScore().equals(childBean.getStudent_score())) {
                    popScores.get(i).setSelected(true);
                }
            }
        }
        for (currentIndex = 0; currentIndex < popScores.size(); currentIndex++) {  //循环找到选中的对象的下标
            if (popScores.get(currentIndex).isSelected()) {
                break;
            }
        }
        if (currentIndex >= popScores.size()) { //没有选中项时取第一个
            currentIndex = 0;
        }
        // chooseType 1 gets a "未选" option at index 0. The index of a stored score moves up by one,
        // while an unscored child stays at 0, which now points at that option.
        if (chooseType == 1) { //如果是选择题
            popScores.add(0, new ScoreOption("未选", false)); //加入未选选项
            currentIndex = TextUtils.isEmpty(childBean.getStudent_score()) ? currentIndex : currentIndex + 1; //前面新增加了动作,坐标向后递增
        }
        return currentIndex;
    }

    /**
     * Colours the number circle by the chosen index: grey for the "未选" entry (chooseType 1 only),
     * red for a score of 0, green for the full score and orange for anything between.
     */
    private void setCircleColor(int index, CircleTextView scoreNumText) {
        if (chooseType == 1) {
            if (index == 0) {
                scoreNumText.setBackgroundColor(Color.parseColor("#CCCCCC"));
            } else if (index == 1) {
                scoreNumText.setBackgroundColor(Color.parseColor("#FF3B30"));
            } else if (index == popScores.size() - 1) {
                scoreNumText.setBackgroundColor(Color.parseColor("#11DB67"));
            } else {
                scoreNumText.setBackgroundColor(Color.parseColor("#FF9500"));
            }
        } else {
            if (index == 0) {
                scoreNumText.setBackgroundColor(Color.parseColor("#FF3B30"));
            } else if (index == popScores.size() - 1) {
                scoreNumText.setBackgroundColor(Color.parseColor("#11DB67"));
            } else {
                scoreNumText.setBackgroundColor(Color.parseColor("#FF9500"));
            }
        }
        scoreNumText.invalidate();
    }

    /**
     * Creates a new adapter for each popup in a 5-column grid, matching the row count used for the
     * popup height.
     */
    private void setupPopGrid(final RecyclerView popGrid, final int index, final int position, String studentScore, final CircleTextView scoreNumText) {
        popAdapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int i) {
                return ResourceIds.LayoutRes2.item_mark_pop_layout;
            }

            @Override
            protected void onBindItem(BaseViewHolder holder, int i) {
                TextView scoreText = (TextView) holder.getView(ResourceIds.IdRes2.tvItemPopScore);
                // The "未选" option shows as it is; score options get the "分" suffix.
                scoreText.setText(popScores.get(i).getScore().contains("未选") ? "未选" : popScores.get(i).getScore() + "分");
                if(chooseType == 1) {
                    if (i == 0) {
                        scoreText.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    }
                    if (popScores.get(i).isSelected()) {
                        scoreText.setTextColor(getResources().getColor(ResourceIds.ColorRes.white));

                        if (i == 0) {
                            scoreText.setBackgroundColor(Color.parseColor("#276491"));
                        } else if (i == 1) {
                            scoreText.setBackgroundColor(Color.parseColor("#FF3B30"));
                        } else if (i == popScores.size() - 1) {
                            scoreText.setBackgroundColor(Color.parseColor("#11DB67"));
                        } else {
                            scoreText.setBackgroundColor(Color.parseColor("#FF9500"));
                        }
                    } else {
                        scoreText.setTextColor(getResources().getColor(ResourceIds.ColorRes._BBBBBB));
                        scoreText.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    }
                }else{
                    if (popScores.get(i).isSelected()) {
                        scoreText.setTextColor(getResources().getColor(ResourceIds.ColorRes.white));
                        if (i == 0) {
                            scoreText.setBackgroundColor(Color.parseColor("#FF3B30"));
                        } else if (i == popScores.size() - 1) {
                            scoreText.setBackgroundColor(Color.parseColor("#11DB67"));
                        } else {
                            scoreText.setBackgroundColor(Color.parseColor("#FF9500"));
                        }
                    } else {
                        scoreText.setTextColor(getResources().getColor(ResourceIds.ColorRes._BBBBBB));
                        scoreText.setBackgroundColor(Color.parseColor("#F1F1F1"));
                    }

                }
            }

            @Override
            public int getItemCount() {
                return popScores.size();
            }
        };

        GridLayoutManager layoutManager = new GridLayoutManager(YueJuanMarkActivity.this, 5);
        layoutManager.setAutoMeasureEnabled(true);
        popGrid.setLayoutManager(layoutManager);
        popGrid.setHasFixedSize(true);
        popGrid.setAdapter(popAdapter);
        popAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position2) {
                // applyPopScore writes the child's score and the question total before
                // refreshScoreText reads them. Event 2001 carries the chosen option text and the
                // child's position within its page.
                applyPopScore(index, position2);
                refreshScoreText();
                Bundle bundle = new Bundle();
                bundle.putString("score", popScores.get(position2).getScore());
                bundle.putInt("position", position);
                EventBus.getDefault().post(new EventMessage2(2001, bundle));
                // Moves the highlight to the tapped option and recolours the circle. The popup
                // then closes after 500 ms, so the new highlight shows first.
                clearPopSelection(popScores);
                popScores.get(position2).setSelected(true);
                popAdapter.notifyDataSetChanged();
                setCircleColor(position2, scoreNumText);
                //选完后关闭
                popGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (scorePopup != null) {
                            scorePopup.dismiss();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * index is the child's list index and position is the option index. For chooseType 1, option 0
     * deselects the child and clears its score, and any other option selects it. Other types have
     * no extra option, so position maps straight onto popScores. The question total is recomputed
     * after each change.
     */
    private void applyPopScore(int index, int position) {
        if (chooseType == 1) {
            if (position == 0) { //未选
                currentQuestion.getChild().get(index).setSelected(false);
                currentQuestion.getChild().get(index).setStudent_score("");
                currentQuestion.setStudent_score(calcTotalScore());
            } else {
                currentQuestion.getChild().get(index).setSelected(true);
                currentQuestion.getChild().get(index).setStudent_score(popScores.get(position).getScore());
                currentQuestion.setStudent_score(calcTotalScore());
            }
        } else {
            currentQuestion.getChild().get(index).setStudent_score(popScores.get(position).getScore());
            currentQuestion.setStudent_score(calcTotalScore());
        }
    }

    private void clearPopSelection(List<ScoreOption> popScores) {
        if (popScores.isEmpty()) {
            return;
        }
        for (int i = 0; i < popScores.size(); i++) {
            popScores.get(i).setSelected(false);
        }
    }

    /**
     * One popup option: the score text to display and whether it is highlighted.
     */
    class ScoreOption {
        private String score;
        private boolean selected;

        public ScoreOption(String score, boolean selected) {
            this.score = score;
            this.selected = selected;
        }

        public String getScore() {
            return score;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Pages the sub-items, pageSize per page, with a page count fixed at construction. An
     * offscreen limit equal to the page count keeps every page's fragment alive. It also receives
     * the fragments' clicks and long clicks.
     */
    private class QuestionPagerAdapter extends BasePagerAdapter implements YueJuanVPFragment.ItemClickListener, YueJuanVPFragment.ItemLongClickListener {

        private int pageCount;

        public QuestionPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
            viewPager.setOffscreenPageLimit(pageCount);
        }

        @Override
        public Fragment createFragment(int position) {
            return YueJuanVPFragment.newInstance();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each fragment gets a subList view of the children: page p covers [8p, 8p + 8), and
            // the last page runs to the end, so with 17 children page 2 gets [16, 17). Being
            // views, these lists show edits made through currentQuestion.
            YueJuanVPFragment fragment = (YueJuanVPFragment) super.instantiateItem(container, position);
            if (pageCount - 1 == position) {
                fragment.setData(currentQuestion.getChild().subList(pageSize * position, currentQuestion.getChild().size()), position, chooseType, optionalNumber);
            } else {
                fragment.setData(currentQuestion.getChild().subList(pageSize * position, pageSize * position + pageSize), position, chooseType, optionalNumber);
            }
            fragment.setItemClickListener((YueJuanVPFragment.ItemClickListener) this);
            fragment.setItemLongClickListener((YueJuanVPFragment.ItemLongClickListener) this);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new question's
            // children replace the old ones.
            return POSITION_NONE;
        }

        /**
         * index is the position within the page and position is the page, so the child is at index
         * + position * pageSize. Result 3 only records the mode; result 2 stores 0, and any other
         * result stores the full score. Optional questions mark the child selected and others
         * unselected, then the total is recomputed.
         */
        @Override
        public void onClick(int index, int position, int result) {
            currentQuestion.getChild().get(index + position * pageSize).setMode(result);
            if (result == 3) {
                return;
            }
            if (result == 2) {
                currentQuestion.getChild().get(index + position * pageSize).setStudent_score("0");
            } else {
                currentQuestion.getChild().get(index + position * pageSize).setStudent_score(currentQuestion.getChild().get(index + position * pageSize).getScore());
            }
            if (chooseType == 1 || chooseType == 2) {
                currentQuestion.getChild().get(index + position * pageSize).setSelected(true);
            } else {
                currentQuestion.getChild().get(index + position * pageSize).setSelected(false);
            }
            currentQuestion.setStudent_score(calcTotalScore());
            refreshScoreText();
        }

        /**
         * Passes both the absolute list index and the page-local index to the popup.
         */
        @Override
        public void onItemLongClick(int index, int position, int par) {
            showScorePopup(currentQuestion.getChild().get(position * pageSize + index), position * pageSize + index, index);
        }
    }

    /**
     * Back first closes the score popup, then the key panel, and only then leaves the screen. The
     * top-bar back icon goes through the same path.
     */
    @Override
    public void onBackPressed() {
        if (scorePopup != null && scorePopup.isShowing()) {
            scorePopup.dismiss();
        } else if (hideKeyLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
