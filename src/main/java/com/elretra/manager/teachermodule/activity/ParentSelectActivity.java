/*
 * Lets the user pick parents, grouped in an expandable list, as recipients of a group message,
 * with check boxes for each parent, each group and everything at once. All three kinds of check
 * change the isChecked flags on the shared parentGroups models and adjust selectedCount in step,
 * then refresh the count label and the adapter. The list is filled only when the intent's from
 * extra is ParentIsSelectedActivity, and each group is cut down to entries whose isJihuo() is true
 * before it is shown. The finish button passes the whole list and the count to
 * ParentIsSelectedActivity once at least one parent is checked and no more than 100 are.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.ParentGroupAdapter2;
import com.elretra.manager.teachermodule.response.ImParentModel;

import java.util.ArrayList;
import java.util.Iterator;

public class ParentSelectActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;

    MarqueeTextView titleView;

    IconTextView rightButton;
    RelativeLayout topBar;
    ExpandableListView listView;//可扩展的列表控件
    ImageButton allCheckBox;//全选框
    TextView selectNumberView;//显示选中的数目

    /**
     * The same list is handed to the adapter, and the check handlers change its models in place
     * before calling notifyDataSetChanged.
     */
    private ArrayList<ImParentModel> parentGroups = new ArrayList<ImParentModel>();
    private ParentGroupAdapter2 adapter;//列表适配器
    /**
     * Adjusted step by step in each check handler rather than recounted, so every handler must add
     * or subtract exactly the parents whose flag it flips.
     */
    private int selectedCount = 0;//选中的家长人数
    private boolean allChecked = false;//是否全选
    /**
     * Filled with selectedCount for the label. It is loaded in initData before the adapter is
     * created, so the adapter != null guard in onClick also means this is set.
     */
    private String selectNumberFormat;//选中数目的格式字符串


    @Override
    public void onClick(View view) {

        if (view.getId() == ResourceIds.IdRes.normal_topbar_back) {

            finish();


        } else if (view.getId() == ResourceIds.IdRes.normal_topbar_right2) {

            // The 100 limit is checked before the scan for any checked parent, so a selection over
            // the limit never reaches ParentIsSelectedActivity.
            if (selectedCount > 100) {
                SnackbarUtils.showLongSnackbar(listView, "群发人数最多100人");
            } else {
                boolean flag = false;
                for (int i = 0; i < parentGroups.size(); i++) {
                    for (int j = 0; j < parentGroups.get(i).getParentModels().size(); j++) {
                        if (parentGroups.get(i).getParentModels().get(j).isChecked()) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (!flag) {
                    SnackbarUtils.showLongSnackbar(selectNumberView, "请选择发送对象");
                } else {
                    Bundle bundle = new Bundle();
                    // The whole list travels, checked and unchecked entries alike, inside a Bundle
                    // under grouplist; initData reads the same key when it is opened with from set
                    // to ParentIsSelectedActivity.
                    bundle.putSerializable("grouplist", parentGroups);
                    Intent intent = new Intent(this, ParentIsSelectedActivity.class);
                    intent.putExtra("grouplist", bundle);
                    intent.putExtra("selectNumber", selectedCount);
                    startActivity(intent);
                }
            }

        } else if (view.getId() == ResourceIds.IdRes.select_parent_all_checkbox) {
            // Toggles allChecked, then applies it to every group and parent. Only parents whose
            // flag actually changes adjust selectedCount, so a partial selection is not counted
            // twice. With 3 of 5 checked, select-all adds 2 to reach 5, and clearing then
            // subtracts 5 to get back to 0.
            if (!allChecked) {
                allChecked = true;
                allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_check);
            } else {
                allChecked = false;
                allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_uncheck);

            }
            if (allChecked) {
                for (int i = 0; i < parentGroups.size(); i++) {
                    parentGroups.get(i).setIsChecked(true);
                    for (int j = 0; j < parentGroups.get(i).getParentModels().size(); j++) {
                        if (!parentGroups.get(i).getParentModels().get(j).isChecked()) {
                            parentGroups.get(i).getParentModels().get(j).setIsChecked(true);
                            selectedCount++;
                        }
                    }
                }
            } else {
                for (int i = 0; i < parentGroups.size(); i++) {
                    parentGroups.get(i).setIsChecked(false);
                    for (int j = 0; j < parentGroups.get(i).getParentModels().size(); j++) {
                        if (parentGroups.get(i).getParentModels().get(j).isChecked()) {
                            parentGroups.get(i).getParentModels().get(j).setIsChecked(false);
                            selectedCount--;
                        }
                    }

                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                selectNumberView.setText(String.format(selectNumberFormat, selectedCount));
            }

        }

    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes.activity_select_parent;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes.normal_topbar_right2);
        topBar = (RelativeLayout) findView(ResourceIds.IdRes.topbar);
        listView = (ExpandableListView) findView(ResourceIds.IdRes.select_parent_listview);
        allCheckBox = (ImageButton) findView(ResourceIds.IdRes.select_parent_all_checkbox);
        selectNumberView = (TextView) findView(ResourceIds.IdRes.select_parent_select_number);

        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        allCheckBox.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Without from equal to ParentIsSelectedActivity, the list stays empty and selectedCount
        // stays 0.
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if ("ParentIsSelectedActivity".equals(from)) {
                Bundle bundle = intent.getBundleExtra("grouplist");
                parentGroups = (ArrayList<ImParentModel>) bundle.getSerializable("grouplist");
                selectedCount = getIntent().getIntExtra("selectNumber", 0);
            }
        }
        // count adds each group's size before its entries failing isJihuo() are removed. Removal
        // goes through the Iterator so that deleting while walking the list does not throw
        // ConcurrentModificationException.
        int count = 0;
        for (int i = 0; i < parentGroups.size(); i++) {
            count += parentGroups.get(i).getParentModels().size();
            Iterator<ImParentModel.ParentModel> it = parentGroups.get(i).getParentModels().iterator();
            while (it.hasNext()) {
                ImParentModel.ParentModel parent = it.next();
                if (!parent.isJihuo()) {
                    it.remove();
                }
            }
        }

        // The select-all box is set only in two cases: nothing available, or the selection equals
        // count. Otherwise allChecked keeps its false default. Example: selectedCount 4 with count
        // 4 checks it, while 3 of 4 leaves it unchecked.
        if (selectedCount == 0 && count == 0) {
            allChecked = false;
            allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_uncheck);
        } else if (selectedCount == count && count != 0) {
            allChecked = true;
            allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_check);
        }
        selectNumberFormat = getResources().getString(ResourceIds.StringRes.select_number);
        selectNumberView.setText(String.format(selectNumberFormat, selectedCount));
        topBar.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.white));
        backButton.setText(ResourceIds.StringRes.cancel);
        backButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._D63E3E));
        backButton.setTextSize(16);
        titleView.setText(ResourceIds.StringRes.select_object);
        titleView.setTextColor(getResources().getColor(ResourceIds.ColorRes.font_color));
        titleView.setTextSize(16);

        rightButton.setText(ResourceIds.StringRes.finish);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._D63E3E));
        rightButton.setTextSize(16);

        adapter = new ParentGroupAdapter2(this, parentGroups);
        // Checking marks the parent; its group becomes checked only if all its parents are, and
        // select-all only if all groups are. Unchecking clears the parent, its group and
        // select-all at once, since none of them can be fully checked any more.
        adapter.setOnChildCheckListener(new ParentGroupAdapter2.OnChildCheckListener() {
            @Override
            public void onChildCheck(boolean isChecked, int group_position, int child_position) {
                if (isChecked) {
                    selectedCount++;
                    parentGroups.get(group_position).getParentModels().get(child_position).setIsChecked(true);
                    boolean flag = true;
                    for (int j = 0; j < parentGroups.get(group_position).getParentModels().size(); j++) {
                        if (!parentGroups.get(group_position).getParentModels().get(j).isChecked()) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        parentGroups.get(group_position).setIsChecked(true);
                    } else {
                        parentGroups.get(group_position).setIsChecked(false);
                    }
                    boolean flag2 = true;
                    for (int j = 0; j < parentGroups.size(); j++) {
                        if (!parentGroups.get(j).isChecked()) {
                            flag2 = false;
                        }
                    }
                    allChecked = flag2;
                    if (flag2) {
                        allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_check);
                    } else {
                        allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_uncheck);
                    }

                } else {
                    selectedCount--;
                    parentGroups.get(group_position).getParentModels().get(child_position).setIsChecked(false);
                    parentGroups.get(group_position).setIsChecked(false);
                    allChecked = false;
                    allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_uncheck);
                }
                selectNumberView.setText(String.format(selectNumberFormat, selectedCount));
                adapter.notifyDataSetChanged();
            }
        });
        // Changes a whole group at once, after recomputing select-all from every group's flag.
        // When checking, parents already checked are subtracted first so that adding the group
        // size afterwards counts each only once: with 2 of 5 checked, that is -2 then +5, a net of
        // 3. When unchecking, the full group size is subtracted.
        adapter.setOnGroupCheckListener(new ParentGroupAdapter2.OnGroupCheckListener() {
            @Override
            public void onGroupCheck(boolean isChecked, int group_position) {
                parentGroups.get(group_position).setIsChecked(isChecked);

                boolean flag = true;
                for (int j = 0; j < parentGroups.size(); j++) {
                    if (!parentGroups.get(j).isChecked()) {
                        flag = false;
                    }
                }
                allChecked = flag;
                if (flag) {
                    allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_check);
                } else {
                    allCheckBox.setBackgroundResource(ResourceIds.DrawableRes.check_box_uncheck);
                }

                for (int i = 0; i < parentGroups.get(group_position).getParentModels().size(); i++) {
                    if (isChecked) {
                        if (parentGroups.get(group_position).getParentModels().get(i).isChecked()) {
                            selectedCount--;
                        }
                    }
                }
                for (int i = 0; i < parentGroups.get(group_position).getParentModels().size(); i++) {
                    parentGroups.get(group_position).getParentModels().get(i).setIsChecked(isChecked);
                }
                if (isChecked) {
                    selectedCount = selectedCount + parentGroups.get(group_position).getParentModels().size();
                } else {
                    selectedCount = selectedCount - parentGroups.get(group_position).getParentModels().size();
                }

                selectNumberView.setText(String.format(selectNumberFormat, selectedCount));
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);
    }
}
