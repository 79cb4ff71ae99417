/*
 * Picks who a release targets within one class: either the whole class ("全班") or a set of groups.
 * The caller passes a title, the current groupName and groupId, the classId and the serializable
 * group list. Groups whose ids appear in the comma-separated groupId start checked. Choosing the
 * whole class clears every check and sets groupId to the classId. Unchecking the last group falls
 * back to the whole class. Both the back button and system back return groupId and groupName with
 * RESULT_OK, after joining the checked groups into strings when the whole class is not selected.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.FaBuModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LianXiFaBuFanWeiActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView rightButton;

    LinearLayout allClassLayout;
    ImageView allClassCheck;
    RecyclerView recyclerView;

    private String title;
    /**
     * "全班" means the whole class. Otherwise it holds the comma-joined names of the checked groups,
     * and it is "" while the user is toggling groups.
     */
    private String groupName;
    /**
     * Either the classId as a String (whole class) or the comma-joined ids of the checked groups.
     */
    private String groupId;
    private int classId;
    private BaseAdapter adapter;
    private List<String> nameList = new ArrayList<>();
    private List<FaBuModel.FaBuChildModel.GroupListBean> groupList = new ArrayList<>();

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.IdRes.normal_topbar_back) {

            // In group mode the names and ids are rebuilt from the check flags. In whole-class
            // mode groupId already holds the classId.
            if (!groupName.equals("全班")) {
                saveSelection();
            }
            Intent intent = new Intent();
            intent.putExtra("groupId", groupId);
            intent.putExtra("groupName", groupName);
            // RESULT_OK is returned even if nothing changed, so the caller always receives a
            // groupId and groupName.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes.activity_lianxi_fabu_fanwei;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_right2);
        allClassLayout = (LinearLayout) findView(ResourceIds.IdRes.linear_quanban);
        allClassCheck = (ImageView) findView(ResourceIds.IdRes.img_quanban);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes.recycler);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        title = getIntent().getStringExtra("title");
        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        classId = getIntent().getIntExtra("classId", 0);
        // The field now refers to the list taken from the intent. This unchecked cast requires the
        // caller to pass a serializable list of GroupListBean.
        groupList = (List<FaBuModel.FaBuChildModel.GroupListBean>) getIntent().getSerializableExtra("list");

        titleView.setText(title);
        // groupName must be supplied, because equals on a null reference throws
        // NullPointerException.
        if (groupName.equals("全班")) {
            allClassCheck.setBackgroundResource(ResourceIds.DrawableRes2.checked);
        } else {
            // Pre-checks matching groups. For example, groupId "3,7" against list ids 1, 3, 5 and
            // 7 checks the groups with ids 3 and 7.
            String[] splitGroupId = groupId.split(",");

            for (int i = 0; i < groupList.size(); i++) {
                if (Arrays.asList(splitGroupId).contains(String.valueOf(groupList.get(i).getId()))) {
                    groupList.get(i).setChecked(true);
                }
            }
        }


        setupRecycler();

        allClassLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to whole-class mode. groupId becomes the classId and every group is
                // unchecked, so the list and the "全班" marker agree.
                groupName = "全班";
                groupId = String.valueOf(classId);
                allClassCheck.setBackgroundResource(ResourceIds.DrawableRes2.checked);
                for (int i = 0; i < groupList.size(); i++) {
                    groupList.get(i).setChecked(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same result path as the top-bar back button, so both ways out return the same data.
        if (!groupName.equals("全班")) {
            saveSelection();
        }
        Intent intent = new Intent();
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        setResult(RESULT_OK, intent);
        finish();
    }

    // Joins the names and ids of the checked groups into comma-separated strings
    private void saveSelection() {
        // For example, checked groups named A and B with ids 3 and 7 give "A," and "3,", then
        // "A,B," and "3,7,". The trailing comma is cut off below.
        String strName = "";
        String strId = "";
        for (int i = 0; i < groupList.size(); i++) {
            if (groupList.get(i).isChecked()) {
                strName += groupList.get(i).getName() + ",";
                strId += groupList.get(i).getId() + ",";
            }
        }
        // Needs at least one checked group: with none, substring(0, -1) throws
        // StringIndexOutOfBoundsException. The item-click handler keeps this true by switching to
        // "全班" when the last check is removed.
        groupName = strName.substring(0, strName.length() - 1);
        groupId = strId.substring(0, strId.length() - 1);
    }


    private void setupRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int i) {
                ImageView imageView = (ImageView) holder.getView(ResourceIds.IdRes.img);
                TextView textView = (TextView) holder.getView(ResourceIds.IdRes.tv_title);
                textView.setText(groupList.get(i).getName());
                if (groupList.get(i).isChecked()) {
                    // The check state is shown only by swapping the icon's background drawable.
                    imageView.setBackgroundResource(ResourceIds.DrawableRes2.checked);
                } else {
                    imageView.setBackgroundResource(ResourceIds.DrawableRes2.biaoqian_no_selected);
                }
            }

            @Override
            protected int getLayoutId(int i) {
                return ResourceIds.LayoutRes.item_lianxi_fabu_fanwei;
            }

            @Override
            public int getItemCount() {
                return groupList.size();
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clearing groupName puts the screen in group mode, so leaving it runs
                // saveSelection. groupId stays unchanged until saveSelection recomputes it.
                groupName = "";
                allClassCheck.setBackgroundResource(ResourceIds.DrawableRes2.biaoqian_no_selected);
                // Toggles the tapped group. Other groups keep their state, so several can be
                // chosen.
                groupList.get(position).setChecked(!groupList.get(position).isChecked());
                boolean isContain = false;
                // Stops at the first checked group, because only the existence of one matters.
                for (FaBuModel.FaBuChildModel.GroupListBean bean : groupList) {
                    if (bean.isChecked()) {
                        isContain = true;
                        break;
                    }
                }
                // Nothing left selected: fall back to the whole class
                if (!isContain) {
                    groupName = "全班";
                    groupId = String.valueOf(classId);
                    allClassCheck.setBackgroundResource(ResourceIds.DrawableRes2.checked);
                }

                // Rebinds every row so the icons match the flags after a toggle or a fallback.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
