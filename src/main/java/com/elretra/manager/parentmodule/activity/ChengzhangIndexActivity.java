/*
 * Shows the growth-record home screen: a tabbed pager of record fragments, a label filter popup
 * and a publish popup in the top bar. Setup runs from initListeners through initTitle into
 * loadBiaoqianList, and a successful label response builds the tabs, the publish button and the
 * filter button. Choosing a label in the filter popup saves the choice per page in labelIdByPage
 * and allSelectedByPage, then posts an EventBus message whose type depends on currentPage.
 * Incoming EventBus messages either reload the labels or reset every page to the unfiltered state,
 * so the activity stays registered from onCreate until onDestroy.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.ScreenUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.adapter.TabLayoutAdapter;
import com.elretra.manager.parentmodule.fragment.GrowthProfileClassFragment;
import com.elretra.manager.parentmodule.fragment.GrowthProfileFragment;
import com.elretra.manager.parentmodule.fragment.GrowthProfileTeacherFragment;
import com.elretra.manager.parentmodule.response.ChengzhangBiaoqianModel;
import com.elretra.manager.parentmodule.response.ModuleModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;
import com.elretra.manager.parentmodule.widget.WithOutScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成长记录首页
 */

public class ChengzhangIndexActivity extends BaseActivity {

