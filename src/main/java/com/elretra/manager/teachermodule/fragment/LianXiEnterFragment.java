/*
 * Shows a vertical list of grade entries passed in through the fragment arguments, and opens
 * LianxiClassListActivity for an entry when its ll_all_check child is tapped. newInstance packs
 * the list and the teacher type into the argument bundle. afterView, which runs after bindView has
 * found the RecyclerView, reads them back and builds the adapter and its click handling.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.activity.LianxiClassListActivity;
import com.elretra.manager.teachermodule.adapter.LianXiEnterAdapter;
import com.elretra.manager.teachermodule.response.LianxiEnterResponse;

import java.io.Serializable;
import java.util.List;

public class LianXiEnterFragment extends BaseFragment {


    RecyclerView recyclerView;

    private LianXiEnterAdapter adapter;

    private List<LianxiEnterResponse.ItemGradeBean> items;

    private int teacherType=-1;

    public static LianXiEnterFragment newInstance(List<LianxiEnterResponse.ItemGradeBean> items, int teacherType) {

        Bundle args = new Bundle();
        // The cast needs the List implementation to be Serializable (an ArrayList is); any other
        // List fails with ClassCastException before the fragment exists.
        args.putSerializable("teacher_bean", (Serializable) items);
        args.putInt("teacher_type", teacherType);
        LianXiEnterFragment fragment = new LianXiEnterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int viewById() {
        return LayoutRes2.fragment_lianxi_enter;
    }

    @Override
    public void bindView(View view) {
        recyclerView = (RecyclerView)$(view,IdRes2.rv_list);
    }

    @Override
    public void afterView() {
        items= (List<LianxiEnterResponse.ItemGradeBean>) getArguments().getSerializable("teacher_bean");
        // getInt returns 0 when the key is absent, so the field's initial -1 only lasts until this
        // line runs.
        teacherType=getArguments().getInt("teacher_type");
        initRecyclerView();
    }


    private void initRecyclerView() {

        // The adapter and the click handler below share this same list, so a click position
        // indexes the item that was shown in that row.
        adapter=new LianXiEnterAdapter(items,teacherType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only ll_all_check is handled; child clicks on any other view are ignored.
                switch (view.getId()){
                    case IdRes2.ll_all_check:

                        Intent intent = new Intent(getActivity(),LianxiClassListActivity.class);
                        intent.putExtra("type", 11);
                        // grade_id and course_id are turned into Strings by concatenation, while
                        // group_id is passed with its own type, so the receiving activity must
                        // read each one with the matching getter.
                        intent.putExtra("grade_id", items.get(position).getGrade_id()+"");
                        intent.putExtra("class_id", "0");
                        intent.putExtra("mTeacherType", teacherType);
                        intent.putExtra("course_id", items.get(position).getCourse_id()+"");
                        intent.putExtra("grade_name", items.get(position).getItem_name());
                        intent.putExtra("title", items.get(position).getItem_name());
                        intent.putExtra("group_id", items.get(position).getGroup_id());
                        startActivity(intent);
                        break;
                }
            }
        });
    }
}
