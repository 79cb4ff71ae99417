/*
 * Lets the teacher tick recipients from a teacher list passed in the "bundle" extra, keeping the
 * running count in the title. readList loads the list and count from initData and again from
 * onNewIntent, rebuilding the adapter and restoring each check from the entry's checked flag. Each
 * tap updates the entry's flag and the count together. 确定 refuses a count of zero; otherwise it
 * passes the same edited list and the count to TeacherIsSelectActivity in a new bundle.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.TeacherModel;

import java.util.ArrayList;

/**
 * Picks the teachers of a group message from "teacherList" (in the "bundle" extra); "确定" opens
 * TeacherIsSelectActivity with the list and its check count.
 */
public class TeacherSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entries are edited in place as rows are ticked, so the list passed on already carries the
     * choices.
     */
    private ArrayList<TeacherModel.TeacherEntity> teacherList;
    /**
     * Starts from the caller's "checkNum" rather than being counted from the flags, and is then
     * moved by one on each tap.
     */
    private int checkedNum;
    private ListView listView;
    private MarqueeTextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_t_plain_page;
    }

    @Override
    public void initView() {
        titleView = findView(R.id.normal_topbar_title);
        IconTextView okButton = findView(R.id.normal_topbar_right2);
        okButton.setText("确定");
        okButton.setOnClickListener(this);
        findView(R.id.normal_topbar_back).setOnClickListener(this);
        // Built in code and added to the plain page's content frame. Multiple choice mode makes
        // the ListView keep a checked state for each row.
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ((FrameLayout) findView(R.id.t_plain_content)).addView(listView);
    }

    @Override
    public void initData() {
        readList(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the list, the count and the adapter with the caller's new values.
        readList(intent);
    }

    private void readList(Intent intent) {
        // The bundle and its "teacherList" must both be present, since neither has a fallback; a
        // missing "checkNum" counts as 0.
        Bundle bundle = intent.getBundleExtra("bundle");
        teacherList = (ArrayList<TeacherModel.TeacherEntity>) bundle.getSerializable("teacherList");
        checkedNum = bundle.getInt("checkNum", 0);
        ArrayList<String> names = new ArrayList<>();
        for (TeacherModel.TeacherEntity entity : teacherList) {
            names.add(entity.getName());
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < teacherList.size(); i++) {
            // Brings the ListView's check marks into line with the entries' flags.
            listView.setItemChecked(i, teacherList.get(i).isChecked());
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multiple choice mode the row's check is toggled before this listener runs, so
                // this reads the new state. For example, ticking with a count of 2 gives 3, and
                // unticking gives 1.
                boolean checked = listView.isItemChecked(position);
                teacherList.get(position).setIsChecked(checked);
                checkedNum += checked ? 1 : -1;
                showCount();
            }
        });
        showCount();
    }

    private void showCount() {
        titleView.setText("已选" + checkedNum + "人");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.normal_topbar_right2) {
            if (checkedNum == 0) {
                showMessage("请选择发送对象");
                return;
            }
            Bundle bundle = new Bundle();
            // The same list object is sent on, carrying the flags set on this screen.
            bundle.putSerializable("teacherList", teacherList);
            bundle.putInt("checkNum", checkedNum);
            Intent intent = new Intent(this, TeacherIsSelectActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }
}