    SlideTripTabLayout tabStrip;
    WithOutScrollViewPager viewPager;
    private TabLayoutAdapter tabAdapter;
    /**
     * Parallel lists: index i of fragments is the page whose tab entry is index i of mList, and
     * initTabs appends to both in step.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<ModuleModel.ListEntity> mList = new ArrayList<>();
    private MarqueeTextView titleView;
    MultiStateView stateView;
    /**
     * Read once in onCreate; a value of 3 limits the pager to the single "我" tab.
     */
    private int stage;
    private IconTextView backButton;
    private IconTextView publishButton;
    private IconTextView filterButton;
    /**
     * Recreated on every publish click by showPublishPopup.
     */
    private PopupWindow publishPopup;
    /**
     * Group and child position of the highlighted child label in the filter popup; -1 means no
     * child label is highlighted.
     */
    private int groupPosition = -1;
    private int childPosition = -1;
    /**
     * Labels from the last label_list response, cleared and refilled on each success; it feeds the
     * filter popup and is passed to PublishGrowthActivity.
     */
    private ArrayList<ChengzhangBiaoqianModel.ListEntity> mbiaoqianList = new ArrayList<>();
    /**
     * Tracks whether filterPopup is open; togglePopup and every dismiss path keep it in step, and
     * the publish button reads it to close the filter instead of opening its own popup.
     */
    private boolean isShow = false;
    /**
     * Created lazily on the first toggle and reused afterwards.
     */
    private PopupWindow filterPopup;
    private TextView allKindText;
    private LinearLayout popupLayout;
    private BaseAdapter typeAdapter;
    /**
     * Index of the selected pager page, updated by onPageSelected; it keys labelIdByPage and
     * allSelectedByPage and picks the event type in notifyChanged.
     */
    private int currentPage = 0;
    private RecyclerView filterRecycler;
    private View convertView;
    /**
     * Set from event 100213; when it equals 1, a label reload rebinds only the filter button.
     */
    private int changes_biaoqian = -1;
    /**
     * Id of the last label picked in the popup; -1 until a label is picked.
     */
    private int selectedLabelId = -1;
    private SparseIntArray labelIdByPage = new SparseIntArray();// 保存所有被点击的item和标签的映射关系
    private SparseBooleanArray allSelectedByPage = new SparseBooleanArray();// 保存所有被点击的item是否点击了全部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request starts so events 100213 and 100214 can arrive; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        stage = ParentUtils.getParentInfo(this).getStage();
    }

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_chengzhang_index;
    }

    @Override
    public void initViews() {
        stateView = (MultiStateView) findView(ParentResources.Id.multiStateView);
        tabStrip = (SlideTripTabLayout) findView(ParentResources.Id.tabStrip);
        viewPager = (WithOutScrollViewPager) findView(ParentResources.Id.withOutViewPager);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        publishButton = (IconTextView) findView(ParentResources.Id.normal_topbar_right1);
        filterButton = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Starts the label request; the tabs are not built until it succeeds.
        initTitle();
    }

    void initTitle() {
        titleView.setText("个性发展记录");
        loadBiaoqianList();
    }

    private void loadBiaoqianList() {
        // Requests the label list for the current student, sending the grade id as the term
        // parameter.
        HttpRequests.createSchoolTokenRequest(ChengzhangIndexActivity.this, "micro_blog_new/label_list")
                .addHeader("k12av", "1.1").with(this).addParams("student_id", String.valueOf(ParentUtils.getParentInfo(this).getDetails().getStudent_id()))
                .addParams("term", String.valueOf(ParentUtils.getParentInfo(this).getDetails().getGrade_id())).notConvert(false)
                .build().execute(new BaseHttpCallback<BaseModel<ChengzhangBiaoqianModel>>() {
            @Override
            public void onSuccess(BaseModel<ChengzhangBiaoqianModel> model) {
                if (mbiaoqianList != null) {
                    mbiaoqianList.clear();
                }
                // A null or empty list leaves mbiaoqianList empty, so the filter popup shows no
                // rows.
                if (model.getData().getList() == null || model.getData().getList().size() == 0) {
                    //数据为空
                } else {
                    mbiaoqianList.addAll(model.getData().getList());
                }
                // initTabs appends to mList and fragments, so it runs here only when
                // changes_biaoqian is not 1; the first load always passes because the field starts
                // at -1.
                if (changes_biaoqian != 1) {
                    initTabs();
                    initPublishButton();
                }
                // Runs on every success, including reloads where changes_biaoqian is 1.
                initFilterButton();
            }

            @Override
            public void onFail(ws_ret errObj) {

            }

            @Override
            public void onNoData(ws_ret errObj) {

            }

            @Override
            public void onAfter() {
                // Switches the state view to its content state once the request finishes.
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }
        });
    }

    private void initPublishButton() {
        publishButton.setVisibility(View.VISIBLE);
        publishButton.setText(ParentResources.StringRes.icon_growth_publish);
        publishButton.setTextSize(20);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the filter popup is open, a publish tap only closes it; the publish popup
                // opens on the next tap.
                if (isShow) {
                    filterPopup.dismiss();
                    isShow = false;
                    notifyPopupChanged(10011);
                } else {
                    showPublishPopup();
                }
            }
        });
    }

    private void initFilterButton() {
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setText(ParentResources.StringRes.icon_shanxuan);
        filterButton.setTextSize(20);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the field itself, so the popup reads whatever the latest label response
                // put there.
                togglePopup(mbiaoqianList);
            }
        });
    }

    private void togglePopup(final List<ChengzhangBiaoqianModel.ListEntity> mList) {
        // The window and its inflated view are built once; later calls reuse convertView.
        if (filterPopup == null) {
            filterPopup = new PopupWindow();
            convertView = LayoutInflater.from(this).inflate(ParentResources.Layout.find_popup, null);
            filterPopup.setContentView(convertView);
            filterPopup.setOutsideTouchable(false);
            filterPopup.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
            filterPopup.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        }
        if (!isShow) {
            filterPopup.showAsDropDown(filterButton);
            isShow = true;
            // The popup's views are rebound on each open so colors and counts follow the current
            // page.
            setupPopup(convertView, mList);
            notifyPopupChanged(10010);
        } else {
            filterPopup.dismiss();
            isShow = false;
            notifyPopupChanged(10011);
        }
    }

    private void setupPopup(View convertView, final List<ChengzhangBiaoqianModel.ListEntity> mList) {
        filterRecycler = (RecyclerView) convertView.findViewById(ParentResources.Id.czjl_rcl);
        allKindText = (TextView) convertView.findViewById(ParentResources.Id.all_kind);
        popupLayout = (LinearLayout) convertView.findViewById(ParentResources.Id.pop_linear);
        // With no entry for the page the default is true, so a page that was never filtered shows
        // "all" highlighted.
        if (allSelectedByPage.get(currentPage, true)) {
            allKindText.setTextColor(getResources().getColor(ParentResources.Color2._ff3b30));
        } else {
            allKindText.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
        }
        filterPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch whose y lies below the menu layout counts as a tap on the area under the
                // menu and closes the popup through togglePopup, since isShow is true at this
                // point.
                if (motionEvent.getY() > popupLayout.getMeasuredHeight()) {
                    togglePopup(mList);
                }
                // Returning false lets the touch continue to the popup's own views.
                return false;
            }
        });

        allKindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label id 0 asks the current page for all records.
                notifyChanged(0);
                groupPosition = -1;// 重置全部的时候，标签的顺序均置空
                childPosition = -1;// 重置全部的时候，标签的顺序均置空
                filterPopup.dismiss();
                isShow = false;
                allSelectedByPage.put(currentPage, true);
                // Stores 101010, the same value event 100214 writes for a reset page.
                labelIdByPage.put(currentPage, 101010);
                notifyPopupChanged(10011);
            }
        });
        LinearLayoutManager typeRcyManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        typeRcyManager.setAutoMeasureEnabled(true);
        filterRecycler.setLayoutManager(typeRcyManager);
        // Outer list: one row per label group, each with a nested three-column grid of that
        // group's child labels.
        typeAdapter = new BaseAdapter() {

            @Override
            protected void onBindItem(BaseViewHolder holder, final int pos) {
                LinearLayout linear = (LinearLayout) holder.getView(ParentResources.Id.linear);
                TextView tvType = (TextView) holder.getView(ParentResources.Id.title);
                TextView tvNum = (TextView) holder.getView(ParentResources.Id.num);
                final RecyclerView ritem = (RecyclerView) holder.getView(ParentResources.Id.lrecycle);
                tvType.setText(mList.get(pos).getName());
                // Counts appear only on page 0; other pages show names alone.
                if (currentPage == 0) {
                    tvNum.setText("(" + "共" + mList.get(pos).getCount() + "条" + ")");// 只在全部显示
                } else {
                    tvNum.setText("");
                }

                final ArrayList<String> mList1 = new ArrayList<>();
                for (int i = 0; mList.get(pos).getChild() != null && i < mList.get(pos).getChild().size(); i++) {
                    if (currentPage == 0) {
                        mList1.add(mList.get(pos).getChild().get(i).getName() + "  (" + mList.get(pos).getChild().get(i).getCount() + ")");
                    } else {
                        mList1.add(mList.get(pos).getChild().get(i).getName());
                    }
                }
                // A new layout manager and inner adapter are created on every bind of the row.
                LinearLayoutManager typeRcyManager1 = new GridLayoutManager(ChengzhangIndexActivity.this, 3);
                typeRcyManager1.setAutoMeasureEnabled(true);
                ritem.setLayoutManager(typeRcyManager1);
                BaseAdapter typeAdapter1 = new BaseAdapter() {
                    @Override
                    protected void onBindItem(BaseViewHolder holder, final int pos1) {
                        TextView tvType = (TextView) holder.getView(ParentResources.Id.name);
                        if (currentPage == 0) {
                            tvType.setText(mList.get(pos).getChild().get(pos1).getName() + "(" + mList.get(pos).getChild().get(pos1).getCount() + ")");
                        } else {
                            tvType.setText(mList.get(pos).getChild().get(pos1).getName());
                        }
                        // 每次刷新变色
                        if (groupPosition == pos && childPosition == pos1) {
                            tvType.setTextColor(getResources().getColor(ParentResources.Color2._ff3b30));
                        } else {
                            tvType.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                        }
                    }

                    @Override
                    protected int getLayoutId(int viewType) {
                        return ParentResources.Layout.item_shaixuan_biaoqian;
                    }

                    @Override
                    public int getItemCount() {
                        // A group with a null child list shows an empty grid.
                        return mList.get(pos).getChild() == null ? 0 : mList.get(pos).getChild().size();
                    }
                };
                typeAdapter1.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick(int pos2) {
                        filterPopup.dismiss();
                        isShow = false;
                        // The group and child positions are shared by all pages, unlike labelIdByPage
                        // and allSelectedByPage, which are keyed by page.
                        groupPosition = pos;// 单击时记录点击的标签的顺序
                        childPosition = pos2;// 单击时记录点击的标签的顺序
                        allSelectedByPage.put(currentPage, false);
                        // labelIdByPage stores a label id, not a position. Picking a child tag stores
                        // the child's id, and picking a group stores the group's id.
                        labelIdByPage.put(currentPage, mList.get(pos).getChild().get(pos2).getId());
                        // For example, picking the child with id 57 while on page 1 stores 57
                        // under key 1 and posts event 100211 with label_id 57.
                        selectedLabelId = mList.get(pos).getChild().get(pos2).getId();
                        notifyChanged(selectedLabelId);
                        notifyPopupChanged(10011);
                    }
                });
                ritem.setAdapter(typeAdapter1);
                // The group title turns red when the page's stored label id equals the group id,
                // meaning the whole group was picked.
                if (labelIdByPage.get(currentPage, -1) == mList.get(pos).getId()) {
                    tvType.setTextColor(getResources().getColor(ParentResources.Color2._ff3b30));
                    tvNum.setTextColor(getResources().getColor(ParentResources.Color2._ff3b30));
                } else {
                    for (int i = 0; mList.get(pos).getChild() != null && i < mList.get(pos).getChild().size(); i++) {
                        if (mList.get(pos).getChild().get(i).getId() != labelIdByPage.get(currentPage, -1)) {
                            tvType.setTextColor(getResources().getColor(ParentResources.Color2._4a4a4a));
                            tvNum.setTextColor(getResources().getColor(ParentResources.Color2._757575));
                        }
                    }
                }
                // Tapping the group row filters by the whole group, so any child highlight is
                // cleared.
                linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        groupPosition = -1;// 重置整个item的时候，第二个标签均置空
                        childPosition = -1;// 重置整个item的时候，第二个标签均置空
                        filterPopup.dismiss();
                        isShow = false;
                        allSelectedByPage.put(currentPage, false);
                        labelIdByPage.put(currentPage, mList.get(pos).getId());
                        selectedLabelId = mList.get(pos).getId();
                        notifyChanged(selectedLabelId);
                        notifyPopupChanged(10011);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mList.size();
            }

            @Override
            protected int getLayoutId(int viewType) {
                return ParentResources.Layout.item_czjl_pop;
            }
        };
        filterRecycler.setAdapter(typeAdapter);
    }

    /**
     * Maps currentPage 0, 1 and 2 to event types 100210, 100211 and 100212, and any other page to
     * -1. Example: page 2 with label 8 posts EventMessage2(100212) carrying label_id 8.
     */
    private void notifyChanged(int label_id) {
        Bundle bundle = new Bundle();
        bundle.putInt("label_id", label_id);
        EventMessage2 event = null;
        switch (currentPage) {
            case 0:
                event = new EventMessage2(100210, bundle);
                break;
            case 1:
                event = new EventMessage2(100211, bundle);
                break;
            case 2:
                event = new EventMessage2(100212, bundle);
                break;
            default:
                event = new EventMessage2(-1, bundle);
                break;
        }
        EventBus.getDefault().post(event);
    }

    private void notifyPopupChanged(int type) {

    }

    private void showPublishPopup() {
        View contentView = getLayoutInflater().inflate(ParentResources.Layout.pop_growth_layout, null);
        // Each click builds a new focusable popup of 95 by 40 dp.
        publishPopup = new PopupWindow(contentView, ScreenUtils.dpToPx(this, 95.0F), ScreenUtils.dpToPx(this, 40.0F), true);
        publishPopup.setFocusable(true);
        publishPopup.setTouchable(true);
        publishPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Anchored under the publish button and shifted 60 dp to the left.
        publishPopup.showAsDropDown(publishButton, -ScreenUtils.dpToPx(this, 60.0F), 0);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (publishPopup != null && publishPopup.isShowing())
                    publishPopup.dismiss();
                // Hands the current label list to the publish screen under the key mList.
                Intent intent = new Intent(ChengzhangIndexActivity.this, PublishGrowthActivity.class);
                intent.putExtra("mList", mbiaoqianList);
                startActivity(intent);
            }
        });
    }

    /**
     * Tab 0, "我", always exists; stages other than 3 add the class and teacher tabs, so the pager
     * has one or three pages.
     */
    private void initTabs() {
        mList.add(new ModuleModel.ListEntity(0, "我"));
        fragments.add(GrowthProfileFragment.newInstance());
        if (stage != 3) {
            mList.add(new ModuleModel.ListEntity(1, "班级推荐"));
            mList.add(new ModuleModel.ListEntity(2, "老师推荐"));
            fragments.add(GrowthProfileClassFragment.newInstance());
            fragments.add(GrowthProfileTeacherFragment.newInstance());
        }
        setupViewPager();
    }

    private void setupViewPager() {
        // The limit equals the page count, so every fragment stays alive while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabAdapter = new TabLayoutAdapter(getSupportFragmentManager(), fragments, mList);
        viewPager.setAdapter(tabAdapter);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabStrip.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Popup colors, per-page filter state and event types all read this value.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Delivered on the main thread, so the handler may touch views and the pager directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 eventMessage) {
        switch (eventMessage.getType()) {
            case 100213:
                // Reloads the labels; when changes_biaoqian is 1 the reload keeps the existing
                // tabs.
                changes_biaoqian = eventMessage.getBundle().getInt("changes_biaoqian");
                loadBiaoqianList();
                break;
            case 100214:
                // Returns to the first tab and resets every page's filter to all, posting label_id
                // 0 to each page's event type.
                viewPager.setCurrentItem(0);
                tabStrip.setCurrentItem(0);
                // Always loops over three pages, even when stage 3 leaves only one tab.
                for (int i = 0; i < 3; i++) {
                    labelIdByPage.put(i, 101010);
                    allSelectedByPage.put(i, true);
                    int type = -1;
                    switch (i) {
                        case 0:
                            type = 100210;
                            break;
                        case 1:
                            type = 100211;
                            break;
                        case 2:
                            type = 100212;
                            break;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("label_id", 0);
                    EventMessage2 changeEvent = new EventMessage2(type, bundle);
                    EventBus.getDefault().post(changeEvent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it EventBus would keep delivering events
        // to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
