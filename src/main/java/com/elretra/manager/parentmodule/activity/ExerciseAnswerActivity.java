/*
 * Shows the answers of one exercise as a list of question-type groups, each group with its own
 * inner list. loadAnswers first fetches answer pictures into answerJdModel, and its onAfter starts
 * loadAnswerList, so the two requests run one after the other. handleAnswers flattens child
 * questions into their group's list, drops entries without an answer and appends a picture group
 * when pictures exist; onNoData builds a model holding only that picture group. setupAnswerList
 * binds each group by type_id to a choice list, a true/false grid or an image grid, and tapping an
 * image opens a photo pager.
 */
package com.elretra.manager.parentmodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.k12cloud.k12photopicker.ui.PhotoPagerActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.ExerciseAnswerJDModel;
import com.elretra.manager.parentmodule.response.ExerciseAnswersModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ExerciseAnswerActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView answerRecycler;
    IconTextView backButton;
    MarqueeTextView titleView;
    private int exerciseId;
    /**
     * Groups bound by the outer adapter; onBindItem reads this field by position, so it must hold
     * the list the adapter counts.
     */
    private ExerciseAnswersModel answersModel;
    /**
     * Picture answer URLs; null until the picture request returns a body, and checked before any
     * picture group is added.
     */
    private ExerciseAnswerJDModel answerJdModel;

    private NormalAdapter adapter;

    /**
     * Sorts the list in place by ascending id and returns the same list; for example, ids 7, 3, 5
     * become 3, 5, 7. It runs on every bind, so the model's own list order changes. Returning
     * -1/0/1 instead of subtracting ids avoids int overflow for ids far apart.
     */
    private static List<ExerciseAnswersModel.QuestionEntity.ListEntity> sortById(List<ExerciseAnswersModel.QuestionEntity.ListEntity> listEntities) {
        Collections.sort(listEntities, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntities((ExerciseAnswersModel.QuestionEntity.ListEntity) o1, (ExerciseAnswersModel.QuestionEntity.ListEntity) o2);
            }

            public int compareEntities(ExerciseAnswersModel.QuestionEntity.ListEntity p1, ExerciseAnswersModel.QuestionEntity.ListEntity p2) {
                int i1 = p1.getId();
                int i2 = p2.getId();
                return i1 > i2 ? 1 : (i1 == i2 ? 0 : -1);
            }
        });
        return listEntities;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
            return;
        }

    }

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_exercise_answers;
    }

    @Override
    public void initViews() {
        answerRecycler = (RecyclerView) findView(ParentResources.Id.rlvExerciseAnswer);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("练习答案");
        // The caller must put exercise_id in the intent extras; getExtras() returns null when the
        // intent has none.
        exerciseId = getIntent().getExtras().getInt("exercise_id");
        loadAnswers();
    }

    public void loadAnswers() {
        // The loading view stays up across both requests; it is hidden only in loadAnswerList's
        // onAfter.
        showLoading();
        HttpRequests.createSchoolTokenRequest(this, "exercise/answer_pic")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .build().execute(new BaseHttpCallback<BaseModel<ExerciseAnswerJDModel>>() {
            @Override
            public void onSuccess(BaseModel<ExerciseAnswerJDModel> o) {
                handleJdModel((BaseModel) o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Starting the answer list from here, not in parallel, means answerJdModel is read
                // only after the picture request has finished.
                loadAnswerList();
            }

            public void handleJdModel(BaseModel<ExerciseAnswerJDModel> model) {
                // A null body leaves answerJdModel unchanged, so no picture group is added later.
                if (model != null) {
                    answerJdModel = model.getData();
                }
            }

            @Override
            public void onFail(ws_ret error) {

            }

            @Override
            public void onNoData(ws_ret error) {

            }
        });

    }

    public void loadAnswerList() {

        HttpRequests.createSchoolTokenRequest(this, "exercise/answer")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .with(this)
                .build().execute(new BaseHttpCallback<BaseModel<ExerciseAnswersModel>>() {
            @Override
            public void onSuccess(BaseModel<ExerciseAnswersModel> o) {
                handleAnswers(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                // The server's error message is shown in a snackbar anchored to the answer list.
                SnackbarUtils.showShortSnackbar(answerRecycler, error.getMsg());
            }

            @Override
            public void onNoData(ws_ret error) {
                // With no textual answers, the model holds at most the picture group, so the
                // pictures still appear; with no pictures either, the list is empty.
                answersModel = new ExerciseAnswersModel();
                List<ExerciseAnswersModel.QuestionEntity> questionEntitys = new ArrayList<>();
                if (answerJdModel == null || answerJdModel.getAnswer().isEmpty()) {
                } else {

                    ExerciseAnswersModel.QuestionEntity jdEntity = new ExerciseAnswersModel.QuestionEntity();
                    jdEntity.setType_id(3);
                    jdEntity.setType_name("答案图片");
                    questionEntitys.add(jdEntity);
                }
                answersModel.setQuestion(questionEntitys);
                setupAnswerList();
            }

            public void handleAnswers(BaseModel<ExerciseAnswersModel> model) {
                // The inner loop reads size() on every pass, so the copies it appends are visited
                // too, but their child is null, so they are never expanded again. For example,
                // entry 10 with children 11 and 12 becomes [10, 11, 12] in the same group, and the
                // parent stays in the list.
                for (int i = 0; i < model.getData().getQuestion().size(); i++) {
                    for (int j = 0; j < model.getData().getQuestion().get(i).getList().size(); j++) {
                        //将child中的子题展开到同一列表中
                        if (model.getData().getQuestion().get(i).getList().get(j).getChild() != null && model.getData().getQuestion().get(i).getList().get(j).getChild().size() != 0) {
                            for (int k = 0; k < model.getData().getQuestion().get(i).getList().get(j).getChild().size(); k++) {
                                ExerciseAnswersModel.QuestionEntity.ListEntity listEntity = new ExerciseAnswersModel.QuestionEntity.ListEntity();
                                listEntity.setId(model.getData().getQuestion().get(i).getList().get(j).getChild().get(k).getId());
                                listEntity.setNumber(model.getData().getQuestion().get(i).getList().get(j).getChild().get(k).getNumber());
                                listEntity.setAnswer(model.getData().getQuestion().get(i).getList().get(j).getChild().get(k).getAnswer());
                                listEntity.setChild(null);
                                model.getData().getQuestion().get(i).getList().add(listEntity);
                            }
                        }
                    }
                }
                // The iterator's remove is needed to delete while walking the list.
                // TextUtils.isEmpty drops entries whose answer is null or empty, which usually
                // removes the parent of flattened children; in the example above, 10 with answer
                // "" leaves [11, 12].
                for (int i = 0; i < model.getData().getQuestion().size(); i++) {
                    Iterator<ExerciseAnswersModel.QuestionEntity.ListEntity> iterator = model.getData().getQuestion().get(i).getList().iterator();
                    while (iterator.hasNext()) {
                        ExerciseAnswersModel.QuestionEntity.ListEntity entity = iterator.next();
                        if (TextUtils.isEmpty(entity.getAnswer()))
                            iterator.remove();
                    }
                }

                answersModel = model.getData();
                // The picture group has type_id 3 and no entry list; setupImageList takes its
                // items from answerJdModel instead.
                if (answerJdModel == null || answerJdModel.getAnswer().isEmpty()) {
                } else {
                    ExerciseAnswersModel.QuestionEntity jdEntity = new ExerciseAnswersModel.QuestionEntity();
                    jdEntity.setType_id(3);
                    jdEntity.setType_name("答案图片");
                    answersModel.getQuestion().add(jdEntity);
                }
                setupAnswerList();
            }
        });
    }

    private void setupAnswerList() {
        // The outer adapter is built once and keeps the question list it was given; later calls
        // only refresh it.
        if (adapter == null) {
            adapter = new NormalAdapter<ExerciseAnswersModel.QuestionEntity>(answersModel.getQuestion(), ParentResources.Layout.item_ex_answer_layout) {

                @Override
                protected void onBindItem(BaseViewHolder holder, final int position) {
                    TextView tvAnswerTitle = (TextView) holder.getView(ParentResources.Id.tvAnswerTitle);
                    RecyclerView rlvAnswerItem = (RecyclerView) holder.getView(ParentResources.Id.rlvAnswerItem);
                    tvAnswerTitle.setText(answersModel.getQuestion().get(position).getType_name());

                    // Types 1 and 2 sort their entries by id before display, type 3 shows the
                    // pictures, and any other type gets no inner adapter here.
                    switch (answersModel.getQuestion().get(position).getType_id()) {
                        case 1://选择题
                            setupChoiceList(rlvAnswerItem, sortById(answersModel.getQuestion().get(position).getList()));
                            break;
                        case 2://判断题
                            setupJudgeList(rlvAnswerItem, sortById(answersModel.getQuestion().get(position).getList()));
                            break;
                        case 3://答案图片
                            setupImageList(rlvAnswerItem);
                            break;
                    }
                }
            };
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            answerRecycler.setLayoutManager(linearLayoutManager);
            answerRecycler.setHasFixedSize(true);
            answerRecycler.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupChoiceList(RecyclerView rlvAnswerItem, final List<ExerciseAnswersModel.QuestionEntity.ListEntity> listEntitys) {
        NormalAdapter adapter = new NormalAdapter<ExerciseAnswersModel.QuestionEntity.ListEntity>(listEntitys, ParentResources.Layout.item_exercise_answer_xuanze) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView numberText = (TextView) holder.getView(ParentResources.Id.item_exercise_answer_position);
                RecyclerView rlv = (RecyclerView) holder.getView(ParentResources.Id.item_exercise_answer_recycle);
                numberText.setText(listEntitys.get(position).getNumber() + ".");
                // A choice answer is a comma-separated string shown one option per cell in a
                // horizontal row; for example, "A,C" becomes ["A", "C"] under the label "3." for
                // number 3.
                final List<String> list = Arrays.asList(listEntitys.get(position).getAnswer().split(","));
                NormalAdapter<String> apter = new NormalAdapter<String>(list, ParentResources.Layout.item_exercise_answer_xuanze_item) {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, int position) {
                        TextView tv = (TextView) holder.getView(ParentResources.Id.item_exercise_answer_item);
                        tv.setText(list.get(position).toString());
                    }
                };
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ExerciseAnswerActivity.this, LinearLayoutManager.HORIZONTAL, false);
                linearLayoutManager.setAutoMeasureEnabled(true);
                rlv.setHasFixedSize(true);
                rlv.setLayoutManager(linearLayoutManager);

                rlv.setAdapter(apter);


            }
        };
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rlvAnswerItem.setLayoutManager(linearLayoutManager);
        rlvAnswerItem.setHasFixedSize(true);
        rlvAnswerItem.setAdapter(adapter);

    }

    private void setupJudgeList(RecyclerView rlvAnswerItem, final List<ExerciseAnswersModel.QuestionEntity.ListEntity> listEntitys) {
        NormalAdapter adapter = new NormalAdapter<ExerciseAnswersModel.QuestionEntity.ListEntity>(listEntitys, ParentResources.Layout.ex_judge_answer_item_layout) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView numberText = (TextView) holder.getView(ParentResources.Id.ex_answer_num);
                IconTextView answerIcon = (IconTextView) holder.getView(ParentResources.Id.ex_judge_answer);
                numberText.setText(listEntitys.get(position).getNumber() + ".");
                // The answer string "0" shows the cancel icon; any other value, including an empty
                // one, shows the correct icon.
                if (listEntitys.get(position).getAnswer().equals("0")) {
                    answerIcon.setText(getString(ParentResources.StringRes.icon_cancel));
                } else {
                    answerIcon.setText(getString(ParentResources.StringRes.icon_exercise_panduanright));
                }

            }
        };
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        rlvAnswerItem.setItemAnimator(new DefaultItemAnimator());
        rlvAnswerItem.setHasFixedSize(true);
        rlvAnswerItem.setLayoutManager(gridLayoutManager);
        rlvAnswerItem.setAdapter(adapter);

    }

    private void setupImageList(RecyclerView rlvAnswerItem) {
        final NormalAdapter<String> imageAdapter = new NormalAdapter<String>(answerJdModel.getAnswer(), ParentResources.Layout.ex_answer_img_layout) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                SimpleDraweeView imgAnswer = (SimpleDraweeView) holder.getView(ParentResources.Id.imgAnswer);
                // The view's current size is passed to the sized-URL helper; before the first
                // layout pass, getWidth and getHeight both return 0.
                int width = imgAnswer.getWidth();
                int height = imgAnswer.getHeight();
                String imgUrl = Utils.getSizedImageUrl(imgAnswer.getContext(), answerJdModel.getAnswer().get(position), width, height, Utils.IMGTYPE.WH);
                imgAnswer.setImageURI(Utils.toImageUri(imgUrl));
            }
        };

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setAutoMeasureEnabled(true);
        rlvAnswerItem.setItemAnimator(new DefaultItemAnimator());
        rlvAnswerItem.setHasFixedSize(true);
        rlvAnswerItem.setLayoutManager(gridLayoutManager);
        rlvAnswerItem.setAdapter(imageAdapter);

        // A tap opens the photo pager on the full list of picture URLs, starting at the tapped
        // position.
        imageAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                PhotoPagerActivity.launch(ExerciseAnswerActivity.this, ParentUtils.buildPhotoUrls(ExerciseAnswerActivity.this, answerJdModel.getAnswer()), position);
            }
        });


    }
}
