/*
 * Requests the students' answers to one exercise once the view is ready, then turns them into one
 * QuestionTypeModel per question. The first student's question list sets which questions there are
 * and in what order. For each question, only students with attend == 1 add an answer, and a judge
 * of 1 counts as right. The questions list and the parallel itemIds list feed the rows; a tap
 * stores the whole list in AnswerCache and opens the detail screen at that position. show is
 * package-visible and is overridden by the student page, which reuses the same request.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.KeTangFenXiTiMuTongJiDetailActivity;
import com.elretra.manager.teachermodule.response.KeTangFenXiTiMuTongJiDetailModel;
import com.elretra.manager.teachermodule.response.QuestionTypeModel;
import com.elretra.manager.teachermodule.utils.AnswerCache;

import java.util.ArrayList;
import java.util.List;

/**
 * "题目统计" page of a classroom exercise (type_id, content_id, class_id, title): the exercise's questions, from the
 * students' answers (lesson_record/exercise_student_detail), each with the rate of the students who submitted. A
 * question opens KeTangFenXiTiMuTongJiDetailActivity, which reads it at its position from AnswerCache.
 */
public class KeTangFenXiQuestionTongjiFragment extends BaseLazyFragment {

    private MultiStateView stateView;
    RecyclerView recyclerView;
    /**
     * questions and itemIds are filled together in show, so index i of each belongs to the same
     * question and to the row at position i.
     */
    private List<QuestionTypeModel> questions = new ArrayList<>();
    private List<Integer> itemIds = new ArrayList<>();
    /**
     * True when score_mode is 1; it picks the row label "得分率" or "正确率" and is passed on as
     * isHasScore.
     */
    private boolean hasScore;

    public static KeTangFenXiQuestionTongjiFragment newInstance(int typeId, int contentId, String classId, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_id", typeId);
        bundle.putInt("content_id", contentId);
        bundle.putString("class_id", classId);
        bundle.putString("title", title);
        KeTangFenXiQuestionTongjiFragment fragment = new KeTangFenXiQuestionTongjiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        // Reuses the notice list layout, which provides the multiStateView and recycler ids bound
        // below.
        return R.layout.fragment_jiaxiao_index;
    }

    @Override
    public void bindView(View view) {
        stateView = $(view, R.id.multiStateView);
        recyclerView = $(view, R.id.recycler);
    }

    @Override
    public void afterView() {
        // Only type_id and content_id are sent, as strings; class_id is not sent, and title is
        // only passed on to the detail screen.
        HttpRequests.createSchoolTokenRequest(getActivity(), "lesson_record/exercise_student_detail").with(this)
                .addHeader("k12av", "1.1")
                .addParams("type_id", String.valueOf(getArguments().getInt("type_id")))
                .addParams("content_id", String.valueOf(getArguments().getInt("content_id")))
                .build().execute(new BaseHttpCallback<BaseModel<KeTangFenXiTiMuTongJiDetailModel>>() {
            @Override
            public void onSuccess(BaseModel<KeTangFenXiTiMuTongJiDetailModel> model) {
                show(model.getData());
            }

            @Override
            public void onFail(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ret) {
                // The server's message becomes the text of the empty state.
                stateView.setEmptyMsg(ret.getMsg());
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });
    }

    /** The questions as every student's list gives them; the answers and the rate from those who submitted. */
    void show(KeTangFenXiTiMuTongJiDetailModel data) {
        hasScore = data.getScore_mode() == 1;
        List<KeTangFenXiTiMuTongJiDetailModel.ListEntity> students = data.getList();
        // The first student's question count bounds the loop. An empty student list skips it, and
        // show still ends in CONTENT with no rows. Every attending student's list is read at the
        // same index i, so it must be at least as long and in the same order.
        for (int i = 0; !students.isEmpty() && i < students.get(0).getQuestions().size(); i++) {
            KeTangFenXiTiMuTongJiDetailModel.ListEntity.QuestionsEntity item = students.get(0).getQuestions().get(i);
            List<QuestionTypeModel.AnswerBean> answers = new ArrayList<>();
            int right = 0;
            for (KeTangFenXiTiMuTongJiDetailModel.ListEntity student : students) {
                // A student whose attend is not 1 adds neither an answer nor a count, so they are
                // left out of the rate's denominator.
                if (student.getAttend() == 1) {
                    KeTangFenXiTiMuTongJiDetailModel.ListEntity.QuestionsEntity answer = student.getQuestions().get(i);
                    right += answer.getJudge() == 1 ? 1 : 0;
                    // a choice or true/false shows what the student chose, any other question right (1) or wrong (0)
                    answers.add(new QuestionTypeModel.AnswerBean(item.getQuestion_type() <= 2 ? answer.getAnswer()
                            : answer.getJudge() == 1 ? "1" : "0", student.getStudent_name()));
                }
            }
            QuestionTypeModel question = new QuestionTypeModel();
            // The position is the index in questions, which is the position the detail screen uses
            // to find this question in AnswerCache.
            question.setPosition(i);
            question.setsNumber(item.getSort());
            question.setType(item.getQuestion_type());
            question.setBody(item.getTitle());
            question.setAnalysis(item.getParse());
            question.setAnswer(item.getRight_answer());
            // Integer percent, rounded down: 2 right out of 3 attending gives 200 / 3 = 66. With
            // no attending students the rate is 0, so there is no division by zero.
            question.setRate(String.valueOf(answers.isEmpty() ? 0 : right * 100 / answers.size()));
            question.setAnswerList(answers);
            // The same answer list is set both as the answer list and as the subject answer list.
            question.setSubjectAnswerList(answers);
            questions.add(question);
            itemIds.add(item.getQuestion_item_id());
        }
        NormalAdapter<QuestionTypeModel> adapter = new NormalAdapter<QuestionTypeModel>(questions, R.layout.item_dati_detail) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                ((TextView) holder.getView(R.id.icon_title)).setText(questions.get(position).getsNumber() + ".");
                ((TextView) holder.getView(R.id.tv_name)).setText((hasScore ? "得分率: " : "正确率: ") + questions.get(position).getRate() + "%");
            }
        };
        adapter.setItemClickListener(position -> {
            // The list is saved on every tap, before the activity starts, so the detail screen
            // finds the current list at the passed position.
            AnswerCache.getInstance().saveQuestionTypes(questions);
            Intent intent = buildIntent(KeTangFenXiTiMuTongJiDetailActivity.class);
            intent.putExtra("title", getArguments().getString("title"));
            intent.putExtra("position", position);
            intent.putExtra("type_id", String.valueOf(getArguments().getInt("type_id")));
            intent.putExtra("content_id", String.valueOf(getArguments().getInt("content_id")));
            // The id comes from itemIds at the tapped position and is sent as a string.
            intent.putExtra("question_item_id", String.valueOf(itemIds.get(position)));
            intent.putExtra("isHasScore", hasScore);
            launchIntent(intent);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Set even when no question was built, so an exercise with no students shows an empty list
        // rather than the empty state.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }
}
