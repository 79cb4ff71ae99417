/*
 * Shows the class-card management screen. initData sets the title, and loadMenu fetches the menu
 * from the school_public/2b_app_classcard_menu endpoint while a loading dialog is up. On success
 * the response is kept in menuModel. If both its menu and class lists are empty, the empty layout
 * replaces the content. Otherwise applyMenuVisibility reveals a button for each known function id,
 * and initList then builds the class list. Each of the three buttons opens GongGaoListActivity
 * with its own publish_type.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.adapter.ElectronBoardAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ClassCardMenuModel;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

public class ElectronBoardActivity extends BaseActivity implements View.OnClickListener {
    private MarqueeTextView titleView;
    private IconTextView backButton;
    private ImageView classButton;
    private ImageView schoolButton;
    private ImageView welcomeButton;
    private RecyclerView recyclerView;
    private ElectronBoardAdapter adapter;
    /**
     * Set only in onMenuLoaded. applyMenuVisibility and initList read it, so they run only after a
     * successful response.
     */
    private ClassCardMenuModel menuModel;
    private LinearLayout publishLayout;
    private LinearLayout deviceLayout;
    private LinearLayout emptyLayout;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.actitivy_electron_board;
    }

    @Override
    public void initView() {
        titleView = findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
        classButton = findView(ResourceIds.IdRes2.iv_class_btn);
        schoolButton = findView(ResourceIds.IdRes2.iv_shcool_btn);
        welcomeButton = findView(ResourceIds.IdRes2.iv_welcome_btn);
        recyclerView = findView(ResourceIds.IdRes2.rv_list);
        publishLayout = findView(ResourceIds.IdRes2.ll_publish_layout);
        deviceLayout = findView(ResourceIds.IdRes2.ll_device_layout);
        emptyLayout = findView(ResourceIds.IdRes2.ll_empty);
        backButton.setOnClickListener(this);
        classButton.setOnClickListener(this);
        schoolButton.setOnClickListener(this);
        welcomeButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("班牌管理");
        loadMenu();
    }

    private void applyMenuVisibility() {
        // Function ids 1, 2 and 3 show the class, school and welcome buttons, and any other id is
        // ignored. This code only makes buttons visible and never hides them.
        if (menuModel.getMenu().size() > 0) {
            for (ClassCardMenuModel.MenuBean menuBean : menuModel.getMenu()) {
                switch (menuBean.getFunction_id()) {
                    case 1:
                        classButton.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        schoolButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        welcomeButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
        // The class list is built even when the menu has no entries. For example, a response with
        // no menu entries but two classes still shows both classes.
        initList();
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ElectronBoardAdapter(menuModel.getClassX());
        recyclerView.setAdapter(adapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(15);
        recyclerView.addItemDecoration(decoration);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping a row flips that row's export flag and then rebinds every row from the
                // adapter data.
                ClassCardMenuModel.ClassBeanX cardModel = (ClassCardMenuModel.ClassBeanX) adapter.getData().get(position);
                cardModel.setExport(!cardModel.isExport());
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadMenu() {
        // The dialog is dismissed in onAfter, not in each result branch.
        showLoadingDialog("请稍后...", (LoadingDialog) null);
        // The request carries a "k12av" header set to "1.1". The callback below handles success,
        // failure and the no-data case.
        HttpRequests.createSchoolTokenRequest(this, "school_public/2b_app_classcard_menu").with(this).addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<ClassCardMenuModel>>() {

            @Override
            public void onSuccess(BaseModel<ClassCardMenuModel> classCardMenuModelBaseModel) {
                onMenuLoaded(classCardMenuModelBaseModel);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissLoadingDialog();
            }

            @Override
            public void onFail(ws_ret tips) {
                // A failure only shows the message and leaves the layouts as they are.
                SnackbarUtils.showShortSnackbar(recyclerView, tips.getMsg());
            }

            public void onMenuLoaded(BaseModel<ClassCardMenuModel> classCardMenuModelBaseModel) {
                menuModel = classCardMenuModelBaseModel.getData();
                // The empty state is used only when both lists are empty. If either one has
                // entries, the normal layout is filled in.
                if (menuModel.getMenu().size() == 0 && menuModel.getClassX().size() == 0) {
                    showEmptyState();
                } else {
                    applyMenuVisibility();
                }
            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                SnackbarUtils.showShortSnackbar(recyclerView, error.getMsg());
                // Unlike onFail, the no-data case also switches to the empty layout after showing
                // the message.
                showEmptyState();
            }
        });
    }

    private void showEmptyState() {
        // Both content layouts are hidden, so only the empty layout shows.
        publishLayout.setVisibility(View.GONE);
        deviceLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {
            // Back goes through onBackPressed, so any override of it applies here too.
            onBackPressed();
        } else if (id == ResourceIds.IdRes2.iv_class_btn) {
            Intent intent = new Intent(this, GongGaoListActivity.class);
            // publish_type is 2 for the class button, 1 for the school button and 3 for the
            // welcome button. All three pass power 1.
            intent.putExtra("publish_type", 2);
            intent.putExtra("power", 1);
            openActivity(intent);
        } else if (id == ResourceIds.IdRes2.iv_shcool_btn) {
            Intent intent = new Intent(this, GongGaoListActivity.class);
            intent.putExtra("publish_type", 1);
            intent.putExtra("power", 1);
            openActivity(intent);
        } else if (id == ResourceIds.IdRes2.iv_welcome_btn) {
            Intent intent = new Intent(this, GongGaoListActivity.class);
            intent.putExtra("publish_type", 3);
            intent.putExtra("power", 1);
            openActivity(intent);
        }
    }
}
