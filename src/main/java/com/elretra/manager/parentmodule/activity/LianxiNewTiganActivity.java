/*
 * Shows a practice paper in a script-driven web view and lets the user open or delete
 * micro-lessons linked to a question. The web view's onStart callback starts the main path:
 * buildUuidList collects question uuids from answerModel, loadQuestionDetails fetches their
 * details, and renderQuestions passes the answers, a uuid-keyed question map, the cache path and
 * the showAnalysis flag to the page's details function. The web view's onError callback starts a
 * second path: loadWeikeList fetches lessons into weikeList, and showWeikePopup shows them in a
 * bottom dialog. From the dialog, openWeike plays a lesson, or showDeleteConfirm asks before
 * deleteWeike removes it. Both actions use selectedWeikeUuid, which must be set before either is
 * called.
 */
package com.elretra.manager.parentmodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.LianXiDetaileModel;
import com.elretra.manager.parentmodule.response.LianxiMyAnswerModel;
import com.elretra.manager.parentmodule.response.QuestionDetailsModel;
import com.elretra.manager.parentmodule.response.WeiKeListModel;
import com.elretra.manager.parentmodule.response.WeiKeiDetailResponseModel;
import com.elretra.manager.parentmodule.widget.AnalysisReportWebView;
import com.elretra.manager.teachermodule.activity.WeiKePlayActivity;
import com.elretra.manager.teachermodule.activity.WeiKePlayLocalActivity;
import com.elretra.manager.parentmodule.widget.DialogHelper;
import com.elretra.manager.parentmodule.widget.RecordCallbackAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LianxiNewTiganActivity extends BaseActivity {

    private LianxiMyAnswerModel answerModel = new LianxiMyAnswerModel();//答案数据
    private LianXiDetaileModel detailModel = new LianXiDetaileModel();
    private ArrayList<LianxiMyAnswerModel.QuestionBean> questionList = new ArrayList<>();

    private Dialog popupDialog;
    /**
     * Passed as the last argument to the page's details function: 1 when analysis may be shown,
     * otherwise 0. Set once in loadIntentExtras.
     */
    private int showAnalysis;
    private DialogHelper confirmDialog;
    private QuestionDetailsModel questionDetails = new QuestionDetailsModel();
    /**
     * Kept as a field, so text appended by earlier calls to buildUuidList stays in it and is
     * returned again by later calls.
     */
    private StringBuilder uuidBuilder = new StringBuilder();
    private String questionJson = "";
    private String cachePath = "";

    private MarqueeTextView titleText;
    private IconTextView backButton;
    private AnalysisReportWebView webView;

    /**
     * Cleared and refilled on each lesson-list response. It backs both the single-lesson header
     * and the recycler adapter, so it must not change while the popup is open.
     */
    private List<WeiKeListModel.ListBean> weikeList = new ArrayList<>();
    /**
     * The lesson uuid that deleteWeike and openWeike act on. It is set when the popup is built in
     * the single-lesson case, and on item click in the list case.
     */
    private String selectedWeikeUuid;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lianxi_tigan_subject;
    }

    @Override
    public void initViews() {
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        webView = (AnalysisReportWebView) findView(R.id.timu_webview);
    }

    @Override
    public void initData() {
        titleText.setText("练习题目");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Extras are read before the script callback is registered, so answerModel and
        // showAnalysis are already filled by the time onStart builds the request.
        loadIntentExtras();
        showLoading();
        initWebView();
    }

    private void initWebView() {
        // onStart begins the question load and onError begins the lesson lookup. Warnings are
        // ignored.
        webView.setJavaScriptCallBack(new RecordCallbackAdapter() {
            @Override
            public void onStart() {
                String uuidsStr = buildUuidList();
                loadQuestionDetails(uuidsStr);
            }

            @Override
            public void onError(String errMsg) {
                // The error message from the page is sent to the server as the uuid of the
                // question whose lessons are wanted.
                loadWeikeList(errMsg);
            }

            @Override
            public void onWarning(String warnMsg) {

            }
        });
    }


    private void loadIntentExtras() {
        answerModel = (LianxiMyAnswerModel) getIntent().getSerializableExtra("modelAnswer");
        detailModel = (LianXiDetaileModel) getIntent().getSerializableExtra("model");
        cachePath = Utils.getCachePath(LianxiNewTiganActivity.this);
        // The answer's status wins over the detail's settings. For example, answer status 6 gives
        // 0 even when answer_show is 1. Answer status 2 with detail status 3 gives 1.
        if (answerModel.getStatus() == 3
                || answerModel.getStatus() == 6) {
            showAnalysis = 0;
        } else if (detailModel.getAnswer_show() == 1
                || detailModel.getStatus() == 3) {
            showAnalysis = 1;
        } else {
            showAnalysis = 0;
        }
    }

    private void loadWeikeList(String uuid) {
        // Loading is hidden in onAfter, so it is cleared whether the request succeeds or fails.
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "weike_new/list_question")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build().execute(new BaseHttpCallback<BaseModel<WeiKeListModel>>() {
            @Override
            public void onSuccess(BaseModel<WeiKeListModel> obj) {
                handleWeikeList(obj);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {

            }

            @Override
            public void onNoData(ws_ret response) {
                SnackbarUtils.showShortSnackbar(webView, "暂无微课程");
            }

            // A null model, null data, null list or empty list each show the "no micro-lesson"
            // snackbar. The popup is shown only when at least one lesson arrived.
            public void handleWeikeList(BaseModel<WeiKeListModel> listBaseModel) {
                // A model with null data or a null list shows the snackbar.
                if (listBaseModel == null || listBaseModel.getData() == null || listBaseModel.getData().getList() == null) {
                    SnackbarUtils.showShortSnackbar(webView, "暂无微课程");
                } else {
                    if (!weikeList.isEmpty()) {
                        weikeList.clear();
                    }
                    weikeList.addAll(listBaseModel.getData().getList());
                    if (!weikeList.isEmpty()) {
                        showWeikePopup();
                    } else {
                        SnackbarUtils.showShortSnackbar(webView, "暂无微课程");
                    }
                }
            }
        });
    }


    /**
     * A new Dialog is built on each call and stored in popupDialog, so dismissPopup closes only
     * the most recent one. The method is only reached with a non-empty weikeList.
     */
    public void showWeikePopup() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_weike_play_buttom, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.rlvWeikeList);
        TextView tvWeikTitle = (TextView) contentView.findViewById(R.id.tvWeikeTitle);
        LinearLayout llWeikePlay = (LinearLayout) contentView.findViewById(R.id.ll_weike_play);
        LinearLayout llWeikeDelete = (LinearLayout) contentView.findViewById(R.id.ll_weike_delete);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvWeikeCancel);
        popupDialog = new Dialog(this, R.style.dialog);
        tvCancel.setClickable(true);
        popupDialog.setContentView(contentView);
        popupDialog.setCancelable(true);
        popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupDialog.getWindow().setGravity(Gravity.BOTTOM);
        // With exactly one lesson, the header itself becomes the play and delete control. With two
        // or more, the recycler lists them and both header buttons are hidden and unhooked.
        if (weikeList.size() == 1) {
            //单个直接播放
            String createdDate = weikeList.get(0).getCreated().split(" ")[0];
            // The date keeps only the text before the first space of created. The title reads
            // teacher, date and play count followed by "plays".
            tvWeikTitle.setText(weikeList.get(0).getTeacher_name() + " " + createdDate + " " + weikeList.get(0).getPlay_count() + "次播放");
            // Set now rather than on click, because the delete path below reads selectedWeikeUuid
            // through showDeleteConfirm.
            selectedWeikeUuid = weikeList.get(0).getUuid();
            recyclerView.setVisibility(View.GONE);
            llWeikePlay.setVisibility(View.VISIBLE);
            llWeikePlay.setClickable(true);
            llWeikePlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                    openWeike(weikeList.get(0).getSource(), selectedWeikeUuid);
                }
            });
            // The delete button is offered only when power is 1 for this lesson.
            if (weikeList.get(0).getPower() == 1) {
                llWeikeDelete.setVisibility(View.VISIBLE);
                llWeikeDelete.setClickable(true);
                llWeikeDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissPopup();
                        showDeleteConfirm();
                    }
                });
            } else {
                llWeikeDelete.setVisibility(View.GONE);
                llWeikeDelete.setClickable(false);
            }
        } else {
            tvWeikTitle.setText("选择微课程");
            recyclerView.setVisibility(View.VISIBLE);
            llWeikePlay.setVisibility(View.GONE);
            llWeikeDelete.setVisibility(View.GONE);
            llWeikePlay.setClickable(false);
            llWeikePlay.setOnClickListener(null);
            llWeikeDelete.setClickable(false);
            llWeikeDelete.setOnClickListener(null);
            setupWeikeRecycler(recyclerView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The list height is capped: two lessons get 90dp, and three or more get 135dp,
            // leaving further items to scroll inside the list.
            if (weikeList.size() == 2) {
                params.height = Utils.dpToPx(this, 90.0F);
            } else {
                params.height = Utils.dpToPx(this, 135.0F);
            }
            recyclerView.setLayoutParams(params);
        }
        popupDialog.show();

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
    }

    /**
     * Safe to call when no popup was ever built, or when it is already closed.
     */
    private void dismissPopup() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
    }

    /**
     * Deletes whatever selectedWeikeUuid holds when the user confirms, so callers must set it
     * first.
     */
    private void showDeleteConfirm() {
        confirmDialog = DialogHelper.create(LianxiNewTiganActivity.this)
                .setMessage("你确定要删除该微课程吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteWeike(selectedWeikeUuid);
                        confirmDialog.getDialog().dismiss();
                    }
                })
                .setDismissButton("取消")
                .build();
        confirmDialog.show();
    }


    private void setupWeikeRecycler(RecyclerView recyclerView) {
        recyclerView.setAdapter(new NormalAdapter(weikeList, R.layout.item_dialog_weike) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView itemTitle = (TextView) holder.getView(R.id.tvWeiKeItemTitle);
                TextView itemDelete = (TextView) holder.getView(R.id.tvWeikeItemDelete);
                // Each row reads its lesson from weikeList at the bound position. A null entry
                // leaves the row's views as they were.
                final WeiKeListModel.ListBean bean = weikeList.get(position);
                if (bean != null) {
                    String createdDate = bean.getCreated().split(" ")[0];
                    itemTitle.setText(bean.getTeacher_name() + " " + createdDate + " " + bean.getPlay_count() + "次播放");
                    if (bean.getPower() == 1) {
                        itemDelete.setVisibility(View.VISIBLE);
                        itemDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissPopup();
                                // The uuid is stored before the confirm dialog opens, because the
                                // confirm handler reads the field rather than this bean.
                                selectedWeikeUuid = bean.getUuid();
                                showDeleteConfirm();
                            }
                        });
                    } else {
                        itemDelete.setVisibility(View.GONE);
                    }
                    itemTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPopup();
                            selectedWeikeUuid = bean.getUuid();
                            openWeike(bean.getSource(), selectedWeikeUuid);
                        }
                    });
                }
            }
        });
        // Auto-measure lets the list size itself to its content inside the dialog, within the
        // height set by showWeikePopup.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Source 0 plays by lesson id in WeiKePlayActivity. Any other source first fetches the lesson
     * details to choose between local and web playback.
     */
    private void openWeike(int source, String selectedWeikeUuid) {
        if (source == 0) {
            Intent intent = new Intent(this, WeiKePlayActivity.class);
            intent.putExtra("weike_id", selectedWeikeUuid);
            launchActivity(intent);
        } else {
            loadWeikeDetail(selectedWeikeUuid);
        }
    }


    private void deleteWeike(String uuid) {
        // The spinner is cleared in onAfter once the delete request finishes.
        showLoadingDialog("提交中...", (LoadingDialog) null);
        HttpRequests.createSchoolRequest(this, "weike_new/del")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret obj) {
                        handleDelete(obj);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {

                    }


                    public void handleDelete(ws_ret responseModel) {

                    }
                });
    }


    /**
     * Unlike loadWeikeList, this does not show the loading indicator, though its onAfter hides it.
     */
    private void loadWeikeDetail(String uuid) {
        HttpRequests.createSchoolTokenRequest(this, "weike_new/details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .build()
                .execute(new BaseHttpCallback<BaseModel<WeiKeiDetailResponseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<WeiKeiDetailResponseModel> obj) {
                        handleWeikeDetail(obj);
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret error) {

                    }


                    public void handleWeikeDetail(BaseModel<WeiKeiDetailResponseModel> responseModel) {
                        // Source 1 plays a file from the app cache directory named by local_key.
                        // Any other source opens file_url in WebViewTwoActivity.
                        if (responseModel.getData().getSource() == 1) {
                            String filePath = Utils.getCachePath(LianxiNewTiganActivity.this) + "/" + responseModel.getData().getLocal_key();
                            Intent intent = new Intent(LianxiNewTiganActivity.this, WeiKePlayLocalActivity.class);
                            intent.putExtra("url", filePath);
                            launchActivity(intent);
                        } else {
                            Intent intent = new Intent(LianxiNewTiganActivity.this, WebViewTwoActivity.class);
                            intent.putExtra("url", responseModel.getData().getFile_url());
                            launchActivity(intent);
                        }
                    }
                });
    }

    /**
     * The uuids argument is the comma-joined string from buildUuidList.
     */
    private void loadQuestionDetails(String uuids) {
        HttpRequests.createSchoolTokenRequest(this, "question/public/question_details")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuids)
                .build()
                .execute(new BaseHttpCallback<BaseModel<QuestionDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<QuestionDetailsModel> obj) {
                        handleQuestionDetails(obj);
                    }

                    // Loading is left on after success; renderQuestions hides it once the script
                    // has been sent. onFail hides it on failure.
                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                    }


                    public void handleQuestionDetails(BaseModel<QuestionDetailsModel> responseModel) {
                        questionDetails = responseModel.getData();
                        renderQuestions();
                    }
                });
    }


    /**
     * Walks every question, then each of its details, then each detail's children. A detail's uuid
     * is appended only if non-empty, while child uuids are appended as they are.
     */
    private String buildUuidList() {
        for (int i = 0; i < answerModel.getQuestion().size(); i++) {
            for (int j = 0; j < answerModel.getQuestion().get(i).getDetails().size(); j++) {
                List<LianxiMyAnswerModel.QuestionBean.DetailsBean> detailsBeans = answerModel.getQuestion().get(i).getDetails();
                // Example: details A (children c1, c2) and B (empty uuid, no children) append
                // "A,c1,c2,".
                if (!detailsBeans.get(j).getUuid().isEmpty()) {
                    uuidBuilder.append(detailsBeans.get(j).getUuid()).append(",");
                }
                for (int k = 0; k < detailsBeans.get(j).getChild().size(); k++) {
                    List<LianxiMyAnswerModel.QuestionBean.DetailsBean.ChildBean> childBeans = detailsBeans.get(j).getChild();
                    uuidBuilder.append(childBeans.get(k).getUuid()).append(",");
                }
            }
        }
        // This drops the trailing comma. If no uuid was appended, an empty string is returned.
        if (uuidBuilder.length() == 0) {
            return "";
        }
        // Continuing the example, "A,c1,c2," becomes "A,c1,c2".
        return uuidBuilder.substring(0, uuidBuilder.length() - 1);
    }

    /**
     * Must run after questionDetails is set, because buildQuestionJson reads its list.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void renderQuestions() {
        Gson gson = new Gson();
        questionList.clear();
        for (int i = 0; i < answerModel.getQuestion().size(); i++) {
            questionList.add(answerModel.getQuestion().get(i));
        }

        // After the copy and re-add, answerModel's question list holds the same items in the same
        // order before it is serialized.
        answerModel.getQuestion().clear();
        answerModel.getQuestion().addAll(questionList);
        String quesAnswerJsonStr = gson.toJson(answerModel);
        // Both JSON strings are inserted as script object literals. Only cachePath is quoted, as a
        // string. The call is details(answers, questionMap, 'cachePath', showAnalysis).
        webView.evaluateScript("details(" + quesAnswerJsonStr + "," + buildQuestionJson() + ",'" +
                cachePath + "'," + showAnalysis + ")");

        hideLoading();
    }

    /**
     * Keys each question by its uuid. If a uuid repeats, the later entry replaces the earlier one.
     * The result is also stored in questionJson.
     */
    private String buildQuestionJson() {
        Map<String, Object> map = new HashMap<>();
        Gson gson = new Gson();
        for (int i = 0; i < questionDetails.getList().size(); i++) {
            map.put(questionDetails.getList().get(i).getUuid(), questionDetails.getList().get(i));
        }
        questionJson = gson.toJson(map);
        return questionJson;
    }
}
