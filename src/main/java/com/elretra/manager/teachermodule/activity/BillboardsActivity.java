/*
 * Shows a fixed list of three notice kinds for one class and opens GongGaoListActivity for the
 * tapped kind. The class name titles the screen. The class id and power received from the caller
 * are passed on unchanged, together with the chosen publish type.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;

import java.util.Arrays;

/**
 * A class card's notice information: the three notice lists (class, principal, growth tree) of
 * GongGaoListActivity for "class_id", with the "power" the caller passed.
 */
public class BillboardsActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_billboards;
    }

    @Override
    public void initData() {
        IconTextView backButton = findView(R.id.normal_topbar_back);
        MarqueeTextView titleView = findView(R.id.normal_topbar_title);
        RecyclerView recyclerView = findView(R.id.rv_list);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(getIntent().getStringExtra("class_name"));
        // publish_type of GongGaoListActivity: 1 class notice, 2 principal notice, 3 growth tree
        final int[] publishTypes = {1, 2, 3};
        // The labels are in the same order as publishTypes, so a row's position picks its type:
        // position 0 sends 1 and position 2 sends 3. Reordering one array without the other sends
        // the wrong type.
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, Arrays.asList("班级公告", "校长公告", "成长树")) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(android.R.id.text1, item);
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                Intent intent = new Intent(BillboardsActivity.this, GongGaoListActivity.class);
                intent.putExtra("publish_type", publishTypes[position]);
                intent.putExtra("class_id", getIntent().getStringExtra("class_id"));
                // power is 0 when the caller did not pass it.
                intent.putExtra("power", getIntent().getIntExtra("power", 0));
                openActivity(intent);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
