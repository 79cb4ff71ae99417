/*
 * Shows one classroom question: its HTML text in a WebView, three five-column grids of student
 * names grouped by result, and an editable remark. After layout, loadDetails starts a chain of
 * three requests (question details, then per-student analysis, then the remark), each writing into
 * the shared detModel before the next one starts. The WebView and grids are rebuilt from detModel
 * once the analysis request ends. Tapping the state bar flips detModel's expand flag and
 * re-renders the HTML. Tapping the remark bar opens an editor, and a non-empty result is submitted
 * and, on success, stored back in detModel.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.KeTangDetFenxiModel;
import com.elretra.manager.teachermodule.response.KeTangDetModel;
import com.elretra.manager.teachermodule.response.KeTangDetWebViewModel;
import com.elretra.manager.teachermodule.response.KeTangMarkModel;

import java.util.ArrayList;
import java.util.List;

/**
 * View references are set once in initViews and intent values in initData, while detModel is the
 * one mutable state that every adapter, buildHtml and the click handlers read.
 */
public class KeTangDetActivity extends BaseActivity {


    private MarqueeTextView titleText;
    private IconTextView backButton;
    private WebView webView;

    private RelativeLayout stateRoot;
    private IconTextView stateIcon;
    private TextView stateText;
    private TextView detTips;
    private RelativeLayout detTipsRoot;
    private RecyclerView rightRecycler;
    private RecyclerView notRightRecycler;

