/*
 * Lets the user pick publish targets from a flat RecyclerView list and returns them to the calling
 * activity under "entity". Items come from the "list" extra when it is non-empty. Otherwise
 * loadTargets fetches classes over the network when type is 2, or reads them from the session's
 * personal model for any other type. Every path fills the shared items list and then calls
 * setupAdapter, whose click handler toggles each item on its own, so any number may be checked.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.SportPublishTargetInnerModel;
import com.elretra.manager.teachermodule.response.SportPublishTargetModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportChooseTargetDeYuActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    private NormalAdapter<SportPublishTargetInnerModel> adapter;
    /**
     * Backing list for the adapter and for the submitted result; it is replaced by the intent's
     * list or filled by loadTargets, and changed in place by clicks.
     */
    private List<SportPublishTargetInnerModel> items = new ArrayList<>();
    private IconTextView backButton;
    private IconTextView rightIcon1;
    private IconTextView doneButton;
    private MarqueeTextView titleView;
    private List<SportPublishTargetInnerModel> entityList;
    private List<SportPublishTargetInnerModel> listFromIntent;
    /**
     * Raw response kept from the last network load.
     */
    private SportPublishTargetModel publishModel;
    /**
     * type picks the load path in loadTargets, localType changes how names are built from session
     * data, and courseId is read from the intent only when type is 2.
     */
    private int localType, type, courseId;
    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_sport_choose_target_deyu;
    }

    @Override
    public void initView() {
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.sport_publish_target);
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
     * Assumes extras are present. type defaults to 2, and localType falls back to the field's
     * current value. When "list" is non-empty, that very list object becomes items, so its checked
     * flags show as they are and no load happens.
     */
    private void readIntentData() {
        type = getIntent().getExtras().getInt("type", 2);
        localType = getIntent().getExtras().getInt("localType", localType);
        entityList = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("entity");
        listFromIntent = (List<SportPublishTargetInnerModel>) getIntent().getExtras().getSerializable("list");
        if (type == 2){
            courseId = getIntent().getExtras().getInt("id", 2);
        }
        if (listFromIntent != null && listFromIntent.size() > 0) {
            items = listFromIntent;
            setupAdapter();
        } else {
            loadTargets();
        }
    }

    private void initTopBar() {
        titleView.setText("选择对象");
        doneButton.setText("完成");
        doneButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._D63E3E));
        doneButton.setClickable(true);
        doneButton.setOnClickListener(this);
        backButton.setTextColor(getResources().getColor(ResourceIds.ColorRes._D63E3E));
        doneButton.setVisibility(View.VISIBLE);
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

    public void loadTargets() {
        // This request omits is_xuanxiu and reads only class_list and layered_class_list, tagged 0
        // and 1.
        if (type == 2) {
            showLoading();
            HttpRequests.request(this, "school_public/renke_course_class_linkage").with(this).addHeader("k12av", "1.1")
                    .addParams("course_id", courseId + "")
                    .build()
                    .execute(new BaseHttpCallback<BaseModel<SportPublishTargetModel>>() {
                        @Override
                        public void onSuccess(BaseModel<SportPublishTargetModel> o) {
                            handleTargets(o);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // The loading indicator shown before the request is hidden here.
                            hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret error) {

                        }

                        @Override
                        public void onNoData(ws_ret error) {
                            super.onNoData(error);
                        }

                        // Clears items before refilling so a repeat load does not duplicate rows,
                        // then builds a fresh adapter over the refilled list. Names join
                        // grade_name and class_name with no separator.
                        public void handleTargets(BaseModel<SportPublishTargetModel> response) {
                            publishModel = response.getData();
                            items.clear();
                            List<SportPublishTargetInnerModel> models = new ArrayList<>();
                            for (int i = 0; i < response.getData().getClass_list().size(); i++) {
                                SportPublishTargetModel.ClassListEntity entity = response.getData().getClass_list().get(i);
                                SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
                                model.setXingzhen_type(0);
                                model.setId(entity.getClass_id());
                                model.setName(entity.getGrade_name() + entity.getClass_name());
                                models.add(model);
                            }
                            for (int i = 0; i < response.getData().getLayered_class_list().size(); i++) {
                                SportPublishTargetModel.LayeredClassListEntity entity = response.getData().getLayered_class_list().get(i);
                                SportPublishTargetInnerModel model = new SportPublishTargetInnerModel();
                                model.setXingzhen_type(1);
                                model.setId(entity.getClass_id());
                                model.setName(entity.getGrade_name() + entity.getClass_name());
                                models.add(model);
                            }
                            items.addAll(models);
                            setupAdapter();
                        }
                    });
        } else {
            // Group list from the session's personal model; only the group with id 106 is read
            // below.
            List<PersonalModel.DetailsEntity.GroupEntity> groupList = SessionManager.getInstance().getPersonalModel(this).getDetails().getGroup();
            try {
                for (int i = 0; i < groupList.size(); i ++) {
                    // group 106 holds the classes available as publish targets
                    if (groupList.get(i).getGroup_id() == 106) {
                        // The detail is cast to a raw List and wrapped in a JSONArray so entries
                        // can be read with optString, which yields an empty string for a missing
                        // key instead of throwing.
                        List classList = (List) groupList.get(i).getDetail();
                        JSONArray class_arry = new JSONArray(classList);
                        if(class_arry == null || class_arry.length() == 0){
                            showMessage(recyclerView, "暂无发布对象");
                            return;
                        }
                        for (int j = 0; j < class_arry.length(); j ++) {
                            // The cast expects each wrapped entry to be a JSONObject; a
                            // JSONException from get is caught below and reported as a load
                            // failure.
                            JSONObject object = (JSONObject) class_arry.get(j);
                            SportPublishTargetInnerModel entity = new SportPublishTargetInnerModel();
                            entity.setId(object.optString("class_id"));
                            // With localType 1 the name is the grade name alone. Otherwise it is
                            // grade plus class name, and when class_name is empty the name is left
                            // unset rather than showing just the grade.
                            if(localType == 1){
                                entity.setName(object.optString("grade_name"));
                            }else{
                                if(!TextUtils.isEmpty(object.optString("class_name"))){
                                    entity.setName(object.optString("grade_name") + object.optString("class_name"));
                                }
                            }
                            entity.setChecked(false);
                            // Appended without clearing, so this branch relies on items being
                            // empty when it starts, as it is when readIntentData finds no "list".
                            items.add(entity);
                        }
                        // Only the first matching group is used; returning here skips the fallback
                        // message below, which shows only when no group has id 106.
                        setupAdapter();
                        return;
                    }
                }
                showMessage(recyclerView, "暂无发布对象");
            } catch (JSONException e) {
                e.printStackTrace();
                showMessage(recyclerView, "获取发布对象失败");
            }
        }

    }

    /**
     * Builds and attaches a new adapter over items on every call, so each load replaces whatever
     * adapter was there.
     */
    private void setupAdapter() {
        adapter = new NormalAdapter<SportPublishTargetInnerModel>(items,
                ResourceIds.LayoutRes2.item_choose_target) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                ImageView checkIcon = (ImageView) holder.getView(ResourceIds.IdRes2.item_target_check);
                TextView titleText = (TextView) holder.getView(ResourceIds.IdRes2.item_target_title);
                if (items.get(position).isChecked()) {
                    checkIcon.setImageResource(ResourceIds.DrawableRes2.check_box_check);
                } else {
                    checkIcon.setImageResource(ResourceIds.DrawableRes2.check_box_uncheck);
                }
                titleText.setText(items.get(position).getName());
            }
        };
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Each tap flips just that item and nothing else is unchecked, so several items
                // may be checked at once; notifyDataSetChanged then rebinds all rows.
                items.get(position).setChecked(!items.get(position).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {//完成
            submitSelection();
        }
    }

    /**
     * 对选中的项进行提交，将结果返回给父页面
     */
    private void submitSelection() {
        // Returns the whole items list, checked and unchecked, once at least one item is checked;
        // otherwise hasCheckedItem shows a message and the activity stays open.
        if (!hasCheckedItem()) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("entity", (Serializable) items);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 判断是否有一项被选中
     *
     * @return 都没有的话返回false
     */
    private boolean hasCheckedItem() {
        // An empty list and a list with nothing checked get different messages; the loop stops at
        // the first checked item.
        if (items == null || items.size() == 0) {
            showMessage(recyclerView, "暂无选中数据");
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                return true;
            }
        }
        showMessage(recyclerView, "至少选择一项");
        return false;
    }
}
