/*
 * Shows, in a four-column grid, the names of students who have not finished, passed in as a
 * serialized string list under the "weiwanList" extra. initData wires the back button, reads the
 * list and calls setupGrid once. setupGrid shows the content state and binds one name per cell.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 未完成学生列表
 */

public class DaoxueStuWeiActivity extends BaseActivity {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private MultiStateView stateView;
    private RecyclerView recyclerView;
    private BaseAdapter adapter;

    /**
     * Replaced in initData by the list from the extras, and the adapter binds from it by position.
     */
    private List<String> unfinishedNames = new ArrayList<String>();

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.activity_daoxue_list;
    }

    @Override
    public void initViews() {
        titleView = findView(ResourceIds.id.normal_topbar_title);
        backButton = findView(ResourceIds.id.normal_topbar_back);
        stateView = findView(ResourceIds.id.daoxue_list_index_mv);
        recyclerView = findView(ResourceIds.id.daoxue_list_index_rv);

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // getExtras() and this extra must both be present, since setupGrid calls size() on the
        // list right away.
        unfinishedNames = (List<String>) getIntent().getExtras().getSerializable("weiwanList");
        titleView.setText("未完成学生");
        setupGrid();

    }

    private void setupGrid() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The item count is fixed when the adapter is built, so later changes to the list would
        // not show without a new adapter.
        final int count = unfinishedNames.size();
        int remainder = 0;
        if (unfinishedNames.size() > 4)
            remainder = count % 4;
        adapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                TextView studentName = holder.getView(ResourceIds.id.daoxue_stuwei);
                View view = holder.getView(ResourceIds.id.daoxue_stuwei_view);
                studentName.setText(unfinishedNames.get(position));
            }

            @Override
            protected int getLayoutId(int position) {
                return ResourceIds.layout.item_daoxue_stu_wei;
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
        // Four columns, e.g. 10 names fill two full rows and two cells of a third.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }
}
