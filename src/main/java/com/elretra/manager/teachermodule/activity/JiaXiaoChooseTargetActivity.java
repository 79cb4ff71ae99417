/*
 * Lets the user pick publish targets from a two-level list fetched from the server, plus two check
 * toggles that set a visible type, and hands the choice back to the caller. initData reads the
 * earlier selection and type from the intent, sets the toggles and starts the request. On success,
 * buildTargetList turns the response into up to three groups of PublishTargetModel children,
 * pre-checking those that match the earlier selection, and refreshList attaches or refreshes the
 * adapter. parentGroups is shared by the build step, the click listeners and the adapter. The
 * right top-bar button gathers the checked children into selectedTargets and returns them with a
 * type derived from the toggles.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.jiang.com.library.ws_ret;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishModel;
import com.elretra.manager.teachermodule.response.JiaXiaoPublishTargetModel;
import com.elretra.manager.teachermodule.response.JiaoXiaoTargetParentModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JiaXiaoChooseTargetActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleText;
    IconTextView rightButton;
    ExpandableListView listView;

    CheckedTextView parentCheck;
    CheckedTextView studentCheck;

    private ChooseTargetAdapter adapter;
    /**
     * Groups the adapter shows, rebuilt by buildTargetList. Empty groups are never added, so a
     * group's position in the list can differ from its id of 0, 1 or 2.
     */
    List<JiaoXiaoTargetParentModel> parentGroups = new ArrayList<JiaoXiaoTargetParentModel>();
    /**
     * Data from the last successful response, stored before the groups are built from it.
     */
    JiaXiaoPublishTargetModel targetInfo;
    //-1 未指定 0 家长+学生 1 学生 2 家长
    int targetType = -1;
    /**
     * Earlier selection passed in under "entity" and used for pre-checking. confirmSelection
     * clears this same list and refills it with the new checked children, so it is also what gets
     * returned.
     */
    List<JiaXiaoPublishModel.PublishTargetModel> selectedTargets = new ArrayList<JiaXiaoPublishModel.PublishTargetModel>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_target;
    }

    @Override
    public void findViews() {
        backButton = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightButton = (IconTextView) findView(R.id.normal_topbar_right2);
        listView = (ExpandableListView) findView(R.id.choose_target);
        parentCheck = (CheckedTextView) findView(R.id.parent);
        studentCheck = (CheckedTextView) findView(R.id.student);
    }

    @Override
    public void initData() {
        readIntentExtras();
        setupTopBar();
        loadTargets();
        // Maps the incoming type to the toggles: 0 checks both, 1 checks only student, 2 checks
        // only parent, and -1 or any other value leaves both unchecked.
        switch (targetType) {
            case 0:
                setCheckState(true, true);
                break;
            case 1:
                setCheckState(false, true);
                break;
            case 2:
                setCheckState(true, false);
                break;
            default:
                setCheckState(false, false);
                break;
        }

        parentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty branch stops the only checked toggle from being unchecked. With parent
                // checked and student not, tapping parent does nothing. In every other state the
                // tap flips parent and recolours it.
                if (parentCheck.isChecked() && !studentCheck.isChecked()) {
                } else {
                    parentCheck.toggle();
                    parentCheck.setTextColor(parentCheck.isChecked() ? getResources().getColor(R.color._D63E3E) : getResources().getColor(R.color._4a4a4a));
                }
            }
        });

        studentCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for the student toggle: it cannot be unchecked while it is the only
                // one checked.
                if (studentCheck.isChecked() && !parentCheck.isChecked()) {
                } else {
                    studentCheck.toggle();
                    studentCheck.setTextColor(studentCheck.isChecked() ? getResources().getColor(R.color._D63E3E) : getResources().getColor(R.color._4a4a4a));
                }
            }
        });
    }

    /**
     * Sets both toggles at once. Checked text gets the _D63E3E colour and unchecked text gets
     * _4a4a4a, which matches the click handlers.
     */
    private void setCheckState(boolean parent, boolean student) {
        parentCheck.setChecked(parent);
        studentCheck.setChecked(student);
        parentCheck.setTextColor(parentCheck.isChecked() ? getResources().getColor(R.color._D63E3E) : getResources().getColor(R.color._4a4a4a));
        studentCheck.setTextColor(studentCheck.isChecked() ? getResources().getColor(R.color._D63E3E) : getResources().getColor(R.color._4a4a4a));
    }

    private void readIntentExtras() {
        // A missing "entity" extra leaves selectedTargets null, and both isTargetSelected and
        // confirmSelection accept that. A missing "type" falls back to -1.
        selectedTargets = (List<JiaXiaoPublishModel.PublishTargetModel>) getIntent().getExtras().getSerializable("entity");
        targetType = getIntent().getExtras().getInt("type", -1);
    }

    private void setupTopBar() {
        backButton.setOnClickListener(this);
        titleText.setText("选择对象");
        rightButton.setText("完成");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextColor(getResources().getColor(R.color._d63e3e));
        rightButton.setClickable(true);
        rightButton.setOnClickListener(this);
        backButton.setTextColor(getResources().getColor(R.color._d63e3e));
        titleText.setTextColor(getResources().getColor(R.color.font_color));
        ((RelativeLayout) findViewById(R.id.all_topbar)).setBackgroundColor(getResources().getColor(R.color.white));
    }

    public void loadTargets() {
        // Shows the loading indicator. The callback's onAfter hides it again.
        showLoading();
        // Requests the target list with a school token and an extra "k12av" header of "1.1". The
        // callback below fills the list or shows a message.
        HttpRequests.createSchoolTokenRequest(this, "noticep/object").with(JiaXiaoChooseTargetActivity.this).addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<JiaXiaoPublishTargetModel>>() {
            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onSuccess(BaseModel<JiaXiaoPublishTargetModel> o) {
                handleModel(o);
            }

            public void handleModel(BaseModel<JiaXiaoPublishTargetModel> model) {
                // Stores the data, rebuilds parentGroups from it and then attaches or refreshes
                // the adapter, in that order, so the adapter never sees a half-built list.
                targetInfo = model.getData();
                buildTargetList(targetInfo);
                refreshList();
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                super.onNoData(ws_ret);
                showMessage(listView, "暂无数据");
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                showMessage(listView, ws_ret.getMsg());
            }
        });
    }

    /**
     * Builds the groups in a fixed order. Group id 0 holds class_info entries followed by
     * grade_info entries, all with Xingzheng_type 0. Group id 1 holds take_class_info and
     * take_grade_info entries with Xingzheng_type 1. Group id 2 holds xuanxiu class entries with
     * Xingzheng_type 2. Class entries get type 1 and grade entries get type 2. Example: 3 classes,
     * 2 grades, empty take lists and no xuanxiu list give a single group at position 0 with 5
     * children.
     */
    private void buildTargetList(JiaXiaoPublishTargetModel targetInfo) {
        parentGroups.clear();
        JiaoXiaoTargetParentModel parent1 = new JiaoXiaoTargetParentModel();
        parent1.setId(0);
        parent1.setTitle("行政班");
        List<JiaXiaoPublishModel.PublishTargetModel> child1arr = new ArrayList<JiaXiaoPublishModel.PublishTargetModel>();
        // class_info, grade_info and both take lists are iterated without a null check. Only the
        // xuanxiu list below is checked for null.
        for (int i = 0; i < targetInfo.getClass_info().size(); i++) {
            JiaXiaoPublishTargetModel.ClassInfoEntity classInfo = targetInfo.getClass_info().get(i);
            JiaXiaoPublishModel.PublishTargetModel target = new JiaXiaoPublishModel.PublishTargetModel();
            target.setId(classInfo.getClass_id());
            target.setName(classInfo.getClass_name());
            target.setType(1);
            target.setXingzheng_type(0);
            // Pre-checks a target only when an earlier selection has the same id, type and group.
            target.setChecked(isTargetSelected(target));
            child1arr.add(target);
        }
        for (int i = 0; i < targetInfo.getGrade_info().size(); i++) {
            JiaXiaoPublishTargetModel.GradeInfoEntity gradeInfo = targetInfo.getGrade_info().get(i);
            JiaXiaoPublishModel.PublishTargetModel target = new JiaXiaoPublishModel.PublishTargetModel();
            target.setId(gradeInfo.getGrade_id());
            target.setName(gradeInfo.getGrade_name());
            target.setType(2);
            target.setXingzheng_type(0);
            target.setChecked(isTargetSelected(target));
            child1arr.add(target);
        }
        parent1.setChilds(child1arr);

        JiaoXiaoTargetParentModel parent2 = new JiaoXiaoTargetParentModel();
        parent2.setTitle("分层走班");
        parent2.setId(1);
        List<JiaXiaoPublishModel.PublishTargetModel> child2arr = new ArrayList<JiaXiaoPublishModel.PublishTargetModel>();
        for (int i = 0; i < targetInfo.getTake_class_info().size(); i++) {
            JiaXiaoPublishTargetModel.TakeClassInfoEntity classInfo = targetInfo.getTake_class_info().get(i);
            JiaXiaoPublishModel.PublishTargetModel target = new JiaXiaoPublishModel.PublishTargetModel();
            target.setId(classInfo.getClass_id());
            target.setName(classInfo.getClass_name());
            target.setType(1);
            target.setXingzheng_type(1);
            target.setChecked(isTargetSelected(target));
            child2arr.add(target);
        }
        for (int i = 0; i < targetInfo.getTake_grade_info().size(); i++) {
            JiaXiaoPublishTargetModel.TakeGradeInfoEntity gradeInfo = targetInfo.getTake_grade_info().get(i);
            JiaXiaoPublishModel.PublishTargetModel target = new JiaXiaoPublishModel.PublishTargetModel();
            target.setId(gradeInfo.getGrade_id());
            target.setName(gradeInfo.getGrade_name());
            target.setType(2);
            target.setXingzheng_type(1);
            target.setChecked(isTargetSelected(target));
            child2arr.add(target);
        }
        parent2.setChilds(child2arr);

        JiaoXiaoTargetParentModel parent3 = new JiaoXiaoTargetParentModel();
        List<JiaXiaoPublishModel.PublishTargetModel> child3arr = new ArrayList<JiaXiaoPublishModel.PublishTargetModel>();
        // Group id 2 gets a title, an id and children only when the xuanxiu list is non-null and
        // non-empty. Otherwise child3arr stays empty and the group is skipped below.
        if (targetInfo.getXuanxiu_class_info() != null && targetInfo.getXuanxiu_class_info().size() != 0) {
            parent3.setTitle("选修班");
            parent3.setId(2);
            for (int i = 0; i < targetInfo.getXuanxiu_class_info().size(); i++) {
                JiaXiaoPublishTargetModel.XuanxiuInfoEntity classInfo = targetInfo.getXuanxiu_class_info().get(i);
                JiaXiaoPublishModel.PublishTargetModel target = new JiaXiaoPublishModel.PublishTargetModel();
                target.setId(classInfo.getClass_id());
                target.setName(classInfo.getClass_name());
                target.setType(1);
                target.setXingzheng_type(2);
                target.setChecked(isTargetSelected(target));
                child3arr.add(target);
            }
            parent3.setChilds(child3arr);
        }

        // Groups are added in id order and only when they have children, so positions shift. For
        // example, if group id 0 is empty, group id 1 ends up at position 0.
        if (child1arr != null && child1arr.size() > 0) {
            parentGroups.add(parent1);
        }
        if (child2arr != null && child2arr.size() > 0) {
            parentGroups.add(parent2);
        }
        if (child3arr != null && child3arr.size() > 0) {
            parentGroups.add(parent3);
        }

    }

    /**
     * Returns true only when an earlier selection with this id, type and group is still marked
     * checked. A null or empty selection list gives false.
     */
    private boolean isTargetSelected(JiaXiaoPublishModel.PublishTargetModel target) {
        if (selectedTargets == null || selectedTargets.size() == 0) {
            return false;
        }
        for (JiaXiaoPublishModel.PublishTargetModel model : selectedTargets) {
            // Matching on id alone could pre-check a grade whose id equals a class id, or the same
            // id in another group. Comparing type and Xingzheng_type as well keeps these apart.
            if (target.getId() == model.getId() && target.getType() == model.getType()
                    && target.getXingzheng_type() == model.getXingzheng_type() && model.isChecked()) {
                return true;
            }
        }
        return false;
    }

    private void refreshList() {
        // The adapter is null only on the first call, which creates the adapter and wires the
        // listeners once. Every later call just asks the existing adapter to redraw from
        // parentGroups.
        if (listView.getAdapter() == null) {
            adapter = new ChooseTargetAdapter();
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Flips the group's stored flag and redraws. Returning false lets the list
                    // expand or collapse the group itself, and getGroupView then overwrites the
                    // flag with the list's real state.
                    parentGroups.get(groupPosition).setExpanded(!parentGroups.get(groupPosition).isExpanded());
                    refreshList();
                    return false;
                }
            });
            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The new state is the opposite of the child's current one. Clearing the other
                    // groups happens only when the child is being checked, so unchecking never
                    // touches other groups.
                    boolean checked = !parentGroups.get(groupPosition).getChilds().get(childPosition).isChecked();
                    //如果当前这个选中则清楚另外两组所有选中
                    if (checked) {
                        clearOtherGroupSelections(groupPosition);
                    }
                    parentGroups.get(groupPosition).getChilds().get(childPosition).setChecked(checked);
                    refreshList();
                    // Returning true marks the click as handled after the model is updated and
                    // redrawn.
                    return true;
                }
            });
            listView.setAdapter(adapter);
            listView.setGroupIndicator(null);
            // Group 0 is whichever group comes first after empty ones are dropped. With no groups
            // at all there is none to open.
            if (!parentGroups.isEmpty()) listView.expandGroup(0);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unchecks every child in every position except the given one. The index is an adapter
     * position, not a group id, which matches what onChildClick passes in.
     */
    private void clearOtherGroupSelections(int index) {
        for (int i = 0; i < parentGroups.size(); i++) {
            if (i != index) {
                for (int j = 0; j < parentGroups.get(i).getChilds().size(); j++) {
                    if (parentGroups.get(i).getChilds().get(j).isChecked()) {
                        parentGroups.get(i).getChilds().get(j).setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_right2) {
            confirmSelection();
        } else if (v.getId() == R.id.normal_topbar_back) {
            onBackPressed();
        }
    }

    private void confirmSelection() {
        int type = -1;
        // With no groups at all, because nothing loaded or every group was empty, it shows a
        // message and stays open without touching selectedTargets.
        if (parentGroups == null || parentGroups.size() == 0) {
            showMessage(listView, "暂无选中数据");
            return;
        } else {
            // Reuses the list that was passed in, after clearing it, or creates a new one when
            // none was passed.
            if (selectedTargets != null) {
                selectedTargets.clear();
            } else {
                selectedTargets = new ArrayList<JiaXiaoPublishModel.PublishTargetModel>();
            }
            // Collects the checked children in display order: group by group, then child by child.
            for (int i = 0; i < parentGroups.size(); i++) {
                for (int j = 0; j < parentGroups.get(i).getChilds().size(); j++) {
                    if (parentGroups.get(i).getChilds().get(j).isChecked()) {
                        selectedTargets.add(parentGroups.get(i).getChilds().get(j));
                    }
                }
            }
            // When nothing is checked it shows a message and stays open. selectedTargets has
            // already been cleared by this point.
            if (selectedTargets.size() == 0) {
                showMessage(listView, "请选择发布对象");
                return;
            }
            type = resolveVisibleType();
            Intent intent = new Intent();
            intent.putExtra("visible_type", type);
            // The list goes back under "entity", the same key it arrived under, with the derived
            // type under "visible_type", and then the screen closes with RESULT_OK.
            intent.putExtra("entity", (Serializable) selectedTargets);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Derives the type from the toggles and also stores it in targetType: both checked gives 0,
     * only parent gives 2, and anything else gives 1. That includes student only, and also neither
     * checked, which can happen when the screen opened with type -1 and neither toggle was tapped.
     */
    private int resolveVisibleType() {
        if (parentCheck.isChecked()) {
            if (studentCheck.isChecked()) {
                targetType = 0;
            } else {
                targetType = 2;
            }
        } else {
            targetType = 1;
        }
        return targetType;
    }

    /**
     * Caches a row's subviews in the row's tag, so a recycled row skips findViewById.
     */
    private class GroupHolder {
        public IconTextView indicatorView;
        public TextView titleView;
    }

    private class ChildHolder {
        public ImageView checkImage;
        public TextView titleView;
    }

    /**
     * Reads parentGroups directly, so model changes appear only after refreshList calls
     * notifyDataSetChanged.
     */
    public class ChooseTargetAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return parentGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return parentGroups.get(groupPosition).getChilds().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parentGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return parentGroups.get(groupPosition).getChilds().get(childPosition);
        }

        /**
         * Group ids are positions and every child id is 0. Because hasStableIds returns false, the
         * list does not rely on these ids across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            // Copies the list's real expanded state into the model, so the arrow drawn below and
            // the flag toggled in onGroupClick stay in step.
            parentGroups.get(groupPosition).setExpanded(isExpanded);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, null);
                holder = new GroupHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.item_target_parent_title);
                holder.indicatorView = (IconTextView) convertView.findViewById(R.id.item_target_parent_indicator);
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            if (parentGroups.get(groupPosition).isExpanded()) {
                holder.indicatorView.setText(getString(R.string.icon_indicator_up));
            } else {
                holder.indicatorView.setText(getString(R.string.icon_indicator_down));
            }
            holder.titleView.setText(parentGroups.get(groupPosition).getTitle());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target, null);
                holder = new ChildHolder();
                holder.checkImage = (ImageView) convertView.findViewById(R.id.item_target_check);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_target_title);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // The check image follows the model's checked flag, which is the state onChildClick
            // flips.
            if (parentGroups.get(groupPosition).getChilds().get(childPosition).isChecked()) {
                holder.checkImage.setImageResource(R.mipmap.check_box_check);
            } else {
                holder.checkImage.setImageResource(R.mipmap.check_box_uncheck);
            }

            holder.titleView.setText(parentGroups.get(groupPosition).getChilds().get(childPosition).getName());

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets taps on child rows reach the OnChildClickListener set in
            // refreshList.
            return true;
        }
    }
}
