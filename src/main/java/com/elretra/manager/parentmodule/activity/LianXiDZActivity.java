/*
 * Shows the user's wrong objective answers for one exercise and lets them pick corrected options
 * to submit again. initData reads the exercise id and loadAnswers fetches the answers.
 * processAnswers then flattens, filters and sorts them inside the shared objectives list, and
 * refreshView binds that list to nested RecyclerViews: one row per question group, one row per
 * wrong item, and a horizontal row of selectable options. Option taps change check flags inside
 * those same entities, so buildAnswerJson later reads the choices straight from objectives.
 * Submitting posts the JSON, broadcasts two EventBus messages and closes, while backing out after
 * any change asks for confirmation first.
 */
package com.elretra.manager.parentmodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.DialogBuilder;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.AnswerJsonModel;
import com.elretra.manager.parentmodule.response.ExMyAnswerModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class LianXiDZActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backButton;
    MarqueeTextView titleView;
    TextView errorCountView, typeNameView, commitButton;
    RecyclerView recyclerView;
    /**
     * totalCount and errorCount are summed once per loaded objective in processAnswers and never
     * reset, so the answers must be loaded only once, as initData does.
     */
    private int exerciseId, totalCount, errorCount;
    private NormalAdapter<ExMyAnswerModel.ObjectiveEntity> adapter;
    /**
     * objectives is both the outer adapter's backing list and the source buildAnswerJson reads, so
     * selection state lives in these entities rather than in the views.
     */
    private List<ExMyAnswerModel.ObjectiveEntity> objectives = new ArrayList<>();
    /**
     * Collects each objective's type name followed by a comma, e.g. "A,B,A,"; joinUniqueTypes
     * turns that into a deduplicated label.
     */
    private StringBuffer typeNames = new StringBuffer();
    /**
     * Set on each commit tap just before submitAnswers, which sends this field as answer_data.
     */
    private String answerData;
    /**
     * Set on the first option tap and never cleared; onBackPressed uses it to decide whether to
     * confirm leaving.
     */
    private boolean modified=false;

    @Override
    public void onClick(View v) {
        // The top-bar back button finishes directly, without the modified check that onBackPressed
        // applies.
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.exercise_detail_dingzhengcommit) {
            answerData = buildAnswerJson();
            Logger.logMessage("answer_data = " + answerData);
            // An empty result means nothing was loaded or some listed question has no option
            // chosen, so the user is asked to correct everything before submitting.
            if (!TextUtils.isEmpty(answerData)) {
                submitAnswers();
            } else {
                SnackbarUtils.showShortSnackbar(recyclerView,"请全部订正后再提交");
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exercise_ding;
    }

    @Override
    public void initView() {
        errorCountView = (TextView) findView(R.id.exercise_ding_numerror);
        typeNameView = (TextView) findView(R.id.tvTiMuName);
        commitButton = (TextView) findView(R.id.exercise_detail_dingzhengcommit);
        recyclerView = (RecyclerView) findView(R.id.exercise_ding_recycle);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("错题订正");
        // getExtras() is used without a null check, so the launching intent must carry an int
        // exercise_id extra.
        exerciseId = getIntent().getExtras().getInt("exercise_id");
        loadAnswers();
    }

    public void loadAnswers() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "exercise/my_answers").with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<ExMyAnswerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ExMyAnswerModel> object) {
                        handleAnswers(object);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret retInfo) {
                        SnackbarUtils.showShortSnackbar(recyclerView,retInfo.getMsg());
                    }

                    // Order matters: processAnswers must reshape objectives and fill the totals
                    // before refreshView binds the list and prints the counts.
                    public void handleAnswers(BaseModel<ExMyAnswerModel> model) {
                        objectives.addAll(model.getData().getObjective());
                        processAnswers();
                        refreshView();
                    }
                });
    }

    private void processAnswers() {
        for (int i = 0; i < objectives.size(); i++) {
            typeNames.append(objectives.get(i).getType_name()).append(",");
            // totalCount adds each group's reported count, while errorCount adds the size of each
            // group's error list.
            totalCount += objectives.get(i).getCount();
            errorCount += objectives.get(i).getError().size();
            // The bound is re-read on each pass, so child copies appended below are visited by
            // this same loop and get their type id and OptionEntity list set up too.
            for (int j = 0; j < objectives.get(i).getDetails().size(); j++) {
                objectives.get(i).getDetails().get(j).setType_id(objectives.get(i).getType_id());
                // Type 2 items get the fixed option string "1,0"; the binders show "0" as the
                // wrong icon and any other value as the right icon.
                if (objectives.get(i).getType_id()==2){
                    objectives.get(i).getDetails().get(j).setOption("1,0");
                }
                if (objectives.get(i).getDetails().get(j).getChild() != null && objectives.get(i).getDetails().get(j).getChild().size() != 0) {
                    for (int k = 0; k < objectives.get(i).getDetails().get(j).getChild().size(); k++) {
                        // Each child becomes a flat DetailsEntity appended to the same details
                        // list, copying title, id, answers, correctness, number, correction and
                        // option string; the parent entry stays in the list as well.
                        ExMyAnswerModel.ObjectiveEntity.DetailsEntity detailsEntity = new ExMyAnswerModel.ObjectiveEntity.DetailsEntity();
                        detailsEntity.setTitle(objectives.get(i).getDetails().get(j).getChild().get(k).getTitle());
                        detailsEntity.setId(objectives.get(i).getDetails().get(j).getChild().get(k).getId());
                        detailsEntity.setMy_answer(objectives.get(i).getDetails().get(j).getChild().get(k).getMy_answer());
                        detailsEntity.setAnswer(objectives.get(i).getDetails().get(j).getChild().get(k).getAnswer());
                        detailsEntity.setIs_right(objectives.get(i).getDetails().get(j).getChild().get(k).getIs_right());
                        detailsEntity.setNumber(objectives.get(i).getDetails().get(j).getChild().get(k).getNumber());
                        detailsEntity.setMy_correct(objectives.get(i).getDetails().get(j).getChild().get(k).getMy_correct());
                        detailsEntity.setOption(objectives.get(i).getDetails().get(j).getChild().get(k).getOption());
                        objectives.get(i).getDetails().add(detailsEntity);
                    }
                }
                // The comma-separated option string becomes unchecked OptionEntity objects, e.g.
                // "A,B,C,D" gives four options and a type 2 item gets two, "1" and "0".
                String[] optionStrings = objectives.get(i).getDetails().get(j).getOption().split(",");
                List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity.OptionEntity> options = new ArrayList<>();
                for (int k = 0; k < optionStrings.length; k++) {
                    options.add(new ExMyAnswerModel.ObjectiveEntity.DetailsEntity.OptionEntity(optionStrings[k], false));
                }
                objectives.get(i).getDetails().get(j).setOptions(options);
            }
        }
        // 展示错题（判断答案是否为空）
        for (int i = 0; i < objectives.size(); i++) {
            for (int j = 0; j < objectives.get(i).getDetails().size(); j++) {
                // Items marked right ("1") or with an empty correct answer are dropped, leaving
                // only wrong questions to correct.
                if (objectives.get(i).getDetails().get(j).getIs_right().equals("1") ||
                        TextUtils.isEmpty(objectives.get(i).getDetails().get(j).getAnswer())) {
                    // Stepping j back after the removal keeps the element that shifts into slot j
                    // from being skipped.
                    objectives.get(i).getDetails().remove(j);
                    j--;
                }
            }
            // Sorting by ascending id also places the appended child entries among the others by
            // their ids.
            sortDetails(objectives.get(i).getDetails());
        }
    }

    private void refreshView() {
        // The label is skipped when no objectives were loaded, since typeNames is then empty.
        if (!TextUtils.isEmpty(typeNames.toString())) {
            typeNameView.setText("(" + joinUniqueTypes(typeNames) + ")");
        }
        // With errorCount 3 and totalCount 10 this shows "3题错误 / 共10题".
        errorCountView.setText(errorCount + "题错误 / 共" + totalCount + "题");
        // The outer adapter is created once; later calls only notify it, since it already holds
        // the objectives list.
        if (adapter == null) {
            adapter = new NormalAdapter<ExMyAnswerModel.ObjectiveEntity>(objectives, R.layout.ex_dz_layout) {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView title = (TextView) holder.getView(R.id.tvTitle);
                    RecyclerView gvAnsewr = (RecyclerView) holder.getView(R.id.rlvAnswerDz);
                    title.setText(ParentUtils.formatNumber(items.get(position).getNumber()) + "、" + items.get(position).getType_name());
                    List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> details = items.get(position).getDetails();
                    // Every bind of a group row builds a fresh inner adapter over that group's
                    // detail list.
                    setupDetailRecycler(gvAnsewr, details);
                }
            };
            final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    // 设置答案适配器
    private void setupDetailRecycler(RecyclerView rvItemAnswers,
                                     final List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> details) {
        NormalAdapter<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> adapterAnswer =
                new NormalAdapter<ExMyAnswerModel.ObjectiveEntity.DetailsEntity>(details, R.layout.item_exercise_ding) {

                    @Override
                    protected void onBindItem(BaseViewHolder holder, final int position) {
                        TextView num = (TextView) holder.getView(R.id.tvNumDZ);
                        IconTextView title = (IconTextView) holder.getView(R.id.tvTitleDZ);
                        final TextView tvType = (TextView) holder.getView(R.id.tvXZType);
                        RecyclerView rlvAnswer = (RecyclerView) holder.getView(R.id.rlvExerciseDZ);
                        num.setText(details.get(position).getNumber() + ".");
                        // Type 1 shows the earlier answer with commas removed, e.g. "A,C" becomes
                        // "AC", and shows tvType only when the correct answer is longer than one
                        // character, the same test the click handler uses for multi-select.
                        if (details.get(position).getType_id() == 1) {
                            tvType.setVisibility(View.VISIBLE);
                            title.setText(String.valueOf(details.get(position).getMy_answer().replace(",", "")));
                            if (details.get(position).getAnswer().length() != 1) {
                                tvType.setVisibility(View.VISIBLE);
                            } else {
                                tvType.setVisibility(View.GONE);
                            }
                        } else {
                            // Other types hide tvType but keep its space, and show the earlier
                            // answer as the wrong icon for "0" and the right icon otherwise.
                            tvType.setVisibility(View.INVISIBLE);
                            if (details.get(position).getMy_answer().equals("0")) {
                                title.setText(getString(R.string.icon_ex_error));
                            } else {
                                title.setText(getString(R.string.icon_ex_right));
                            }
                        }
                        // index copies position so the nested option binder can reach this item's
                        // entity.
                        final int index = position;
                        // 选项列表
                        final NormalAdapter<ExMyAnswerModel.ObjectiveEntity.DetailsEntity.OptionEntity> optionsAdapter = new NormalAdapter<ExMyAnswerModel.ObjectiveEntity.DetailsEntity.OptionEntity>(details.get(position).getOptions(), R.layout.item_exercise_keguan_item) {
                            @Override
                            protected void onBindItem(BaseViewHolder holder, int position1) {
                                IconTextView tv = (IconTextView) holder.getView(R.id.item_exercise_recycler_item);
                                // The background follows the check flag stored in the entity, so
                                // the choice survives rebinding and scrolling.
                                if (details.get(index).getOptions().get(position1).isCheck()) {
                                    tv.setBackgroundResource(R.drawable.ex_correct_after);
                                } else {
                                    tv.setBackgroundResource(R.drawable.ex_correct_before);
                                }
                                if (details.get(index).getType_id() == 1) {
                                    tv.setText(details.get(index).getOptions().get(position1).getOption());
                                } else {
                                    if (details.get(index).getOptions().get(position1).getOption().equals("0")) {
                                        tv.setText(getString(R.string.icon_ex_error));
                                    } else {
                                        tv.setText(getString(R.string.icon_ex_right));
                                    }
                                }
                            }
                        };
                        final LinearLayoutManager manager = new LinearLayoutManager(LianXiDZActivity.this, LinearLayoutManager.HORIZONTAL, false);
                        manager.setAutoMeasureEnabled(true);
                        rlvAnswer.setHasFixedSize(true);
                        rlvAnswer.setLayoutManager(manager);
                        rlvAnswer.setAdapter(optionsAdapter);
                        optionsAdapter.setItemClickListener(new ItemClickListener() {
                            @Override
                            public void onItemClick(int i) {
                                modified=true;
                                // Multi-select (type 1 with a correct answer longer than one
                                // character) toggles only the tapped option; single-select and
                                // every other type first pass the options to setUpdateCheckStatus
                                // and then toggle the tapped one.
                                if (details.get(position).getType_id() == 1) {
                                    if (details.get(position).getAnswer().length() != 1) { // 多选
                                        details.get(position).getOptions().get(i).setCheck(!details.get(position).getOptions().get(i).isCheck());
                                    } else {
                                        details.get(position).setUpdateCheckStatus(details.get(position).getOptions());
                                        details.get(position).getOptions().get(i).setCheck(!details.get(position).getOptions().get(i).isCheck());
                                    }
                                } else {
                                    details.get(position).setUpdateCheckStatus(details.get(position).getOptions());
                                    details.get(position).getOptions().get(i).setCheck(!details.get(position).getOptions().get(i).isCheck());
                                }
                                // Only this option row is refreshed; the choice is read later from
                                // the entities by buildAnswerJson.
                                optionsAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
        LinearLayoutManager managerAnswer = new LinearLayoutManager(LianXiDZActivity.this, LinearLayoutManager.VERTICAL, false);
        rvItemAnswers.setLayoutManager(managerAnswer);
        rvItemAnswers.setHasFixedSize(true);
        rvItemAnswers.setAdapter(adapterAnswer);

    }

    // 提交答案
    private void submitAnswers() {
        showLoading();
        HttpRequests.createSchoolRequest(this, "exercise/submit_objective")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("answer_data", answerData)
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret o) {
                        handleSubmitResult(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret retInfo) {
                        SnackbarUtils.showShortSnackbar(recyclerView,retInfo.getMsg());
                    }

                    public void handleSubmitResult(ws_ret result) {
                        // Posts event codes 10008 then 10007 with no payload before closing, for
                        // any subscribers listening for them.
                        EventBus.getDefault().post(new EventMessage2(10008, null));
                        EventBus.getDefault().post(new EventMessage2(10007, null));
                        SnackbarUtils.showShortSnackbar(recyclerView,result.getMsg());
                        finish();
                    }
                });
    }

    /**
     * This returns "" when no objectives were loaded or when any remaining detail has none of its
     * options checked. Otherwise every remaining detail produces an entry.
     */
    private String buildAnswerJson() {
        if (objectives.isEmpty()) {
            return "";
        }
        List<AnswerJsonModel> answerJsonModelList = new ArrayList<>();
        for (int i = 0; i < objectives.size(); i++) {
            for (int j = 0; j < objectives.get(i).getDetails().size(); j++) {
                // Each item's checked options are joined with commas in list order, e.g. options
                // A,B,C,D with A and C checked give "A,C".
                StringBuffer sb = new StringBuffer();
                for (int k = 0; k < objectives.get(i).getDetails().get(j).getOptions().size(); k++) {
                    if (objectives.get(i).getDetails().get(j).getOptions().get(k).isCheck()) {
                        sb.append(objectives.get(i).getDetails().get(j).getOptions().get(k).getOption());
                        sb.append(",");
                    }
                }
                if (sb.length() > 0) {
                    // Drops the trailing comma left by the join loop.
                    sb.deleteCharAt(sb.length() - 1);
                } else {
                    return "";
                }
                // Each entry pairs the item's number with its joined choice.
                answerJsonModelList.add(new AnswerJsonModel(objectives.get(i).getDetails().get(j).getNumber(), sb.toString()));
            }
        }
        // excludeFieldsWithModifiers() with no arguments replaces Gson's default exclusion of
        // static and transient fields, so such fields are serialized too. If every item was
        // filtered out, the list is empty and this returns "[]", which is not empty, so onClick
        // still submits.
        return new GsonBuilder().excludeFieldsWithModifiers().create().toJson(answerJsonModelList);
    }


    private String joinUniqueTypes(StringBuffer typeNames) {
        String joinedTypes = "";
        // split drops trailing empty strings, so "A,B,A," gives [A, B, A].
        String[] results = typeNames.toString().split(",");
        HashSet<String> uniqueResults = new HashSet<>();
        for (String result : results) {
            uniqueResults.add(result);
        }
        // HashSet.toString gives "[A, B]" and stripping the brackets leaves "A, B"; HashSet order
        // is not defined, so the names may not appear in load order.
        if (uniqueResults.iterator().hasNext()) {
            joinedTypes = uniqueResults.toString().replace("[", "").replace("]", "");
        }
        return joinedTypes;
    }

    @Override
    public void onBackPressed() {
        // Without changes back behaves normally; after any option tap the dialog warns that
        // corrections will be cleared and finishes only on confirm.
        if (modified){
            showExitDialog();
        }else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        DialogBuilder.getInstance().init(this, "", "取消订正，订正的答案将被清空")
                .setButtons("确定", "取消")
                .setConfirmListener(new DialogBuilder.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                })
                .show();
    }

    private static List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> sortDetails(List<ExMyAnswerModel.ObjectiveEntity.DetailsEntity> details) {
        // Uses a raw Comparator and casts each element; comparison is by id only, and since
        // Collections.sort is stable, entries with equal ids keep their relative order.
        Collections.sort(details, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntities((ExMyAnswerModel.ObjectiveEntity.DetailsEntity) o1, (ExMyAnswerModel.ObjectiveEntity.DetailsEntity) o2);
            }

            public int compareEntities(ExMyAnswerModel.ObjectiveEntity.DetailsEntity de1, ExMyAnswerModel.ObjectiveEntity.DetailsEntity de2) {
                int id1 = de1.getId();
                int id2 = de2.getId();
                if (id1 > id2) {
                    return 1;
                } else if (id1 == id2) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        // The list is sorted in place, so callers may ignore the return value, as processAnswers
        // does.
        return details;
    }
}
