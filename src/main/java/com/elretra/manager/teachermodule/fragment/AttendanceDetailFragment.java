/*
 * Shows a list of student sign records, one row per record with the student name, sign-in time and
 * sign-out time. newInstance stores the list as a Serializable argument under "list", and
 * afterView reads it back into signList before building the adapter. bindView must run before
 * afterView, because setupList attaches the adapter to the recyclerView that bindView looks up.
 * The adapter has no copy of the data; each row reads signList by position.
 */
package com.elretra.manager.teachermodule.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DayDetailModel;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤详情
 */

public class AttendanceDetailFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private List<DayDetailModel.ListBean.SignListBean> signList;
    private BaseAdapter adapter;

    public static AttendanceDetailFragment newInstance(List<DayDetailModel.ListBean.SignListBean> list) {

        AttendanceDetailFragment fragment = new AttendanceDetailFragment();
        Bundle bundle = new Bundle();
        // The cast throws ClassCastException at runtime if the given List implementation is not
        // Serializable; an ArrayList passes.
        bundle.putSerializable("list", (Serializable) list);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_attendance_detail;
    }

    @Override
    public void bindView(View view) {
        recyclerView = (RecyclerView) $(view, ResourceIds.IdRes2.rv_list);
    }

    @Override
    public void afterView() {
        // This unchecked cast needs the fragment to have been created through newInstance; without
        // arguments, getArguments() returns null and this line throws.
        signList = (List<DayDetailModel.ListBean.SignListBean>) getArguments().getSerializable("list");
        setupList();
    }

    private void setupList() {
        // The first call builds the adapter and attaches it with a vertical LinearLayoutManager.
        // Later calls only call notifyDataSetChanged, which redraws rows from whatever signList
        // now holds.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView name = (TextView) holder.getView(ResourceIds.IdRes2.tv_name);
                    TextView in = (TextView) holder.getView(ResourceIds.IdRes2.tv_in_time);
                    TextView out = (TextView) holder.getView(ResourceIds.IdRes2.tv_lout_time);
                    name.setText(signList.get(position).getStudent_name());
                    in.setText(TextUtils.isEmpty(signList.get(position).getSign_in_time()) ? "-" : signList.get(position).getSign_in_time());
                    in.setTextColor(TextUtils.isEmpty(signList.get(position).getSign_in_time()) ?
                            getResources().getColor(ResourceIds.ColorRes2._9B9B9B) : getResources().getColor(ResourceIds.ColorRes2._212121));
                    out.setText(TextUtils.isEmpty(signList.get(position).getSign_out_time()) ? "-" : signList.get(position).getSign_out_time());
                    out.setTextColor(TextUtils.isEmpty(signList.get(position).getSign_out_time()) ?
                            getResources().getColor(ResourceIds.ColorRes2._9B9B9B) : getResources().getColor(ResourceIds.ColorRes2._212121));
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_attendance_details;
                }

                @Override
                public int getItemCount() {
                    // The row count follows signList directly, so an empty list gives zero rows.
                    return signList.size();
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
