/*
 * Lets the user pick target classes for a sport publication from an expandable list and returns
 * the picks to the calling activity. Candidates come from the "entity" list in the launching
 * intent or, when that is missing or empty, from a course-class request. Both paths pass through
 * buildTargetGroups, which fills the shared parentItems with up to three groups. The adapter and
 * click listeners read and change parentItems in place, and each change is followed by
 * refreshList. A new check clears checks in other groups, and the done button sends every child
 * back with its checked flag.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.SportPublishTargetInnerModel;
import com.elretra.manager.teachermodule.response.SportPublishTargetModel;
import com.elretra.manager.teachermodule.response.SportTargetParentModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SportChooseTargetActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private IconTextView rightIcon1;
    private IconTextView doneButton;
    private MarqueeTextView titleView;
    ExpandableListView targetList;
    private ChooseTargetAdapter adapter;
    /**
     * Candidate list read from the "entity" extra; it is only input to buildTargetGroups, which
     * copies its items rather than keeping them.
     */
    private List<SportPublishTargetInnerModel> entityList;
    /**
     * Groups currently shown; the adapter reads it by position, so a group's position here is its
     * row in the list and can differ from its id when an earlier group is empty.
     */
    private List<SportTargetParentModel> parentItems = new ArrayList<>();
    /**
     * Course sent as course_id in loadTargets; 2 when the intent has no "id" extra.
     */
    private int courseId;
    
    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_sport_choose_target;
    }

    @Override
    public void initView() {
        targetList = (ExpandableListView) findView(ResourceIds.IdRes2.sport_publish_target);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightIcon1 = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right1);
        doneButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
    }

    @Override
    public void initData() {
        initPage();
    }

    public void initPage() {
        initTopBar();

        readIntentData();
    }

    /**
     * Assumes the intent carries extras, since getExtras() is dereferenced directly. A non-empty
     * "entity" list is regrouped and shown without any request. A missing or empty one triggers
     * loadTargets, which reaches the same buildTargetGroups and refreshList pair once the response
     * arrives.
     */
    private void readIntentData() {
        entityList = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("entity");
        courseId = getIntent().getExtras().getInt("id", 2);
        if (entityList != null && entityList.size() > 0) {
            buildTargetGroups(entityList);
            refreshList();
        } else {
            loadTargets();
        }
    }

    /**
     * Rebuilds parentItems from a flat list, bucketing by xingzhen_type: 0 goes to the group with
     * id 0, 1 to id 1, and any other value to id 2. Each input item is copied into a new model
     * (checked flag, name, id and type), so later toggles change the copies, not the caller's
     * objects. Clearing first keeps repeated calls from stacking groups.
     */
    private void buildTargetGroups(List<SportPublishTargetInnerModel> models){
        parentItems.clear();
        SportTargetParentModel item1 = new SportTargetParentModel();
        item1.setId(0);
        item1.setExpanded(false);
        item1.setTitle("行政班级");
        List<SportPublishTargetInnerModel> items1 = new ArrayList<>();

        SportTargetParentModel item2 = new SportTargetParentModel();
        item2.setId(1);
        item2.setExpanded(false);
        item2.setTitle("分层走班");
        List<SportPublishTargetInnerModel> items2 = new ArrayList<>();

        SportTargetParentModel item3 = new SportTargetParentModel();
        item3.setId(2);
        item3.setExpanded(false);
        item3.setTitle("选修班");
        List<SportPublishTargetInnerModel> items3 = new ArrayList<>();
        
        for (int i = 0; i < models.size(); i++){
            SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
            model.setChecked(models.get(i).isChecked());
            model.setName(models.get(i).getName());
            model.setId(models.get(i).getId());
            model.setXingzhen_type(models.get(i).getXingzhen_type());
            if (models.get(i).getXingzhen_type() == 0){
                items1.add(model);
            } else if (models.get(i).getXingzhen_type() == 1){
                items2.add(model);
            } else {
                items3.add(model);
            }
        }
        item1.setChilds(items1);
        item2.setChilds(items2);
        item3.setChilds(items3);
        // Only non-empty groups are added, in id order, so positions close up. For input types [0,
        // 2, 2], parentItems becomes the id-0 group with one child at position 0 and the id-2
        // group with two children at position 1.
        if (items1 != null && items1.size() > 0)
            parentItems.add(item1);
        if (items2 != null && items2.size() > 0)
            parentItems.add(item2);
        if (items3 != null && items3.size() > 0)
            parentItems.add(item3);
    }

    /**
     * The done button uses this activity as its listener, so its taps land in onClick, while the
     * back button delegates to onBackPressed.
     */
    private void initTopBar() {
        titleView.setText("选择对象");
        doneButton.setText("完成");
        doneButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._D63E3E));
        doneButton.setClickable(true);
        doneButton.setOnClickListener(this);
        doneButton.setVisibility(View.VISIBLE);
        backButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._D63E3E));
        titleView.setTextColor(getResources().getColor(ResourceIds.ColorRes.font_color));
        RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.IdRes2.all_topbar);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.white));
    }

    /**
     * Requests the course's classes with is_xuanxiu set to 1; the loading indicator shown here is
     * hidden in onAfter. Failure and empty responses only show a message over the list and leave
     * parentItems as it was.
     */
    public void loadTargets() {
        showLoading();
        HttpRequests.request(this, "school_public/renke_course_class_linkage").with(this).addHeader("k12av", "1.1")
                .addParams("course_id", courseId + "")
                .addParams("is_xuanxiu", "1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<SportPublishTargetModel>>() {
            @Override
            public void onSuccess(BaseModel<SportPublishTargetModel> o) {
                handleTargets(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onFail(ws_ret error) {
                showMessage(targetList, error.getMsg());
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                showMessage(targetList, "暂无数据");
            }

            // Flattens the three response lists in order, tagging class_list items 0,
            // layered_class_list items 1 and class_xuanxiu items 2, so buildTargetGroups can split
            // them into the matching groups. Names join grade_name and class_name with no
            // separator, and the checked flag is left at the model's default.
            public void handleTargets(BaseModel<SportPublishTargetModel> response){
                List<SportPublishTargetInnerModel> items = new ArrayList<>();
                for(int i = 0; i < response.getData().getClass_list().size(); i ++){
                    SportPublishTargetModel.ClassListEntity entity = response.getData().getClass_list().get(i);
                    SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
                    model.setXingzhen_type(0);
                    model.setId(entity.getClass_id());
                    model.setName(entity.getGrade_name() + entity.getClass_name());
                    items.add(model);
                }

                for(int i = 0; i < response.getData().getLayered_class_list().size(); i ++){
                    SportPublishTargetModel.LayeredClassListEntity entity = response.getData().getLayered_class_list().get(i);
                    SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
                    model.setXingzhen_type(1);
                    model.setId(entity.getClass_id());
                    model.setName(entity.getGrade_name() + entity.getClass_name());
                    items.add(model);
                }

                for(int i = 0; i < response.getData().getClass_xuanxiu().size(); i ++){
                    SportPublishTargetModel.XuanxiuClassListEntity entity = response.getData().getClass_xuanxiu().get(i);
                    SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
                    model.setXingzhen_type(2);
                    model.setId(entity.getClass_id());
                    model.setName(entity.getGrade_name() + entity.getClass_name());
                    items.add(model);
                }
                buildTargetGroups(items);
                refreshList();
            }
        });

    }

    /**
     * Sets the list up on the first call, when no adapter is attached yet. Later calls only notify
     * the existing adapter so it redraws from the changed parentItems, which is also why the
     * listeners are attached just once here.
     */
    private void refreshList() {
        if (targetList.getAdapter() == null) {
            adapter = new ChooseTargetAdapter();
            targetList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View clickedView, int groupPosition, long id) {
                    // Flips the stored flag and returns false so the list still runs its own
                    // expand or collapse; getGroupView then overwrites the flag with the list's
                    // real state when it redraws the row.
                    parentItems.get(groupPosition).setExpanded(!parentItems.get(groupPosition).isExpanded());
                    refreshList();
                    return false;
                }
            });
            targetList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View clickedView, int groupPosition, int childPosition, long id) {
                    // New state for the tapped child. Only checking clears other groups;
                    // unchecking leaves them alone, and several children in the same group may be
                    // checked together. Returning true marks the tap as handled.
                    boolean isChecked = !parentItems.get(groupPosition).getChilds().get(childPosition).isChecked();
                    if (isChecked) {//如果是选中状态，那么清除其他的选中的项
                        clearOtherChecked(groupPosition);
                    }
                    parentItems.get(groupPosition).getChilds().get(childPosition).setChecked(isChecked);
                    refreshList();
                    return true;
                }
            });
            targetList.setAdapter(adapter);
            // The built-in indicator is removed because getGroupView draws its own up or down
            // icon.
            targetList.setGroupIndicator(null);
            // Opens whatever group sits at position 0, which is the first non-empty group and not
            // necessarily the id-0 group.
            targetList.expandGroup(0);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 清除其他分组中选中的项，使其变为未选中
     */
    private void clearOtherChecked(int currentGroupIndex) {
        // Example: if the group at position 0 has a checked child and the user checks one at
        // position 1, this loop unchecks the position-0 child and leaves position 1 for the caller
        // to set.
        for (int i = 0; i < parentItems.size(); i++) {
            if (i != currentGroupIndex) {
                for (int j = 0; j < parentItems.get(i).getChilds().size(); j++) {
                    if (parentItems.get(i).getChilds().get(j).isChecked()) {
                        parentItems.get(i).getChilds().get(j).setChecked(false);
                    }
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Only the done button is routed here; the back button has its own listener.
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {//完成
            submitSelection();
        }
    }

    /**
     * 对选中的项进行提交，将结果返回给父页面
     */
    private void submitSelection() {
        // Collects every child from every group in display order, checked or not, so the result
        // carries the full state; hasCheckedItem then blocks the return unless at least one is
        // checked.
        List<SportPublishTargetInnerModel> models = new ArrayList<>();
        for (int i = 0; i < parentItems.size(); i++) {
            for (int j = 0; j < parentItems.get(i).getChilds().size(); j++) {
                models.add(parentItems.get(i).getChilds().get(j));
            }
        }
        if(!hasCheckedItem(models)){
            return;
        }
        Intent intent = new Intent();
        // Uses the same "entity" key that readIntentData reads, so feeding this list back into the
        // activity rebuilds the same groups and checks.
        intent.putExtra("entity", (Serializable) models);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 判断是否有一项被选中
     *
     * @return 都没有的话返回false
     */
    private boolean hasCheckedItem(List<SportPublishTargetInnerModel> models) {
        // An empty list means no group had children, which gets a different message from the case
        // with items but none checked.
        if (models == null || models.size() == 0) {
            showMessage(targetList, "暂无选中数据");
            return false;
        }
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).isChecked()) {
                return true;
            }
        }
        showMessage(targetList, "至少选择一项");
        return false;
    }


    /**
     * Holds no data of its own and reads parentItems on each call, so it stays in step with
     * buildTargetGroups and the click handlers as long as notifyDataSetChanged follows each
     * change.
     */
    public class ChooseTargetAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return parentItems.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return parentItems.get(groupPosition).getChilds().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parentItems.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return parentItems.get(groupPosition).getChilds().get(childPosition);
        }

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
            // Syncs the model's expanded flag with the list's actual state before the up or down
            // indicator is chosen below.
            parentItems.get(groupPosition).setExpanded(isExpanded);
            ParentViewHolder parentHolder;
            // Recycled rows reuse the holder kept in the view's tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutRes2.item_choose_target_parent, null);
                parentHolder = new ParentViewHolder();
                parentHolder.titleText = (TextView) convertView.findViewById(ResourceIds.IdRes2.item_target_parent_title);
                parentHolder.indicatorIcon = (IconTextView) convertView.findViewById(ResourceIds.IdRes2.item_target_parent_indicator);
                convertView.setTag(parentHolder);
            } else {
                parentHolder = (ParentViewHolder) convertView.getTag();
            }
            if (parentItems.get(groupPosition).isExpanded()) {
                parentHolder.indicatorIcon.setText(getString(ResourceIds.StringRes.icon_indicator_up));
            } else {
                parentHolder.indicatorIcon.setText(getString(ResourceIds.StringRes.icon_indicator_down));
            }
            parentHolder.titleText.setText(parentItems.get(groupPosition).getTitle());
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutRes2.item_choose_target, null);
                childHolder = new ChildViewHolder();
                childHolder.checkIcon = (ImageView) convertView.findViewById(ResourceIds.IdRes2.item_target_check);
                childHolder.titleText = (TextView) convertView.findViewById(ResourceIds.IdRes2.item_target_title);
                convertView.setTag(childHolder);
            } else {
                childHolder = (ChildViewHolder) convertView.getTag();
            }

            // The icon follows the model's checked flag, so a toggle appears only after
            // refreshList notifies the adapter.
            if (parentItems.get(groupPosition).getChilds().get(childPosition).isChecked()) {
                childHolder.checkIcon.setImageResource(ResourceIds.DrawableRes2.check_box_check);
            } else {
                childHolder.checkIcon.setImageResource(ResourceIds.DrawableRes2.check_box_uncheck);
            }
            childHolder.titleText.setText(parentItems.get(groupPosition).getChilds().get(childPosition).getName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    private class ParentViewHolder {
        public IconTextView indicatorIcon;
        public TextView titleText;
    }

    private class ChildViewHolder {
        public ImageView checkIcon;
        public TextView titleText;
    }

}
