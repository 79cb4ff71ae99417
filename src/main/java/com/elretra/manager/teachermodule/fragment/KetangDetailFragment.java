/*
 * Shows one lesson record passed in as a Serializable argument: its title, its formatted creation
 * time and its question count followed by "题". The whole root view acts as the tap target and
 * opens KeTangDetActivity with the record's lesson_id, uuid and title. Nothing is fetched from the
 * network; everything comes from the argument.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseLazyFragment;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.KeTangDetActivity;
import com.elretra.manager.teachermodule.response.KeTangListModel;

/**
 * "详情" page of a lesson record: its title, time and question count; the row opens the lesson's
 * question details.
 */
public class KetangDetailFragment extends BaseLazyFragment {

    /**
     * Bound in bindView and filled once in afterView.
     */
    private TextView titleView;
    private TextView timeView;
    private TextView countView;

    public static KetangDetailFragment newInstance(KeTangListModel.ListEntity entity, String itemName) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", entity);
        bundle.putString("item_name", itemName);
        KetangDetailFragment fragment = new KetangDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_ketang_detail;
    }

    @Override
    public void bindView(View view) {
        titleView = $(view, R.id.tv_title);
        timeView = $(view, R.id.tv_time);
        countView = $(view, R.id.tv_num);
    }

    @Override
    public void afterView() {
        final KeTangListModel.ListEntity entity = (KeTangListModel.ListEntity) getArguments().getSerializable("model");
        // Without a record the views keep their layout defaults and the page gets no click
        // listener.
        if (entity == null) {
            return;
        }
        titleView.setText(entity.getTitle());
        timeView.setText(Utils.formatTime(entity.getCreate_time()));
        // A count of 12 shows as "12题".
        countView.setText(entity.getQuestion_count() + "题");
        // The listener is on the root view, so a tap anywhere on the page opens the lesson's
        // details.
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lesson_id is sent as a String made from the record's value; uuid and title are
                // passed as they are.
                openActivity(new Intent(getActivity(), KeTangDetActivity.class)
                        .putExtra("lesson_id", String.valueOf(entity.getLesson_id()))
                        .putExtra("uuid", entity.getUuid())
                        .putExtra("title", entity.getTitle()));
            }
        });
    }
}
