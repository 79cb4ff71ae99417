/*
 * Entry screen for repair requests that first asks the school "manage/type" endpoint whether the
 * user administers function 16, then builds one of two layouts from the answer. The request runs
 * from initData; its success handler stores the is_admin flag in isAdmin, and onAfter hides the
 * spinner and calls showDefaultPage. If the flag is zero, a single MyBaoxiuFragment is placed in
 * the content container. If it is non-zero, the indicator bar is shown over a pager that holds the
 * manager list and the personal list. The top bar's back button goes back and its right button
 * opens BaoxiuPublishActivity. StatusStyle is a static helper that turns a state code into a label
 * and a colour.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds.IdRes2;
import com.elretra.manager.teachermodule.ResourceIds.LayoutRes2;
import com.elretra.manager.teachermodule.ResourceIds.StyleIds;
import com.elretra.manager.teachermodule.fragment.BaoXiuManagerFragment;
import com.elretra.manager.teachermodule.fragment.MyBaoxiuFragment;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.indicator.TabPageIndicator;
import com.elretra.manager.teachermodule.response.IndexSchoolModel;
import com.elretra.manager.teachermodule.utils.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 报修主页,
 * 管理员进入该模块会显示2个标签(报修列表,我的报修); 非管理员则展示我的报修列表
 */

public class BaoxiuIndexActivity extends BaseActivity implements View.OnClickListener {

    TabPageIndicator tabIndicator;
    LinearLayout indicatorRoot;
    NoScrollViewPager viewPager;

    private List<PageModel> pages;
    private List<Fragment> fragments;
    private PageFragmentAdapter pagerAdapter;
    /**
     * Stays 0 unless handleResult finds an entry for function 16. Zero makes showDefaultPage show
     * only the personal list.
     */
    private int isAdmin = 0;

    private MarqueeTextView titleView;
    private IconTextView backView, rightView;

    @Override
    public int getLayoutId() {
        return LayoutRes2.activity_baoxiu_list;
    }

    @Override
    public void initView() {
        tabIndicator = findView(IdRes2.indicator);
        indicatorRoot = findView(IdRes2.indicator_root);
        viewPager = findView(IdRes2.viewpager);
        titleView = findView(IdRes2.normal_topbar_title);
        backView = findView(IdRes2.normal_topbar_back);
        rightView = findView(IdRes2.normal_topbar_right2);

        titleView.setText("报修");
        rightView.setText("我要报修");
        backView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        // Hidden at start because the tab bar is only wanted once the response has shown the user
        // is an admin.
        indicatorRoot.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        setTheme(StyleIds.ActionSheetStyleIOS7);
        loadIndexConfig();
    }

