package com.elretra.manager.teachermodule.fragment;

import android.os.Bundle;
import android.view.View;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;

/**
 * "题目统计" page of a classroom exercise (type_id, content_id, class_id, title). The tree names no
 * endpoint for the per-question statistics, so the page shows its empty state.
 */
public class KeTangFenXiQuestionTongjiFragment extends BaseLazyFragment {

    private MultiStateView stateView;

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
        return R.layout.fragment_jiaxiao_index;
    }

    @Override
    public void bindView(View view) {
        stateView = $(view, R.id.multiStateView);
    }

    @Override
    public void afterView() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }
}
