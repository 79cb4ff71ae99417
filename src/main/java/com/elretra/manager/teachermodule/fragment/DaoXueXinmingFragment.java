/*
 * Lists the students of one lesson and class with their feedback. The three ids arrive as fragment
 * arguments from newInstance. They are sent with the statistics request and passed on, with the
 * tapped student's entry, to the answer-sheet screen. The state view shows loading until the
 * single request answers with content, an error or empty.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.activity.DaoxueStuDajuanActivity;
import com.elretra.manager.teachermodule.response.UnfinishStuResponse;

import java.util.ArrayList;

/**
 * The "by name" tab of DaoXueTiMuDetailActivity: the students of one lesson and class; a tap opens
 * the student's answer sheet.
 */
public class DaoXueXinmingFragment extends BaseFragment {

    private MultiStateView stateView;
    private BaseQuickAdapter<UnfinishStuResponse.ListEntity, BaseViewHolder> adapter;

    /**
     * The ids are kept as strings in the arguments, so they survive the fragment being recreated.
     */
    public static DaoXueXinmingFragment newInstance(String courseId, String classId, String isToa) {
        DaoXueXinmingFragment fragment = new DaoXueXinmingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("course_id", courseId);
        bundle.putString("class_id", classId);
        bundle.putString("is_toa", isToa);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int viewById() {
        return R.layout.fragment_daoxue_xinming;
    }

    @Override
    public void afterView() {
        stateView = $(getRootView(), R.id.msv_status_main);
        RecyclerView recyclerView = $(getRootView(), R.id.rv_list);
        adapter = new BaseQuickAdapter<UnfinishStuResponse.ListEntity, BaseViewHolder>(android.R.layout.simple_list_item_2, new ArrayList<UnfinishStuResponse.ListEntity>()) {
            @Override
            protected void convert(BaseViewHolder helper, UnfinishStuResponse.ListEntity item) {
                helper.setText(android.R.id.text1, item.getStudent_name());
                helper.setText(android.R.id.text2, item.getFeedback());
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // Arguments are read at tap time; they are the ones set in newInstance.
                Bundle args = getArguments();
                Intent intent = new Intent(getActivity(), DaoxueStuDajuanActivity.class);
                // The whole list entry goes as the "model" extra, so its type must be Serializable
                // or Parcelable for putExtra to accept it.
                intent.putExtra("model", adapter.getData().get(position));
                intent.putExtra("course_id", args.getString("course_id"));
                intent.putExtra("class_id", args.getString("class_id"));
                intent.putExtra("is_toa", args.getString("is_toa"));
                startActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Loading is shown before the request, so the list is not blank while waiting.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadStudents();
    }

    private void loadStudents() {
        Bundle args = getArguments();
        // The course id is sent under the name curricula_id, while class_id and is_toa keep their
        // names.
        HttpRequests.createSchoolTokenRequest(getActivity(), "guiding_new/guiding/statistics/name").addHeader("k12av", "1.1")
                .addParams("curricula_id", args.getString("course_id"))
                .addParams("class_id", args.getString("class_id"))
                .addParams("is_toa", args.getString("is_toa"))
                .build().execute(new BaseHttpCallback<BaseModel<UnfinishStuResponse>>() {
            @Override
            public void onSuccess(BaseModel<UnfinishStuResponse> response) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // setNewData replaces the adapter's empty starting list with the returned
                // students.
                adapter.setNewData(response.getData().getList());
            }

            @Override
            public void onFail(ws_ret ret) {
                // Nothing here retries; loadStudents is called only from afterView.
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ret) {
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });
    }
}
