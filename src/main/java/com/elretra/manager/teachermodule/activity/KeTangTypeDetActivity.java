/*
 * Shows a vertical list made of one tip header row followed by one row per student, all read from
 * the intent extras "tips", "title" and "entity". Row 0 is always the header, so adapter positions
 * are shifted by one: position n shows students.get(n - 1), and the item count is students.size()
 * + 1. getLayoutId and onBindItem both treat position 0 as the header, and they must keep agreeing
 * on this, or a student row would be bound to the header layout.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.KetangStuModel2;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：类型详情页面
 */

public class KeTangTypeDetActivity extends BaseActivity {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private RecyclerView listView;
    private String tipText;
    private String title;
    private BaseAdapter adapter;
    private List<KetangStuModel2.ListEntity.StudentEntity> students;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_ketang_type_det;
    }

    @Override
    public void initView() {
        titleView = findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        listView = findView(ResourceIds.IdRes2.ket_type_det_recyclerview);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tipText = getIntent().getStringExtra("tips");
        title = getIntent().getStringExtra("title");
        // The extra is cast to a list of student entries without checking its element type.
        students = (List<KetangStuModel2.ListEntity.StudentEntity>) getIntent().getSerializableExtra("entity");
        // A missing "entity" extra becomes an empty list, which leaves only the header row (a
        // count of 1).
        if (students == null) {
            students = new ArrayList<>();
        }
        titleView.setText(title);
        setupAdapter();
    }
    private void setupAdapter() {
        // The first call creates the adapter and the layout manager. A later call only redraws the
        // rows from the current students list.
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    if (position == 0) {
                        bindTopItem(holder);
                    } else {
                        // Skips the header: position 1 shows students.get(0), and position 3 shows
                        // students.get(2).
                        bindStudentItem(holder, students.get(position - 1));
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    if (position == 0) {
                        return ResourceIds.LayoutRes2.top_ketang_type_det;
                    } else {
                        return ResourceIds.LayoutRes2.item_ketang_type_det;
                    }
                }

                @Override
                public int getItemCount() {
                    return students.size() + 1;
                }
            };
            listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindStudentItem(BaseViewHolder holder, KetangStuModel2.ListEntity.StudentEntity student) {
        TextView nameView = (TextView) holder.getView(ResourceIds.IdRes2.name);
        TextView rightCount = (TextView) holder.getView(ResourceIds.IdRes2.right_count);
        TextView rightRate = (TextView) holder.getView(ResourceIds.IdRes2.right_rate);
        TextView warningRate = (TextView) holder.getView(ResourceIds.IdRes2.warning_rate);
        TextView extraView = (TextView) holder.getView(ResourceIds.IdRes2.extra);

        nameView.setText(student.getName());
        // TextUtils.isEmpty treats null and "" alike, so any missing field shows "- -" instead of
        // a blank cell.
        rightCount.setText(TextUtils.isEmpty(student.getRight()) ? "- -" : student.getRight());
        rightRate.setText(TextUtils.isEmpty(student.getRight_rate()) ? "- -" : student.getRight_rate());
        warningRate.setText(TextUtils.isEmpty(student.getCsi()) ? "- -" : student.getCsi());
        extraView.setText(TextUtils.isEmpty(student.getExplain()) ? "- -" : student.getExplain());
    }

    private void bindTopItem(BaseViewHolder holder) {
        TextView tv = (TextView) holder.getView(ResourceIds.IdRes2.top_tv);
        // A missing "tips" extra also shows "- -" in the header.
        tv.setText(TextUtils.isEmpty(tipText) ? "- -" :tipText);
    }
}
