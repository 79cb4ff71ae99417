/*
 * Lets the user pick participants from a teacher list fetched from the server, search that list by
 * name, and return the picks to the calling screen. Rows are bound by memberAdapter, and tapping a
 * row flips the item's select flag. updateSelection then keeps selectedMembers and a strip of
 * avatar views in step, and the confirm button's label shows the ticked count. Each search
 * replaces the adapter items, and loadTeachers re-ticks any returned teacher whose user_id is
 * already in selectedMembers, so picks survive across searches.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.S_TeacherModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择参与人员
 */
public class SelectMemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These fields hold the screen state; selectedMembers and selectedViews are parallel lists,
     * so index n in one always matches index n in the other.
     */
    private IconTextView backButton;            //返回按钮
    private MarqueeTextView titleText;          //标题
    private RecyclerView memberRecycler;        //人员列表
    private LinearLayout imageContainer;        //头像容器
    private HorizontalScrollView imageScroll;   //头像滚动条
    private CommonAdapter<S_TeacherModel.Info> memberAdapter;    //人员列表适配器
    private TextView sureText;                  //确定选择按钮
    private ArrayList<S_TeacherModel.Info> selectedMembers = new ArrayList<>();       //选中的人员
    private EditText searchEdit;                //搜索框
    private List<S_TeacherModel.Info> members = new ArrayList<>();   //人员列表
    private List<View> selectedViews = new ArrayList<>();          //选中的view
    private ImageView searchIcon;
    private LayoutInflater inflater;
    private MultiStateView stateView;
    @Override
    public void onClick(View view) {
        // Back closes the screen without setting a result.
        if (view.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
            return;
        }
        // Confirm refuses an empty selection with a message and keeps the screen open; otherwise
        // it returns the whole selectedMembers list under the "selinfo" extra with RESULT_OK.
        if (view.getId() == ParentResources.Id.tv_sure) {
            if (selectedMembers.size() == 0) {
                showToast("请选择参与人员");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("selinfo", selectedMembers);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
    }

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_select_member;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        stateView = (MultiStateView) findView(ParentResources.Id.multiStateView);
        sureText = (TextView) findView(ParentResources.Id.tv_sure);
        imageScroll = (HorizontalScrollView) findView(ParentResources.Id.horizontal);
        searchEdit = (EditText) findView(ParentResources.Id.ed_search);
        memberRecycler = (RecyclerView) findView(ParentResources.Id.recyclerView);
        imageContainer = (LinearLayout) findView(ParentResources.Id.lin_img);
        searchIcon = (ImageView) findView(ParentResources.Id.img_search);
        backButton.setOnClickListener(this);
        sureText.setOnClickListener(this);

    }

    @Override
    public void initData() {
        titleText.setText("选择参与人员");
        // updateSelection needs inflater to build avatar views, so it must be set before any row
        // can be tapped.
        inflater = LayoutInflater.from(context);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        memberRecycler.setLayoutManager(new LinearLayoutManager(this));
        setupAdapter();
        // The first load sends an empty name parameter.
        loadTeachers("");
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action reloads, using the trimmed text; returning false for
                // other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String value = searchEdit.getText().toString().trim();
                    hideKeyboard();
                    loadTeachers(value);
                    return true;
                }
                return false;
            }

        });

    }

    /**
     * Hides the soft keyboard attached to the search box's window once a search is submitted.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }


    /**
     * 设置适配器
     */
    public void setupAdapter() {
        // The adapter starts on the members list, but later loads swap its items through setItems
        // and clearItems, and members itself is not written again.
        memberAdapter = new CommonAdapter<S_TeacherModel.Info>(context, ParentResources.Layout.item_member, members) {

            @Override
            public void bindItem(ViewHolder holder, final S_TeacherModel.Info member) {
                holder.setText(ParentResources.Id.tv_name, member.getUser_name());
                holder.setText(ParentResources.Id.tv_course_name, member.getCourse_name());

                AppCompatCheckBox check = (AppCompatCheckBox) holder.getView(ParentResources.Id.checkbox);

                // select is a 0/1 flag on the item and the checkbox only mirrors it; the checkbox
                // is made non-clickable, so taps are handled by the row (id lin) listener below.
                if (member.select == 1) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }
                check.setClickable(false);
                Utils.loadAvatar(mContext, member.getUser_name(), String.valueOf(0), (SimpleDraweeView) holder.getView(ParentResources.Id.img), member.getAvatar(), 16);
                holder.setOnClickListener(ParentResources.Id.lin, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is flipped first so updateSelection receives the new state: 1
                        // adds the member and an avatar, 0 removes them.
                        member.select = member.select == 0 ? 1 : 0;
                        updateSelection(member, member.select);
                        // The counter counts selected items in the current adapter list only.
                        // After a new search replaces the items, members chosen earlier that are
                        // not in the new results still sit in selectedMembers but are not counted
                        // here. For example, 3 ticked rows
                        // show "完成(3)".
                        int count = 0;
                        for (S_TeacherModel.Info entity : memberAdapter.getItems()) {
                            if (entity.select == 1) {
                                count++;
                            }
                        }
                        if (count > 0) {
                            sureText.setText("完成(" + count + ")");
                        }else{
                            sureText.setText("完成");
                        }
                        // Rebinds every row so each checkbox reflects the flipped flag.
                        notifyDataSetChanged();
                    }
                });
            }
        };
        memberRecycler.setAdapter(memberAdapter);
    }

    private void loadTeachers(String name) {
        // Loading is shown here and hidden again in onAfter.
        showLoading();
        HttpRequests.createSchoolTokenRequest(context, "classcard/special/teacher_list")
                .addHeader("k12av", "1.1")
                .addParams("name", name)
                .build().execute(new BaseHttpCallback<BaseModel<S_TeacherModel>>() {

            @Override
            public void onSuccess(BaseModel<S_TeacherModel> response) {
                handleResult(response);
            }

            @Override
            public void onFail(ws_ret ret) {
                showEmpty();
                showSnackbar(sureText, ret.getMsg());
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            public void handleResult(BaseModel<S_TeacherModel> response) {
                // A null body, a null list or an empty list all clear the rows and show the empty
                // state, so rows from an earlier search are not left on screen.
                if (response.getData() == null || response.getData().getList()==null|| response.getData().getList().size() <= 0) {
                    memberAdapter.clearItems();
                    showEmpty();
                } else {
                    // Re-ticks returned teachers that are already chosen, matching by user_id
                    // because each load brings new objects. Example: with user 5 selected, a
                    // result holding users 5 and 7 shows 5 ticked and 7 unticked.
                    for (S_TeacherModel.Info item : response.getData().getList()) {
                        for (S_TeacherModel.Info selected : selectedMembers) {
                            if (selected.getUser_id() == item.getUser_id()) {
                                item.select = 1;
                            }
                        }
                    }
                    // Switches back from any empty state that a previous search left on screen.
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    memberAdapter.setItems(response.getData().getList());
                }

            }
        });
    }

    /**
     * 更新选中的人员
     */
    private void updateSelection(S_TeacherModel.Info member, int select) {
        // Adding appends to the avatar strip and to both parallel lists, so the new entries share
        // one index.
        if (select == 1) {
            View itemView = inflater.inflate(ParentResources.Layout.item_image, null);
            SimpleDraweeView img = (SimpleDraweeView) itemView.findViewById(ParentResources.Id.img);
            Utils.loadAvatar(context, member.getUser_name(), String.valueOf(0), img, member.getAvatar(), 16);
            imageContainer.addView(itemView);
            selectedMembers.add(member);
            selectedViews.add(itemView);
            // The search icon hides when the strip gets its first avatar and reappears when the
            // strip empties.
            if (selectedMembers.size() == 1) {
                searchIcon.setVisibility(View.GONE);
            }
            // Scrolls to the right end so the newest avatar is visible.
            imageScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        } else {
            // i ends as the 1-based position of the first entry with the same user_id; matching by
            // id rather than by object lets an item from a later search remove the entry made from
            // an earlier one. Example: selected ids [3, 8, 5] with 8 unticked stops at i = 2, so
            // index 1 is removed from the strip and from both lists.
            int i = 0;
            for (S_TeacherModel.Info minfo : selectedMembers) {
                i++;
                if (minfo.getUser_id() == member.getUser_id()) {
                    break;
                }
            }
            imageContainer.removeView(selectedViews.get(i - 1));
            selectedMembers.remove(i - 1);
            selectedViews.remove(i - 1);
            if (selectedMembers.size() == 0) {
                searchIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used both for an empty result and for a failed request.
     */
    private void showEmpty() {
        stateView.setEmptyMsg("暂无数据");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }


}
