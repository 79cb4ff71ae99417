/*
 * Lists moral or subject activities in a web view, with a right-hand drawer of filter items that
 * reloads the page for the chosen item. The "Active_Type" extra picks the title and the drawer
 * source: type 1 uses the school's activity categories, and anything else uses the course list.
 * Picking an item stores its id as subclassId, rebuilds the URL from the "url" extra, marks only
 * that item as selected and closes the drawer shortly after. drawerClosed, kept up to date by the
 * drawer toggle callbacks, decides what the right button and back do.
 */
package com.elretra.manager.parentmodule.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.response.CourseModel;
import com.elretra.manager.commonmodule.response.SchoolInfoModel;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.ScreenUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.ActiveMenuModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.ProgressWebView;
import com.elretra.manager.parentmodule.widget.RightMenuTextView;

import java.util.ArrayList;
import java.util.List;

public class ActiveListActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_moral_list;
    }

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Starts true and changes only in onDrawerOpened and onDrawerClosed, so it reflects the drawer
     * once an open or close has finished.
     */
    private boolean drawerClosed = true;
    MaterialRefreshLayout refreshLayout;
    DrawerLayout drawerLayout;
    RelativeLayout rightMenu;
    RecyclerView menuRecycler;
    ProgressWebView webView;
    private IconTextView backButton;
    private TextView titleView;
    private IconTextView rightButton;
    private NormalAdapter<ActiveMenuModel> menuAdapter;
    /**
     * The same list backs menuAdapter; changes to it show only after notifyDataSetChanged.
     */
    private List<ActiveMenuModel> menuItems = new ArrayList<>();
    private int activeType;//1 德育活动 2学科活动
    private List<SchoolInfoModel.ActivityCategoryEntity> activityCategories = new ArrayList<>();

    private List<CourseModel.ListEntity> courses = new ArrayList<>();
    private int gradeId;
    private String url;
    @Override
    public void initView() {
        refreshLayout = (MaterialRefreshLayout) findView(ParentResources.Id.mActiveRefresh);
        drawerLayout = (DrawerLayout) findView(ParentResources.Id.drawerLayout);
        rightMenu = (RelativeLayout) findView(ParentResources.Id.right);
        menuRecycler = (RecyclerView) findView(ParentResources.Id.rightMoralMenu);
        webView = (ProgressWebView) findView(ParentResources.Id.webView);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (TextView) findView(ParentResources.Id.normal_topbar_title);
        rightButton = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        activeType = getIntent().getExtras().getInt("Active_Type");//1 德育活动 2学科活动
        activityCategories = SessionManager.getInstance().getSchoolInfo(this).getActivity_category();
        courses = SessionManager.getInstance().getCourseInfo(this).getList();
        gradeId = ParentUtils.getChildInfo(this).getDetails().getGrade_id();
        if (activeType == 1) {
            titleView.setText("德育活动");
        } else {
            titleView.setText("学科活动");
        }
        // The drawer width is a third of the first value from ScreenUtils.getScreenSize; for
        // example, 1080 gives 360.
        rightMenu.getLayoutParams().width = ScreenUtils.getScreenSize(this)[0] / 3;
        // initMenuItems must run before setupDrawer, which hands menuItems to the adapter, and the
        // first loadUrl uses subclassId while it is still 0.
        initMenuItems();
        setupRightButton();
        setupDrawer();
        loadUrl();
        setupRefresh();
    }

    /**
     * Stays 0 until a drawer item is picked.
     */
    private int subclassId = 0;

    private void loadUrl() {
        // The base URL is read from the extra on every load, so subclass_id is appended once
        // rather than piling up. For example, base "...?type=1" with subclassId 5 gives
        // "...?type=1&subclass_id=5".
        url = getIntent().getExtras().getString("url");
        url = url + "&subclass_id=" + subclassId;
        Logger.logMessage("physical_url" + url);
        webView.loadUrl(url);
        webView.setOnWebViewTitleListener(new ProgressWebView.TitleListener() {
            @Override
            public void onTitle(String title) {
                // An empty page title keeps the current title instead of blanking it.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });
    }

    private void setupRefresh() {
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout refreshLayout) {
                webView.reload();
                // The spinner stops after 500 ms whether or not the reload has finished.
                ActiveListActivity.this.refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActiveListActivity.this.refreshLayout.finishRefreshing();
                    }
                }, 500);
            }
        });
    }

    private void initMenuItems() {
        // Each item's starting selection comes from the source entry's isCheck flag; an empty
        // source leaves the drawer empty, which onDrawerOpened reports.
        if (activeType == 1) {
            if (!activityCategories.isEmpty()) {
                for (int i = 0; i < activityCategories.size(); i++) {
                    menuItems.add(new ActiveMenuModel(activityCategories.get(i).getId(),activityCategories.get(i).getName(),activityCategories.get(i).isCheck()));
                }
            }
        }else {
            if (!courses.isEmpty()) {
                for (int i = 0; i < courses.size(); i++) {
                    menuItems.add(new ActiveMenuModel(courses.get(i).getCourse_id(),courses.get(i).getCourse_name(),courses.get(i).isCheck()));
                }
            }
        }

    }

    private void setupRightButton() {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setClickable(true);
        rightButton.setText(getString(ParentResources.Strings.icon_physical_right_menu));
        rightButton.setTextSize(16);
        rightButton.getPaint().setFakeBoldText(true);
        // The button toggles the drawer, using drawerClosed to choose between opening and closing
        // it.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    if (drawerClosed) {
                        drawerLayout.openDrawer(rightMenu);
                    } else {
                        drawerLayout.closeDrawer(rightMenu);
                    }
                }
            }
        });
    }

    private void setupDrawer() {
        // The toggle serves only as a drawer listener here; the two app_name strings are passed as
        // its open and close descriptions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, ParentResources.Strings.app_name, ParentResources.Strings.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerClosed = false;
                // Opening the drawer with no items shows a snackbar saying there are no tabs for
                // this activity type.
                if (activeType == 1 && activityCategories.isEmpty()) {
                    SnackbarUtils.showShortSnackbar(webView, "暂无德育活动选项卡");
                }
                if (activeType == 2 && courses.isEmpty()) {
                    SnackbarUtils.showShortSnackbar(webView, "暂无学科活动选项卡");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerClosed = true;
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        menuRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        menuAdapter = new NormalAdapter<ActiveMenuModel>(menuItems, ParentResources.Layout.item_right_menu_layout) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                RightMenuTextView itemTv = (RightMenuTextView) holder.getView(ParentResources.Id.tvItem);
                itemTv.setText(items.get(position).getName());
                itemTv.setCheck(items.get(position).isSelected());
            }
        };
        menuRecycler.setAdapter(menuAdapter);
        menuAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Order matters here. subclassId is set before loadUrl reads it, and
                // clearSelection runs before the picked item is marked, so exactly one item is
                // selected when the adapter refreshes.
                subclassId = menuItems.get(position).getId();
                loadUrl();
                clearSelection();
                menuItems.get(position).setIsSelected(true);
                menuAdapter.notifyDataSetChanged();
                // The drawer closes 500 ms later, after the adapter has redrawn with the new
                // selection.
                menuRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(rightMenu);
                    }
                }, 500);
            }
        });
    }

    /**
     * Unselects every menu item; a null or empty list returns at once.
     */
    private void clearSelection() {
        if (menuItems == null || menuItems.size() == 0) {
            return;
        }
        for (int i = 0; i < menuItems.size(); i++) {
            menuItems.get(i).setIsSelected(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the drawer open, back closes it and still passes the key to the superclass;
            // both branches end in super.onKeyDown.
            if (!drawerClosed) {
                drawerLayout.closeDrawer(rightMenu);
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (!drawerClosed) {
            drawerLayout.closeDrawer(rightMenu);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the superclass teardown, and clearSelection then resets
        // the selected flag on every menu item.
        webView.destroy();
        super.onDestroy();
        clearSelection();
    }
}
