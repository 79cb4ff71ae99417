/*
 * Extends the question page and keeps its request and callbacks, but overrides show. The same
 * per-student response becomes one row per student instead of one per question. Each row shows
 * whether the student submitted, and either their score or their count of right questions, chosen
 * by score_mode. A tap opens that student's answers.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.KeTangFenXiStuAnswerActivity;
import com.elretra.manager.teachermodule.response.KeTangFenXiTiMuTongJiDetailModel;

import java.util.List;

/**
 * "学生统计" page of a classroom exercise (type_id, content_id): the class's students with their result
 * (lesson_record/exercise_student_detail); a student opens their answers (KeTangFenXiStuAnswerActivity).
 */
public class KeTangFenXiStuTongjiFragment extends KeTangFenXiQuestionTongjiFragment {

    /**
     * Sets only type_id and content_id, the two arguments the parent's afterView reads for the
     * request.
     */
    public static KeTangFenXiStuTongjiFragment newInstance(int typeId, int contentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_id", typeId);
        bundle.putInt("content_id", contentId);
        KeTangFenXiStuTongjiFragment fragment = new KeTangFenXiStuTongjiFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Reads the same students' answers as the question page, and shows each student's result. */
    @Override
    void show(KeTangFenXiTiMuTongJiDetailModel data) {
        // The same score_mode == 1 rule as the question page decides between showing scores and
        // showing counts.
        showStudents(data.getList(), data.getScore_mode() == 1);
    }

    /**
     * The parent's questions and itemIds lists stay empty here; rows come straight from the
     * response's student list.
     */
    private void showStudents(final List<KeTangFenXiTiMuTongJiDetailModel.ListEntity> students, final boolean hasScore) {
        NormalAdapter<KeTangFenXiTiMuTongJiDetailModel.ListEntity> adapter = new NormalAdapter<KeTangFenXiTiMuTongJiDetailModel.ListEntity>(students, R.layout.item_dati_detail) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                KeTangFenXiTiMuTongJiDetailModel.ListEntity student = students.get(position);
                ((TextView) holder.getView(R.id.icon_title)).setText(student.getStudent_name());
                ((TextView) holder.getView(R.id.tv_name)).setText(student.getAttend() == 0 ? "未提交" : hasScore
                        ? "得分 " + student.getScore() + " 分/共" + student.getFull_score() + "分"
                        : "正确 " + student.getRight_question_count() + " 题/共" + student.getQuestion_count() + "题");
            }
        };
        adapter.setItemClickListener(position -> {
            // as KetangFenxiStuActivity opens a student's answers
            Intent intent = buildIntent(KeTangFenXiStuAnswerActivity.class);
            intent.putExtra("title", students.get(position).getStudent_name());
            // type_id and content_id go out as ints here, while the question page sends them to
            // its detail screen as strings.
            intent.putExtra("type_id", getArguments().getInt("type_id"));
            intent.putExtra("content_id", getArguments().getInt("content_id"));
            intent.putExtra("student_id", students.get(position).getStudent_id());
            launchIntent(intent);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }
}
