/*
 * Shows a practice exercise's analysis inside a WebView that loads a bundled HTML page, with
 * native buttons around it for charts, wrong answers and micro-lessons. Data moves in a chain:
 * loadStatistics fetches per-question statistics, handleStatistics flattens them into uuidList and
 * selectedChildren, loadQuestionDetails fetches details for those uuids into detailsMap, and
 * fillWebView passes both as JSON into the page's fill function. fillWebView is also called from
 * onPageFinished, so the page is filled by whichever of page load and data load finishes last. The
 * page calls back through the AndroidWebView bridge to open the lesson dialogs. EventBus messages
 * change the class filter and restart the chain.
 */
package com.elretra.manager.teachermodule.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.User;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.parentmodule.activity.WebViewActivity;
import com.elretra.manager.teachermodule.activity.WeiKePlayActivity;
import com.elretra.manager.teachermodule.activity.WeiKePlayLocalActivity;
import com.elretra.manager.teachermodule.activity.WrongWebViewActivity;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.DaoxueDetailDetailsModel;
import com.elretra.manager.teachermodule.response.LianxiDetailNetModel;
import com.elretra.manager.teachermodule.response.ObjectListModel;
import com.elretra.manager.teachermodule.response.WeiKeListModel;
import com.elretra.manager.teachermodule.response.WeiKeiDetailResponseModel;
import com.elretra.manager.teachermodule.widget.SelectSubjectDialog;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own buttons and as the JavaScript bridge object for the page.
 * It is registered on EventBus in afterView and unregistered in onDestroyView.
 */
