package com.elretra.manager.teachermodule.fragment;

import android.os.Bundle;
import android.view.View;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;

/**
 * "学生统计" page of a classroom exercise (type_id, content_id). The tree names no
 * endpoint for the per-student statistics, so the page shows its empty state.
 */
public class KeTangFenXiStuTongjiFragment extends BaseLazyFragment {

    private MultiStateView stateView;

    public static KeTangFenXiStuTongjiFragment newInstance(int typeId, int contentId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_id", typeId);
        bundle.putInt("content_id", contentId);
        KeTangFenXiStuTongjiFragment fragment = new KeTangFenXiStuTongjiFragment();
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