    /**
     * 加载报修首页配置,
     * 获取是否管理员
     */
    private void loadIndexConfig() {
        showLoading();
        // Uses a token-bearing school request. isAdmin is only read in onAfter, so the admin
        // decision is made after the response handling has had a chance to set it.
        HttpRequests.createSchoolTokenRequest(this, "manage/type").addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<IndexSchoolModel>>() {
            @Override
            public void onSuccess(BaseModel<IndexSchoolModel> data) {
                handleResult(data);
            }

            @Override
            public void onFail(ws_ret result) {

            }

            @Override
            public void onNoData(ws_ret result) {

            }

            /**
             * function_id为16的是报修, is_admin不为0则为管理员.
             */
            public void handleResult(BaseModel<IndexSchoolModel> model) {
                // Scans every entry, with no break. If several entries carry function_id 16, the
                // last one's is_admin wins.
                for (int i = 0; i < model.getData().getList().size(); i++) {
                    if (model.getData().getList().get(i).getFunction_id() == 16) {
                        isAdmin = model.getData().getList().get(i).getIs_admin();
                    }
                }
            }

            @Override
            public void onAfter() {
                hideLoading();
                // Must come after handleResult has run so that isAdmin holds the server value when
                // the layout is chosen.
                showDefaultPage();
            }
        });
    }


    private void showDefaultPage() {
        if (isAdmin == 0) {
            showMyBaoxiuPage();
        } else {
            showTabs();
        }
    }

    private void showMyBaoxiuPage() {
        // Passing null for from takes the replace branch, so whatever sits in id_content is
        // swapped for the new fragment.
        switchFragment(null, MyBaoxiuFragment.newInstance());
    }


    /**
     * Fragment 切换
     */
    public void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (from == null) {
            if (to != null) {
                fragmentTransaction.replace(IdRes2.id_content, to);
                fragmentTransaction.commit();
            }
        } else {
            // 判断to是否添加了
            if (!to.isAdded()) {
                // 隐藏当前的fragment，add下一个到Activity中
                fragmentTransaction.hide(from).add(IdRes2.id_content, to).commit();
            } else {
                // 隐藏当前的fragment，显示下一个
                fragmentTransaction.hide(from).show(to).commit();
            }
        }
    }

    private void showTabs() {
        indicatorRoot.setVisibility(View.VISIBLE);
        // initTabData must run before createPagerAdapter and setAdapter, because the adapter reads
        // pages and fragments at call time.
        initTabData();
        createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // With two pages the limit is 2, so neither tab's fragment is destroyed when the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(pages.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setNeedBottomLine(true);
        // Binds the indicator to the pager and selects tab 0, the manager list.
        tabIndicator.setViewPager(viewPager, 0);
    }

    /**
     * 创建tab page适配器
     */
    private void createPagerAdapter() {
        // Each callback indexes straight into pages or fragments, so both lists must have the same
        // length. getPageCount uses pages.size().
        pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getTitle(int position) {
                return pages.get(position).getName();
            }

            @Override
            public PageModel getPageModel(int position) {
                return pages.get(position);
            }

            @Override
            public int getPageCount() {
                return pages.size();
            }
        };
    }

    /**
     * Titles and fragments are paired by index: position 0 is the manager list and position 1 is
     * the user's own list.
     */
    private void initTabData() {
        pages = new ArrayList<>();
        fragments = new ArrayList<>();

        PageModel page = new PageModel(0, "报修列表");
        pages.add(page);

        page = new PageModel(0, "我的报修");
        pages.add(page);

        fragments.add(BaoXiuManagerFragment.newInstance());
        fragments.add(MyBaoxiuFragment.newInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes2.normal_topbar_back) {
            onBackPressed();
        } else if (id == IdRes2.normal_topbar_right2) {
            //我要报修
            openActivity(new Intent(BaoxiuIndexActivity.this, BaoxiuPublishActivity.class));

        }
    }

    /**
     * 报修状态样式, 返回[状态文字, 状态颜色]
     * 0 已撤销,    #9B9B9B
     * 1 待处理,    #51AD8F
     * 2 已完成,    #8BD26D
     * 3 处理中,    #F69E4A
     * 其他按已撤销处理
     */
    public static class StatusStyle {
        /**
         * Builds a fresh two-element array with the label at index 0 and the hex colour at index
         * 1. For example, state 3 gives the in-progress label with "#F69E4A", while state 4 or -1
         * falls to default and gets the same pair as state 0.
         */
        public static String[] getStatusTexts(int state) {
            String text = "";
            String color = "";
            String[] strings = new String[2];

            switch (state) {
                case 0:
                    text = "已撤销";
                    color = "#9B9B9B";
                    break;
                case 1:
                    text = "待处理";
                    color = "#51AD8F";
                    break;
                case 2:
                    text = "已完成";
                    color = "#8BD26D";
                    break;
                case 3:
                    text = "处理中";
                    color = "#F69E4A";
                    break;
                default:
                    text = "已撤销";
                    color = "#9B9B9B";
                    break;
            }

            strings[0] = text;
            strings[1] = color;

            return strings;
        }
    }
}