public class LianxiFenxiFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View references assigned in bindView; they are null until that has run.
     */
    WebView webView;
    IconTextView filterIcon;
    TextView checkButton;
    TextView titleView;
    TextView addWeikeButton;
    TextView errorStudentButton;
    TextView analysisButton;
    RelativeLayout filterLayout;
    RelativeLayout checkLayout;
    RelativeLayout wrongLayout;
    TextView lookButton;
    TextView chartTitleView;
    LinearLayout buttonLayout;

    private ConfirmDialog confirmDialog;
    private Dialog weikeDialog;
    /**
     * Last statistics response; handleDetails serializes its question list for the page.
     */
    private LianxiDetailNetModel detailModel;

    /**
     * Comma-separated uuids of every question and every child question, rebuilt on each statistics
     * load and sent as the "uuids" parameter of the details request.
     */
    private String uuidList = "";
    private String detailsJson;
    private String questionListJson;
    /**
     * Maps a question uuid to its detail entity. Entries are only added with put, so a uuid seen
     * again replaces its earlier entry. The map is also handed to SelectSubjectDialog.
     */
    private Map<String, DaoxueDetailDetailsModel.ListEntity> detailsMap = new HashMap<>();
    List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> childItems = new ArrayList<>();
    /**
     * Flat list of leaf questions: the children of each question that has children, or one
     * synthesized child for each childless question. It is rebuilt on every statistics load and
     * shared with SelectSubjectDialog.
     */
    private List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> selectedChildren = new ArrayList<>();

    private String exerciseId;
    private String gradeId;
    private String classGroupId;
    private String classId;
    private String courseId;
    private String groupId;
    /**
     * Uuid of the lesson picked in the lesson dialog. The play and delete handlers read this
     * shared field, so it must be set before they run.
     */
    private String selectedWeikeId;
    private ObjectListModel objectModel;

    /**
     * -1 means the value is unknown; fillWebView does nothing while it is still -1. A value of 0
     * hides the analysis and add-lesson buttons.
     */
    private int haveStem = -1;
    private int exerciseType = 0;
    private int exerciseStatus;
    /**
     * When 1, the chart title shows score rate instead of accuracy; the value is also sent to the
     * chart and wrong-answer screens.
     */
    private int scoreType = -1;
    private int answerShow = -1;
    /**
     * Toggle states passed to the page's JS functions; onClick only ever sets them to 0 or 1.
     */
    private int analysisExpanded = 0;
    private int errorStudentExpanded = 0;
    /**
     * Set to 1 in fillWebView when answers may be shown; once set, it stays 1 for the life of this
     * fragment.
     */
    private int answerVisible = 0;

    private final String wrongUrl = "file:///android_asset/top_error.html";
    private final String practiceUrl = "file:///android_asset/PracticeDetails.html";


    /*loadweike*/
    private List<WeiKeListModel.ListBean> weikeList = new ArrayList<>();

    /**
     * Packs the arguments under the keys that afterView reads back. The exercise type is stored
     * under the key "type".
     */
    public static LianxiFenxiFragment newInstance(String exedrciseId, String gradeId, String classId, String
            classGroupId, String courseId, String groupId, int status, int haveStem, int score_type, int answerShow,
                                                  int exerciseType) {
        Bundle bundle = new Bundle();
        bundle.putString("exercise_id", exedrciseId);
        bundle.putString("group_id", groupId);
        bundle.putString("grade_id", gradeId);
        bundle.putString("class_id", classId);
        bundle.putString("class_group_id", classGroupId);
        bundle.putString("course_id", courseId);
        bundle.putInt("status", status);
        bundle.putInt("have_stem", haveStem);
        bundle.putInt("score_type", score_type);
        bundle.putInt("answer_show", answerShow);
        bundle.putInt("type", exerciseType);
        LianxiFenxiFragment fragment = new LianxiFenxiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Builds the chart URL with at most one scope parameter, chosen in the order
        // class_group_id, class_id, grade_id. For example, if classGroupId is "" and classId is
        // "7", the URL ends in "&class_id=7&is_score=" followed by the value of scoreType.
        if (v.getId() == R.id.tv_check) {
            String url = Utils.getBaseUrl() + "app/exercise/App_exercise_linechar/detail?exercise_id=" + exerciseId;
            if (!TextUtils.isEmpty(classGroupId)) {
                url = url + "&class_group_id=" + classGroupId;
            } else if (!TextUtils.isEmpty(classId)) {
                url = url + "&class_id=" + classId;
            } else if (!TextUtils.isEmpty(gradeId)) {
                url = url + "&grade_id=" + gradeId;
            }
            url = url + "&is_score=" + scoreType;
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", url);
            launchIntent(intent);
        } else if (v.getId() == R.id.tv_add_wike) {
            // Opens the same dialog as the page's addWeike bridge call, using the current leaf
            // list and details map.
            SelectSubjectDialog.newInstance(selectedChildren, detailsMap, courseId, groupId, gradeId, classId, exerciseId).show
                    (getFragmentManager(), "");
        } else if (v.getId() == R.id.tv_error_student) {
            // Flips between 0 and 1 and relabels the button. For example, starting from 0 it
            // becomes 1 and the page receives paraseErrorStudent(1).
            if (errorStudentExpanded == 1) {
                errorStudentExpanded = 0;
                errorStudentButton.setText("展开错误学生");
            } else if (errorStudentExpanded == 0) {
                errorStudentExpanded = 1;
                errorStudentButton.setText("收起错误学生");
            }
            // The function name must match the one defined in the bundled page exactly.
            webView.loadUrl("javascript:paraseErrorStudent(" + errorStudentExpanded + ")");
        } else if (v.getId() == R.id.tv_jiexie) {
            // Same toggle pattern as the error-student button, but it drives the page's parseAll
            // function.
            if (analysisExpanded == 1) {
                analysisExpanded = 0;
                analysisButton.setText("展开分析");
            } else if (analysisExpanded == 0) {
                analysisExpanded = 1;
                analysisButton.setText("收起分析");
            }
            webView.loadUrl("javascript:parseAll(" + analysisExpanded + ")");
        } else if (v.getId() == R.id.rl_cuowu) {
            // Passes the current filters and score type to the wrong-answer screen. Unlike the
            // chart button, this uses startActivity directly.
            Intent mIntent = new Intent(getActivity(), WrongWebViewActivity.class);
            mIntent.putExtra("class_id", classId);
            mIntent.putExtra("grade_id", gradeId);
            mIntent.putExtra("class_group_id", classGroupId);
            mIntent.putExtra("exercise_id", exerciseId);
            mIntent.putExtra("score_type", scoreType);
            startActivity(mIntent);
        }
    }


    @Override
    public int viewById() {
        return R.layout.fragment_lianxi_fenxi_layout;
    }

    @Override
    public void bindView(View views) {
        webView = (WebView) $(views, R.id.web_view);

        filterIcon = (IconTextView) $(views, R.id.itv_filter_all);
        checkButton = (TextView) $(views, R.id.tv_check);
        titleView = (TextView) $(views, R.id.lianxi_title);
        addWeikeButton = (TextView) $(views, R.id.tv_add_wike);
        errorStudentButton = (TextView) $(views, R.id.tv_error_student);
        analysisButton = (TextView) $(views, R.id.tv_jiexie);
        filterLayout = (RelativeLayout) $(views, R.id.rl_filter);
        checkLayout = (RelativeLayout) $(views, R.id.rl_check);
        wrongLayout = (RelativeLayout) $(views, R.id.rl_cuowu);
        lookButton = (TextView) $(views, R.id.tv_look);
        chartTitleView = (TextView) $(views, R.id.right_state);
        buttonLayout = (LinearLayout) $(views, R.id.ll_fenxi_btn_layout);

        // Only these five views get this fragment as their click listener. onClick branches on
        // view id, so a new button needs both a listener here and a branch there.
        checkButton.setOnClickListener(this);
        addWeikeButton.setOnClickListener(this);
        errorStudentButton.setOnClickListener(this);
        analysisButton.setOnClickListener(this);
        wrongLayout.setOnClickListener(this);
    }

    @Override
    public void afterView() {
        // Each register needs the matching unregister in onDestroyView; otherwise EventBus keeps a
        // reference to this fragment.
        EventBus.getDefault().register(this);
        classGroupId = getArguments().getString("class_group_id");
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        gradeId = getArguments().getString("grade_id");
        courseId = getArguments().getString("course_id");
        groupId = getArguments().getString("group_id");
        exerciseStatus = getArguments().getInt("status");
        exerciseType = getArguments().getInt("type");
        haveStem = getArguments().getInt("have_stem");
        scoreType = getArguments().getInt("score_type");
        answerShow = getArguments().getInt("answer_show");
        // group 105: clear the class filters so statistics are loaded by grade
        if (groupId.equals("105")) {
            classId = null;
            classGroupId = null;
        }
        // Both the page load and the statistics load are asynchronous, so their completion order
        // is not fixed. fillWebView's guards cover both orders.
        initWebView();
        loadStatistics();
        initview();
    }

    /**
     * Sets up the WebView and starts loading the bundled page. It also applies button visibility,
     * which needs the arguments read in afterView.
     */
    private void initWebView() {
        PageLoadClient mPageLoadClient = new PageLoadClient();
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(mPageLoadClient);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes this fragment to page scripts as window.AndroidWebView. On API 17 and later,
        // only methods annotated with @JavascriptInterface (addWeike and weikePlay) can be called.
        webView.addJavascriptInterface(this, "AndroidWebView");
        webView.loadUrl(practiceUrl);
        updateButtonVisibility();
    }

    /**
     * Only hides or shows views in the cases listed; in every other case visibility stays as it
     * was. For example, with type 1, status 2 and answerShow 0, the wrong-answer and chart rows
     * are hidden. It runs again after filter event 215.
     */
    private void updateButtonVisibility() {
        if (haveStem == 0) {
            analysisButton.setVisibility(View.GONE);
            addWeikeButton.setVisibility(View.GONE);
        }
        // Status 1 hides all four rows, whatever the exercise type.
        if (exerciseStatus == 1) {
            errorStudentButton.setVisibility(View.GONE);
            wrongLayout.setVisibility(View.GONE);
            checkLayout.setVisibility(View.GONE);
            filterLayout.setVisibility(View.GONE);
        } else {
            switch (exerciseType) {
                case 0:
                    break;
                case 1:
                    if ((exerciseStatus == 2 && answerShow == 1) || exerciseStatus == 3) {
                        wrongLayout.setVisibility(View.VISIBLE);
                        checkLayout.setVisibility(View.VISIBLE);
                    } else {
                        wrongLayout.setVisibility(View.GONE);
                        checkLayout.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // For type 2, the rows are hidden for status 2 and shown for status 3; any
                    // other status leaves them unchanged.
                    if (exerciseStatus == 2) {
                        wrongLayout.setVisibility(View.GONE);
                        checkLayout.setVisibility(View.GONE);

                    } else if (exerciseStatus == 3) {
                        wrongLayout.setVisibility(View.VISIBLE);
                        checkLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Destroying and nulling the WebView lets fillWebView's null check skip calls from network
        // callbacks that arrive after the view is gone.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    /*加载数据*/
    private void loadStatistics() {
        // Sends grade_id only when both class filters are empty; otherwise class_group_id takes
        // priority over class_id. Empty strings and null are treated alike by TextUtils.isEmpty.
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(getActivity(), "exercise_new/question_statistics");
        if (TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId)) {
            builder.addParams("grade_id", gradeId);
        } else if (!TextUtils.isEmpty(classGroupId)) {
            builder.addParams("class_group_id", classGroupId);
        } else if (!TextUtils.isEmpty(classId)) {
            builder.addParams("class_id", classId);
        }
        builder.with(this)
                .tag(this + "1")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", "" + exerciseId)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiDetailNetModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiDetailNetModel> response) {
                        handleStatistics(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackBar(checkButton, ret.getMsg());
                    }

                    // Flattens the question tree. Example: item A with no children and item B with
                    // children B1 and B2 give uuidList "A,B,B1,B2," and selectedChildren [A', B1,
                    // B2], where A' is built from A's number, accuracy, weike, uuid and multiple.
                    public void handleStatistics(BaseModel<LianxiDetailNetModel> response) {
                        detailModel = response.getData();
                        uuidList = "";
                        // Clearing first keeps a reload from appending duplicates to the list that
                        // SelectSubjectDialog receives.
                        if (selectedChildren != null && selectedChildren.size() > 0) {
                            selectedChildren.clear();
                        }
                        for (int i = 0; i < detailModel.getQuestion().size(); i++) {
                            for (int j = 0; j < detailModel.getQuestion().get(i).getList().size(); j++) {
                                uuidList = uuidList + detailModel.getQuestion().get(i).getList().get(j)
                                        .getUuid() + ",";
                                LianxiDetailNetModel.QuestionEntity.ListEntity listEntity = detailModel.getQuestion
                                        ().get(i).getList().get(j);
                                // Only childless items get a synthesized entry, so the leaf list
                                // holds exactly one entry per answerable unit.
                                if (listEntity.getChild().size() > 0) {
                                    for (LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity entity :
                                            listEntity.getChild()) {
                                        selectedChildren.add(entity);
                                        uuidList += entity.getUuid() + ",";
                                    }
                                } else {
                                    LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity entity = new
                                            LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity(
                                            listEntity.getNumber(), listEntity.getAccuracy(), listEntity.getWeike(), listEntity.getUuid(), listEntity.getMultiple());
                                    selectedChildren.add(entity);
                                }
                            }
                        }
                        // Drops the trailing comma, e.g. "a,b,c," becomes "a,b,c". If no uuid was
                        // appended, uuidList stays empty.
                        if (uuidList.length() > 0) {
                            uuidList = uuidList.substring(0, uuidList.length() - 1).trim();
                        }
                        // The details request starts only here, after uuidList is complete, which
                        // also guarantees that detailModel is set before handleDetails reads it.
                        loadQuestionDetails();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        showSnackBar(checkButton, "分析暂无数据");
                    }

                });
    }


    /**
     * Sets the chart title from scoreType and the page title from status. Status 2 shows the
     * analysis title only when the type is 1 and answerShow is 1. Statuses 0 and 3 leave the title
     * as the layout defines it.
     */
    public void initview() {
        if (scoreType == 1) {
            chartTitleView.setText("小题得分率折线图");
        } else {
            chartTitleView.setText("小题正确率折线图");
        }
        switch (exerciseStatus) {
            case 0:
                break;
            case 1:
                titleView.setText("练习题目");
                break;
            case 2:
                titleView.setText("练习题目");
                if (exerciseType == 1) {
                    if (answerShow == 1) {
                        titleView.setText("练习分析");
                    } else {
                        titleView.setText("练习题目");
                    }
                } else {
                    titleView.setText("练习题目");
                }
                break;
            case 3:
                break;
        }
    }

    /**
     * Second step of the chain; it relies on uuidList built by handleStatistics.
     */
    private void loadQuestionDetails() {
        HttpRequests.createSchoolTokenRequest(getActivity(), "question/public/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuidList)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DaoxueDetailDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailDetailsModel> response) {
                        handleDetails(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackBar(checkButton, ret.getMsg());
                    }

                    public void handleDetails(BaseModel<DaoxueDetailDetailsModel> response) {
                        // Adds entries into detailsMap instead of replacing the map, because the
                        // same map object was already handed to SelectSubjectDialog.
                        for (DaoxueDetailDetailsModel.ListEntity entity : response.getData().getList()) {
                            detailsMap.put(entity.getUuid(), entity);
                        }
                        // Both payloads are turned into JSON strings so fillWebView can put them
                        // into the javascript: call as object literals.
                        detailsJson = new GsonBuilder().create().toJson(detailsMap);
                        questionListJson = new GsonBuilder().create().toJson(detailModel.getQuestion());
                        Logger.logObject("question:" + questionListJson);
                        fillWebView();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        showSnackBar(webView, ret.getMsg());
                    }
                });
    }

    @JavascriptInterface
    public void addWeike() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // JS bridge calls arrive off the UI thread
                SelectSubjectDialog.newInstance(selectedChildren, detailsMap, courseId, groupId, gradeId, classId, exerciseId)
                        .show(getFragmentManager(), "");

            }
        });
    }

    @JavascriptInterface
    public void weikePlay(final String uuid) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadWeikeList(uuid);
            }
        });

    }

    private void loadWeikeList(String uuid) {
        // The progress indicator shown here is dismissed in the callback's onAfter.
        showWaitingProgress();
        HttpRequests.createSchoolTokenRequest(getActivity(), "weike_new/list_question")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new BaseHttpCallback<BaseModel<WeiKeListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeListModel> response) {
                        handleWeikeList(response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackBar(webView, "获取微课程失败");
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showSnackBar(webView, "暂无微课程");
                    }

                    public void handleWeikeList(BaseModel<WeiKeListModel> response) {
                        // A null body, data or list is treated as no lessons.
                        if (response == null || response.getData() == null || response.getData().getList() == null) {
                            showSnackBar(webView, "暂无微课程");
                            return;
                        }
                        // Clearing before addAll makes the list hold only this question's lessons;
                        // both the dialog and the adapter read this shared list.
                        if (!weikeList.isEmpty()) {
                            weikeList.clear();
                        }
                        weikeList.addAll(response.getData().getList());
                        // An empty list from the server gets the same "no lessons" message as a
                        // null list.
                        if (!weikeList.isEmpty()) {
                            weikePlayMethod();
                        } else {
                            showSnackBar(webView, "暂无微课程");
                        }
                    }

                });

    }

    /**
     * Builds a bottom-anchored, full-width dialog. With exactly one lesson, it shows that lesson's
     * summary with a direct play button. With more, it shows a scrolling list and hides the play
     * and delete rows.
     */
    public void weikePlayMethod() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialog_view = inflater.inflate(R.layout.pop_weike_play_buttom, null);
        RecyclerView playList = (RecyclerView) dialog_view.findViewById(R.id.rlvWeikeList);
        TextView dialogTitle = (TextView) dialog_view.findViewById(R.id.tvWeikeTitle);
        LinearLayout llPlay = (LinearLayout) dialog_view.findViewById(R.id.ll_weike_play);
        LinearLayout llDelete = (LinearLayout) dialog_view.findViewById(R.id.ll_weike_delete);
        TextView tvWeikeCancel = (TextView) dialog_view.findViewById(R.id.tvWeikeCancel);
        weikeDialog = new Dialog(getActivity(), R.style.dialog);
        tvWeikeCancel.setClickable(true);
        weikeDialog.setContentView(dialog_view);
        weikeDialog.setCancelable(true);
        weikeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams
                .WRAP_CONTENT);
        weikeDialog.getWindow().setGravity(Gravity.BOTTOM);
        if (weikeList.size() == 1) {
            // Keeps only the text before the first space of the created value, so only the first
            // field of that timestamp appears in the title.
            String[] times = weikeList.get(0).getCreated().split(" ");
            String time = times[0];
            dialogTitle.setText(weikeList.get(0).getTeacher_name() + " " + time + " " + weikeList.get(0)
                    .getPlay_count() + "次播放");
            // Set here because the play and delete handlers for the single-lesson case read
            // selectedWeikeId rather than the list item.
            selectedWeikeId = weikeList.get(0).getUuid();
            playList.setVisibility(View.GONE);
            llPlay.setVisibility(View.VISIBLE);
            llPlay.setClickable(true);
            llPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWeikeDialog();
                    // Source 0 opens the player activity directly; any other source goes through
                    // playWeike, which fetches details to pick the right player.
                    if (weikeList.get(0).getSource() == 0) {
                        Intent intent = new Intent(getActivity(), WeiKePlayActivity.class);
                        intent.putExtra("weike_id", selectedWeikeId);
                        startActivity(intent);
                    } else {
                        playWeike(selectedWeikeId);
                    }
                }
            });
            // Only power 1 gets a delete action; any other value hides it and makes it
            // unclickable.
            switch (weikeList.get(0).getPower()) {
                case 1:
                    llDelete.setVisibility(View.VISIBLE);
                    llDelete.setClickable(true);
                    llDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWeikeDialog();
                            showDeleteConfirm();
                        }
                    });
                    break;
                default:
                    llDelete.setVisibility(View.GONE);
                    llDelete.setClickable(false);
                    break;
            }
        } else {
            dialogTitle.setText("选择微课程");
            playList.setVisibility(View.VISIBLE);
            llPlay.setVisibility(View.GONE);
            llDelete.setVisibility(View.GONE);
            // Clears the single-lesson handlers so the hidden rows do nothing in list mode.
            llPlay.setClickable(false);
            llPlay.setOnClickListener(null);
            llDelete.setClickable(false);
            llDelete.setOnClickListener(null);
            setupWeikeList(playList);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Two rows get 90dp; three or more get 135dp and the list scrolls. Single lessons
            // never reach this branch.
            if (weikeList.size() == 2) {
                layoutParams.height = Utils.dip2px(getActivity(), 90.0F);
            } else {
                layoutParams.height = Utils.dip2px(getActivity(), 135.0F);
            }
            playList.setLayoutParams(layoutParams);
        }
        weikeDialog.show();
        tvWeikeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWeikeDialog();
            }
        });
    }

    /**
     * Binds each lesson as a row. Each click sets selectedWeikeId from that row's item before
     * acting, because the delete confirmation reads the shared field only when confirmed.
     */
    private void setupWeikeList(RecyclerView rlvWeike) {
        rlvWeike.setAdapter(new NormalAdapter(weikeList, R.layout.item_dialog_weike) {


            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                TextView textView = (TextView) holder.getView(R.id.tvWeiKeItemTitle);
                TextView tvWeikeItemDelete = (TextView) holder.getView(R.id.tvWeikeItemDelete);
                final WeiKeListModel.ListBean item = weikeList.get(position);
                if (item != null) {
                    String[] times = item.getCreated().split(" ");
                    String time = times[0];
                    textView.setText(item.getTeacher_name() + " " + time + " " + item.getPlay_count() + "次播放");
                    switch (item.getPower()) {
                        case 1:
                            tvWeikeItemDelete.setVisibility(View.VISIBLE);
                            tvWeikeItemDelete.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissWeikeDialog();
                                    // Must be set before showDeleteConfirm, because the positive
                                    // button calls deleteWeike with whatever selectedWeikeId holds
                                    // at that moment.
                                    selectedWeikeId = item.getUuid();
                                    showDeleteConfirm();
                                }
                            });
                            break;
                        default:
                            tvWeikeItemDelete.setVisibility(View.GONE);
                            break;
                    }

                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWeikeDialog();
                            selectedWeikeId = item.getUuid();
                            if (item.getSource() == 0) {
                                Intent intent = new Intent(getActivity(), WeiKePlayActivity.class);
                                intent.putExtra("weike_id", selectedWeikeId);
                                startActivity(intent);
                            } else {
                                playWeike(selectedWeikeId);
                            }
                        }
                    });
                }
            }
        });
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager
                .VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rlvWeike.setLayoutManager(linearLayoutManager);
        // The list's height is fixed by weikePlayMethod, so changes in adapter content do not
        // resize the RecyclerView itself.
        rlvWeike.setHasFixedSize(true);
    }

    private void dismissWeikeDialog() {
        // The null and isShowing checks let every click handler call this without knowing whether
        // the dialog was already closed.
        if (weikeDialog != null && weikeDialog.isShowing()) {
            weikeDialog.dismiss();
        }
    }

    private void showDeleteConfirm() {
        // The positive action reads selectedWeikeId when tapped, not when the dialog is built.
        confirmDialog = ConfirmDialog.create(getActivity()).setMessage("你确定要删除该微课程吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteWeike(selectedWeikeId);
                confirmDialog.getDialog().dismiss();
            }
        }).setNegativeButton("取消").build();
        confirmDialog.show();
    }

    /**
     * Delegates to openWeike, which decides between the remote player, the local player and a web
     * view based on the lesson's source.
     */
    private void playWeike(String uuid) {
        openWeike(uuid);
    }

    private void deleteWeike(String uuid) {
        // The progress indicator shown here is dismissed in the callback's onAfter.
        showProgress("提交中...", null);
        HttpRequests.createSchoolRequest(getActivity(), "weike_new/del")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {

                    @Override
                    public void onSuccess(ws_ret response) {
                        handleDeleteResult(response);
                    }


                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackBar(webView, ret.getMsg());
                    }

                    // After a successful delete, statistics are reloaded, which in turn re-fetches
                    // details and refills the page.
                    public void handleDeleteResult(ws_ret ret) {
                        loadStatistics();
                    }
                });
    }


    /**
     * Runs on the main thread, so it can change filter fields and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        int code = message.getCode();
        if (code == 215) {
            // Both filters are reset first; -1 in the model means that field is absent. Example:
            // class_group_id -1 and class_id 12 give classGroupId "" and classId "12", so
            // statistics are requested with class_id=12.
            classGroupId = "";
            classId = "";
            objectModel = (ObjectListModel) message.getBundle().getSerializable("object_model");
            if (objectModel.getClass_group_id() != -1) {
                classGroupId = objectModel.getClass_group_id() + "";
            }
            if (objectModel.getClass_id() != -1) {
                classId = objectModel.getClass_id() + "";
            }
            loadStatistics();
            // Visibility is reapplied because it depends on the same status and type values after
            // the new filter.
            updateButtonVisibility();
        } else if (code == 219) {
            String classID = message.getBundle().getString("class_group_id");
            // Reloads only when the class group actually changed, avoiding a duplicate request for
            // the same filter.
            if (!classID.equals(classGroupId)) {
                classGroupId = message.getBundle().getString("class_group_id");
                loadStatistics();
            }
        } else if (code == 200000) {
            loadStatistics();
        }
    }

    private void openWeike(final String mUuid) {
        // Chooses a player from the lesson's source: 0 opens the standard player with the uuid, 1
        // opens the local player with a URL made from the local base URL and local_key, and
        // anything else opens file_url in a web view.
        HttpRequests.createSchoolTokenRequest(getActivity(), "weike_new/details").with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", mUuid)
                .build()
                .execute(new BaseHttpCallback<BaseModel<WeiKeiDetailResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeiDetailResponseModel> response) {
                        handleWeikeDetail(response);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showSnackBar(webView, ret.getMsg());
                    }

                    public void handleWeikeDetail(BaseModel<WeiKeiDetailResponseModel> response) {
                        if (response.getData().getSource() == 0) {
                            Intent intent = new Intent(getActivity(), WeiKePlayActivity.class);
                            intent.putExtra("weike_id", mUuid);
                            startActivity(intent);
                        } else if (response.getData().getSource() == 1) {
                            String url = Utils.getLocalBaseUrl(getActivity()) + "/" + response.getData().getLocal_key();
                            Intent intent = new Intent(getActivity(), WeiKePlayLocalActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            if (!response.getData().getFile_url().startsWith("http")) {
                                intent.putExtra("url", "http://" + response.getData().getFile_url());
                            } else {
                                intent.putExtra("url", response.getData().getFile_url());
                            }
                            launchIntent(intent);
                        }
                    }
                });
    }


    private void fillWebView() {
        User currentUser = SessionManager.getInstance().getUser(getActivity());
        // isClass is 1 when neither class filter is set, meaning the statistics are grade-level,
        // and 0 otherwise.
        int isClass = TextUtils.isEmpty(classId) && TextUtils.isEmpty(classGroupId) ? 1 : 0;
        // Answers are visible when the status is 3, or when the status is 2 and answerShow is 1.
        if (exerciseStatus == 3 || (exerciseStatus == 2 && answerShow == 1)) {
            answerVisible = 1;
        }
        // Runs only once both JSON payloads exist and the WebView is alive. The call from
        // onPageFinished before data arrives, and any call after onDestroyView, therefore do
        // nothing.
        if (haveStem != -1 && !TextUtils.isEmpty(questionListJson) && !TextUtils
                .isEmpty(detailsJson) && webView != null) {
            // Gson turns the value into a quoted JavaScript string literal with quotes and
            // backslashes escaped. String.valueOf turns a null into the text "null".
            String fileLiteral = new GsonBuilder().create().toJson(String.valueOf(currentUser.getFile()));
            // JSON objects and arrays are valid JavaScript literals, so they are inlined as
            // arguments. Each % is escaped to %25 because WebView URL-decodes javascript: URLs;
            // otherwise text such as "%20" in the data would arrive as a space.
            webView.loadUrl(("javascript:fill(" + questionListJson + "," +
                    detailsJson + "," + fileLiteral +
                    "," + isClass + "," + haveStem + "," + exerciseStatus + "," + scoreType + "," + answerVisible +
                    ")").replace("%", "%25"));
        }
    }


    /**
     * Routes link clicks, fills the page once it has loaded, and reports load errors.
     */
    private class PageLoadClient extends WebViewClient {

        /**
         * Created once per client and reused, so repeated errors never stack several dialogs.
         */
        AlertDialog errorDialog = new AlertDialog.Builder(getActivity()).setTitle("加载失败").create();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("file:///android_asset/")) {
                view.loadUrl(url);
            } else if (url != null) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", url);
                launchIntent(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Covers the case where the data arrived before the page finished loading; if the data
            // is not ready yet, fillWebView returns without doing anything.
            super.onPageFinished(view, url);
            fillWebView();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            dismissProgress();
            if (!errorDialog.isShowing()) {
                errorDialog.show();
            }
        }
    }
}
