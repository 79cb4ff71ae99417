/*
 * Lets the user edit the question groups passed in under the "lists" extra, then hands the edited
 * list back to the caller. initData reads the groups and the "fufenKind" value and shows them,
 * expanded, in an EditextSubjectAdapter. Each group is a row, and its questions are the rows
 * beneath it. The adapter calls onQuestionAdd and onDataChanged, and these change the shared
 * questions list in place. For that reason each group's question list and its sub-items must stay
 * in step.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.adpater.EditextSubjectAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditextSubjectActivity extends BaseActivity implements View.OnClickListener, EditextSubjectAdapter.OnQuestionAddListener, EditextSubjectAdapter.OnDataChangedListener {
    IconTextView backButton;
    MarqueeTextView titleView;
    RecyclerView recyclerView;
    IconTextView confirmButton;
    private List<LianxiPublishQuestionModel> questions;
    private EditextSubjectAdapter adapter;
    /**
     * Read from the "fufenKind" extra, with 0 if it is missing, and returned unchanged by the done
     * button and by the back key.
     */
    private int scoreKind = 0;
    private int questionCount = 0;

    @Override
    public void onClick(View v) {
        // The top-bar back button finishes without calling setResult, so the caller gets
        // RESULT_CANCELED and none of the edits.
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            //完成
            Intent intent = new Intent();
            intent.putExtra("lists", (Serializable) questions);
            intent.putExtra("fufenKind", scoreKind);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_editext_subject;
    }

    @Override
    public void initView() {
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = findView(ResourceIds.IdRes2.normal_topbar_title);
        confirmButton = findView(ResourceIds.IdRes2.normal_topbar_right2);
        recyclerView = findView(ResourceIds.IdRes2.rv_list);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        backButton.setText(getResources().getString(ResourceIds.StringRes.cancel));
        titleView.setText("编辑题目");
        confirmButton.setText("完成");
        confirmButton.setVisibility(View.VISIBLE);
        // This cast is not checked, so the caller must put a serializable List of
        // LianxiPublishQuestionModel under "lists". generateData iterates it straight away.
        questions = (List<LianxiPublishQuestionModel>) getIntent().getSerializableExtra("lists");
        scoreKind = getIntent().getIntExtra("fufenKind", 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the group rows built by generateData. expandAll then opens each group
        // so that its questions appear beneath it.
        adapter = new EditextSubjectAdapter(generateData(), questions, this);
        recyclerView.setAdapter(adapter);
        adapter.expandAll();
        adapter.setOnQuestionAddListener(this);
        adapter.setOnDataChangedListener(this);
    }

    //设置数据
    private ArrayList<MultiItemEntity> generateData() {
        // Only the groups go into the returned list, and each group's questions are attached to it
        // as sub-items. A group with 3 questions gives one row here and 3 more once it is
        // expanded.
        ArrayList<MultiItemEntity> res = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            for (int j = 0; j < questions.get(i).getQuestionList().size(); j++) {
                questions.get(i).addSubItem(questions.get(i).getQuestionList().get(j));
            }
            res.add(questions.get(i));
        }
        return res;
    }

    @Override
    public void onBackPressed() {
        // Unlike the top-bar back button, the system back key keeps the edits: it returns the list
        // and the score kind with RESULT_OK, the same as the done button.
        Intent intent = new Intent();
        intent.putExtra("lists", (Serializable) questions);
        intent.putExtra("fufenKind", scoreKind);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    //添加题目
    private void addQuestions(int count, int type_id, int contentGroupPosition) {
        //计算题目的位置
        Log.i("test5", count + "--" + type_id + "--" + contentGroupPosition);
        // The loop sums the sizes of groups 0 through type_id - 1, which takes in the target group
        // itself, since type_id is a one-based group position. With group sizes 3 and 2 and
        // type_id 2, the sum is 5, so two new questions get the titles "6" and "7".
        int question_index = 0;
        for (int i = 0; i < type_id; i++) {
            question_index += questions.get(i).getQuestionList().size();
        }
        for (int i = 0; i < count; i++) {
            LianxiPublishQuestionModel.QuestionModel question = new LianxiPublishQuestionModel.QuestionModel();
            question.setChild(new ArrayList<>());
            question.setWeike("");
            question.setTitle("" + (i + 1 + question_index));
            question.setIsShow(true);
            question.setRole(0);
            question.setIsChecked(false);
            // The defaults depend on the group's type id. Type 1 gets four options labelled from
            // AppConstants.optionLabels, and type 2 gets two options with the texts "1" and "0".
            // Types 3 and 4 get none. Type 4 scores "5" and types 1 to 3 score "3". Any other id
            // leaves the answer and the score unset.
            switch (questions.get(type_id - 1).getType_id()) {
                case 1:
                    List<LianxiPublishQuestionModel.AnswerModel> answer1s = new ArrayList<>();
                    for (int j = 0; j < 4; j++) {
                        LianxiPublishQuestionModel.AnswerModel answer = new LianxiPublishQuestionModel.AnswerModel();
                        answer.setIs_answer(0);
                        answer.setText(AppConstants.optionLabels[j]);
                        answer1s.add(answer);
                    }
                    question.setAnswer(answer1s);
                    question.setScore("3");
                    break;
                case 2:
                    List<LianxiPublishQuestionModel.AnswerModel> answer3s = new ArrayList<>();
                    for (int j = 0; j < 2; j++) {
                        LianxiPublishQuestionModel.AnswerModel answer = new LianxiPublishQuestionModel.AnswerModel();
                        answer.setIs_answer(0);
                        if (j == 0) {
                            answer.setText("1");
                        } else {
                            answer.setText("0");
                        }
                        answer3s.add(answer);
                    }
                    question.setAnswer(answer3s);
                    question.setScore("3");
                    break;
                case 3:
                    List<LianxiPublishQuestionModel.AnswerModel> answer2s = new ArrayList<>();
                    question.setAnswer(answer2s);
                    question.setScore("3");
                    break;
                case 4:
                    List<LianxiPublishQuestionModel.AnswerModel> answer4s = new ArrayList<>();
                    question.setAnswer(answer4s);
                    question.setScore("5");
                    break;
            }
            // The question goes into the group's question list, which countQuestions and the
            // result read, and also into its sub-items, which the list shows. Adding it to only
            // one would let the screen and the returned data disagree.
            questions.get(type_id - 1).getQuestionList().add(question);
            questions.get(type_id - 1).addSubItem(question);
            // The batch is inserted at consecutive positions from contentGroupPosition, so it
            // keeps its order.
            adapter.addData(i + contentGroupPosition, question);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onQuestionAdd(int count, int type_id, int contentGroupPosition) {
        // The check runs once, against the current total, before any of the count questions are
        // added.
        if (isQuestionLimitReached()) {
            SnackbarUtils.showShortSnackbar(recyclerView, "题目总数已满200，不能再添加题目");
        } else {
            addQuestions(count, type_id, contentGroupPosition);
        }
    }

    @Override
    public void onDataChanged(int questionCount) {
        adapter.notifyDataSetChanged();
        // The screen closes with RESULT_OK only when the adapter reports zero questions and no
        // groups remain. This exit adds no "fufenKind" extra.
        if (questionCount == 0 && (questions == null || questions.size() == 0)) {
            Intent intent = new Intent();
            intent.putExtra("lists", (Serializable) questions);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    //判断题目数量
    private boolean isQuestionLimitReached() {
        return countQuestions() >= 200;
    }

    // 计算题目的数量
    private int countQuestions() {
        questionCount = 0;
        for (int i = 0; i < questions.size(); i++) {
            // A group with a null question list makes the whole count 0.
            if (questions.get(i).getQuestionList() == null) return 0;
            for (int j = 0; j < questions.get(i).getQuestionList().size(); j++) {
                // A question with no children counts once. A question with children counts once
                // per child in place of itself, so one with 3 children adds 3.
                if (questions.get(i).getQuestionList().get(j).getChild() == null || questions.get(i).getQuestionList().get(j).getChild().size() == 0) {
                    questionCount = questionCount + 1;
                } else {
                    for (int k = 0; k < questions.get(i).getQuestionList().get(j).getChild().size(); k++) {
                        questionCount = questionCount + 1;
                    }
                }
            }
        }
        return questionCount;
    }
}