    private String lessonId;
    private String uuid;
    private String title;
    /**
     * Created with the activity, so a tap on the state bar before any response arrives still has a
     * model to toggle, and adapters can query it at any time.
     */
    private KeTangDetModel detModel = new KeTangDetModel();

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_ketang_det;
    }

    @Override
    public void initViews() {
        titleText = findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        webView = findView(ResourceIds.IdRes2.item_webview);
        stateRoot = findView(ResourceIds.IdRes2.state_root);
        stateIcon = findView(ResourceIds.IdRes2.state_icon);
        stateText = findView(ResourceIds.IdRes2.state_tv);
        detTips = findView(ResourceIds.IdRes2.det_tips);
        detTipsRoot = findView(ResourceIds.IdRes2.det_tips_root);
        rightRecycler = findView(ResourceIds.IdRes2.right_rv);
        notRightRecycler = findView(ResourceIds.IdRes2.not_right_rv);
        // notAnsRecycler is declared further down with the adapters; Java field order does not
        // affect this lookup.
        notAnsRecycler = findView(ResourceIds.IdRes2.not_ans_rv);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // uuid is sent with every request below; lessonId is sent with the analysis, remark and
        // submit requests. A missing extra leaves the field null.
        lessonId = getIntent().getStringExtra("lesson_id");
        uuid = getIntent().getStringExtra("uuid");
        title = getIntent().getStringExtra("title");
        titleText.setText(title);
        bindClickListeners();
        // Posting to stateRoot defers loadDetails to a later UI-thread message instead of running
        // it inside initData, so the request starts after this setup pass completes.
        stateRoot.post(new Runnable() {
            @Override
            public void run() {
                loadDetails();
            }
        });
    }

    private void bindClickListeners() {
        stateRoot.setClickable(true);
        stateRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setExpanded also reloads the WebView, so each tap re-renders the question with
                // or without answer and explanation.
                setExpanded(!detModel.isExpand());
            }
        });
        detTipsRoot.setClickable(true);
        detTipsRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 is the one onActivityResult checks; the current mark is passed
                // so the editor starts from the existing text.
                Intent intent = new Intent(KeTangDetActivity.this, KeTangXiTiMarkActivity.class);
                intent.putExtra("content", detModel.getMark());
                openActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Reapplies the current flag rather than changing it, which refreshes both the labels and the
     * WebView after new question text has been stored.
     */
    private void refreshExpand() {
        setExpanded(detModel.isExpand());
    }

    private void refreshViews() {
        updateMarkText();
        setupCorrectList();
        setupErrorList();
        setupNotKnownList();
    }

    /**
     * A null or empty mark shows the prompt to add a remark instead of blank text, so the remark
     * bar always has something to tap.
     */
    private void updateMarkText() {
        if (TextUtils.isEmpty(detModel.getMark())) {
            detTips.setText("添加习题备注");
        } else {
            detTips.setText(detModel.getMark());
        }
    }

    /**
     * The flag is stored before the labels are chosen from it, and loadWebContent runs in both
     * branches because buildHtml reads the same flag.
     */
    private void setExpanded(boolean expanded) {
        detModel.setExpand(expanded);
        if (detModel.isExpand()) {
            stateText.setText("收起详情");
            stateIcon.setText(getString(ResourceIds.StringRes.icon_indicator_up));
        } else {
            stateText.setText("展开详情");
            stateIcon.setText(getString(ResourceIds.StringRes.icon_indicator_down));
        }
        loadWebContent();
    }

    private void loadWebContent() {
        // The string is passed as UTF-8 HTML as it stands, not Base64 or URL-encoded.
        webView.loadDataWithBaseURL(null, buildHtml(), "text/html", "UTF-8", null);
    }

    /**
     * The first call builds the adapter and grid; later calls only notify, because the adapter
     * reads detModel's list on every bind rather than holding a copy. A null or empty list reports
     * one item that shows the placeholder, so the grid never collapses: ["A","B"] gives two cells,
     * null gives one placeholder cell.
     */
    public void setupCorrectList() {
        if (correctAdapter == null) {
            correctAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView textView = holder.getView(ResourceIds.IdRes2.item_normal_tv);
                    if (detModel.getCorrect() == null || detModel.getCorrect().size() == 0) {
                        textView.setText("暂无");
                        return;
                    }
                    textView.setText(detModel.getCorrect().get(position));
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_normal_tv;
                }

                @Override
                public int getItemCount() {
                    if (detModel.getCorrect() == null || detModel.getCorrect().size() == 0) {
                        return 1;
                    }
                    return detModel.getCorrect().size();
                }
            };

            // Five columns: twelve names lay out as rows of 5, 5 and 2. Auto-measure lets the grid
            // size its height to its rows.
            GridLayoutManager mgr = new GridLayoutManager(this, 5);
            mgr.setAutoMeasureEnabled(true);
            rightRecycler.setLayoutManager(mgr);
            rightRecycler.setAdapter(correctAdapter);
        } else {
            correctAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern as setupCorrectList, but for detModel's error list and the notRightRecycler
     * grid; an empty list again shows one placeholder cell.
     */
    public void setupErrorList() {
        if (errorAdapter == null) {
            errorAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView textView = holder.getView(ResourceIds.IdRes2.item_normal_tv);
                    if (detModel.getError() == null || detModel.getError().size() == 0) {
                        textView.setText("暂无");
                        return;
                    }
                    textView.setText(detModel.getError().get(position));
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_normal_tv;
                }

                @Override
                public int getItemCount() {
                    if (detModel.getError() == null || detModel.getError().size() == 0) {
                        return 1;
                    }
                    return detModel.getError().size();
                }
            };
            GridLayoutManager mgr = new GridLayoutManager(this, 5);
            mgr.setAutoMeasureEnabled(true);
            notRightRecycler.setLayoutManager(mgr);
            notRightRecycler.setAdapter(errorAdapter);
        } else {
            errorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same pattern again for the not-known list, shown in notAnsRecycler.
     */
    public void setupNotKnownList() {
        if (notKnownAdapter == null) {
            notKnownAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView textView = holder.getView(ResourceIds.IdRes2.item_normal_tv);
                    if (detModel.getNotKnown() == null || detModel.getNotKnown().size() == 0) {
                        textView.setText("暂无");
                        return;
                    }
                    textView.setText(detModel.getNotKnown().get(position));
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_normal_tv;
                }

                @Override
                public int getItemCount() {
                    if (detModel.getNotKnown() == null || detModel.getNotKnown().size() == 0) {
                        return 1;
                    }
                    return detModel.getNotKnown().size();
                }
            };
            GridLayoutManager mgr = new GridLayoutManager(this, 5);
            mgr.setAutoMeasureEnabled(true);
            notAnsRecycler.setLayoutManager(mgr);
            notAnsRecycler.setAdapter(notKnownAdapter);
        } else {
            notKnownAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A non-empty pid_title wins: the result is timu plus pid_title, and the expand flag is
     * ignored. Otherwise the answer and explanation are appended only when expanded, answer first.
     * Example: timu "<p>Q</p>", answer "B", empty explanation, expanded, gives "<p>Q</p><p>[答案]
     * B</p><p>[解析] <br />无</p>"; collapsed gives just "<p>Q</p>".
     */
    private String buildHtml() {
        String html = detModel.getTimu();
        String pidTitle = detModel.getPid_title();
        if (TextUtils.isEmpty(pidTitle)) {
            if (detModel.isExpand()) {
                String explain = "<p>[解析] <br />";
                if (TextUtils.isEmpty(detModel.getExplain())) {
                    explain += "无";
                } else {
                    explain += detModel.getExplain();
                }
                explain += "</p>";
                String answer = "<p>[答案] " + detModel.getAnswer() + "</p>";
                html = html + answer + explain;
            }
            return html;
        } else {
            return html + pidTitle;
        }
    }

    /**
     * The three adapters stay null until the first setup call creates them; that null check
     * decides whether a grid is built or only refreshed.
     */
    private RecyclerView notAnsRecycler;
    private BaseAdapter correctAdapter;
    private BaseAdapter errorAdapter;
    private BaseAdapter notKnownAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's OK result is handled. An empty text shows a message and submits
        // nothing, so the stored mark is unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String markStr = data.getStringExtra("result");
            if (TextUtils.isEmpty(markStr)) {
                showMessage(rightRecycler, "内容不能为空");
            } else {
                submitRemark(markStr);
            }
        }
    }

    /**
     * The three requests run as a chain: details, then analysis (from parseDetails), then remark
     * (from parseAnalysis). The loading indicator shown here is hidden by onAfter in loadRemark or
     * by the failure paths in this method and in loadAnalysis.
     */
    private void loadDetails() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "lesson_new/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .execute(new BaseHttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The callback is raw here, so the result arrives as Object and is cast to
                        // the details model.
                        parseDetails((BaseModel<KeTangDetWebViewModel>) o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        showMessage(rightRecycler, ret.getMsg());
                    }

                    // Stores the question fields only; nothing is rendered until the analysis
                    // request ends through refreshExpand and refreshViews. If this request fails
                    // or returns no data, the chain stops and the WebView and grids stay unfilled.
                    public void parseDetails(BaseModel<KeTangDetWebViewModel> model) {
                        detModel.setTimu(model.getData().getTitle());
                        detModel.setExplain(model.getData().getParse());
                        detModel.setAnswer(model.getData().getAnswer());
                        detModel.setPid_title(model.getData().getPid_title());
                        loadAnalysis();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        hideLoading();
                        showMessage(rightRecycler, ret.getMsg());
                    }
                });
    }

    /**
     * Called only from parseDetails, so uuid-based details are already in detModel when this
     * response arrives.
     */
    private void loadAnalysis() {
        HttpRequests.createSchoolTokenRequest(this, "lesson_new/question/students")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .addParams("lesson_id", lessonId)
                .execute(new BaseHttpCallback<BaseModel<KeTangDetFenxiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangDetFenxiModel> o) {
                        parseAnalysis(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }

                    // Even on failure, the question and whatever lists detModel already holds are
                    // rendered; null lists show as placeholder cells.
                    @Override
                    public void onFail(ws_ret ret) {
                        hideLoading();
                        showMessage(rightRecycler, ret.getMsg());
                        refreshExpand();
                        refreshViews();
                    }

                    public void parseAnalysis(BaseModel<KeTangDetFenxiModel> model) {
                        // With a null or empty list, detModel's three lists are left as they were
                        // rather than cleared, and the grids show those values.
                        if (model.getData().getList() != null && model.getData().getList().size() > 0) {
                            List<String> correct = new ArrayList<>();
                            List<String> error = new ArrayList<>();
                            List<String> notKnown = new ArrayList<>();
                            // judge: 1 = correct, 0 = wrong, anything else = not answered
                            for (int i = 0; i < model.getData().getList().size(); i++) {
                                KeTangDetFenxiModel.ListEntity item = model.getData().getList().get(i);
                                int status = item.getJudge();
                                if (item.getJudge() == 1) {
                                    correct.add(item.getName());
                                } else if (status == 0) {
                                    error.add(item.getName());
                                } else {
                                    notKnown.add(item.getName());
                                }
                            }
                            detModel.setCorrect(correct);
                            detModel.setError(error);
                            detModel.setNotKnown(notKnown);
                        }
                        // Rendering happens before the remark request, so the question and grids
                        // appear while the remark still loads. Only this success path continues
                        // the chain; failure and no-data stop after rendering.
                        refreshExpand();
                        refreshViews();
                        loadRemark();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                        hideLoading();
                        showMessage(rightRecycler, ret.getMsg());
                        refreshExpand();
                        refreshViews();
                    }
                });
    }

    /**
     * Started only from parseAnalysis. A failed or empty response only shows a message, and the
     * remark bar keeps its prompt text.
     */
    private void loadRemark() {
        HttpRequests.createSchoolTokenRequest(this, "lesson_new/question/show_remark")
                .addHeader("k12av", "1.1")
                .addParams("uuid", uuid)
                .addParams("lesson_id", lessonId)
                .execute(new BaseHttpCallback<BaseModel<KeTangMarkModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangMarkModel> o) {
                        parseRemark(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(rightRecycler, ret.getMsg());
                    }

                    public void parseRemark(BaseModel<KeTangMarkModel> model) {
                        // Only the remark text is refreshed; the WebView and grids are not touched
                        // by this response.
                        detModel.setMark(model.getData().getSummary());
                        updateMarkText();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showMessage(rightRecycler, ret.getMsg());
                    }
                });
    }

    /**
     * detModel.mark changes only in onRemarkSaved, so a failed submit leaves the previously shown
     * remark in place. markStr is final because the callback reads it after the request completes.
     */
    private void submitRemark(final String markStr) {
        showLoading();
        HttpRequests.createSchoolRequest(this, "lesson_new/question/remark_edit")
                .addParams("lesson_id", "" + lessonId)
                .addParams("uuid", "" + uuid)
                .addParams("summary", markStr)
                .addHeader("k12av", "1.1")
                .execute(new BaseHttpCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // This raw callback delivers the response as Object, which is cast to
                        // ws_ret for the success handler.
                        onRemarkSaved((ws_ret) o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Hides the indicator that this method showed before sending the request.
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(rightRecycler, ret.getMsg());
                    }

                    public void onRemarkSaved(ws_ret ret) {
                        showMessage(rightRecycler, "提交成功");
                        detModel.setMark(markStr);
                        updateMarkText();
                    }
                });

    }
}
