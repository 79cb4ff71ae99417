/*
 * Shows dormitory management as one tab per building: it fetches the building list with each
 * building's floors, creates a HostelFragment per building with that floor list as its "info"
 * argument, and binds the fragments to a ViewPager under a sliding tab strip titled by building
 * name. titles and fragments are parallel lists shared with the inner OrdersPager, which reads
 * them by position. The right top-bar button opens HostelGongGaoActivity.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.HostelFragment;
import com.elretra.manager.teachermodule.response.HostelBean;

import java.util.ArrayList;
import java.util.List;

public class ManagementActivity extends BaseActivity implements View.OnClickListener{

    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView rightButton;

    private SlidingTabLayout tabLayout;
    private List<String> titles = new ArrayList<>();
    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private ArrayList<HostelBean.ListBean.FloorList> floors = new ArrayList<>();
    private List<HostelBean> hostels = new ArrayList<>();

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.id.normal_topbar_back){
            finish();
        }else if (view.getId() == ResourceIds.id.normal_topbar_right2){
            openActivity(HostelGongGaoActivity.class);
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.layout.activity_management;
    }

    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.id.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.id.normal_topbar_right2);
        tabLayout = (SlidingTabLayout) findView(ResourceIds.id.sliding_tab);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        rightButton.setText(ResourceIds.string.str_gg);
        titleView.setText("宿舍管理");
        // The pager is looked up here instead of in initView, and this has to happen before
        // loadData because setupPagerAndTabs sets its adapter.
        viewPager = (ViewPager) findView(ResourceIds.id.view_pager);
        loadData();
    }

    private void loadData() {
        showLoading();
        HttpRequests.createSchoolTokenRequest(context, "classcard_new/school_manage/dormitory/sign_list")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<HostelBean>>() {
                    @Override
                    public void onSuccess(BaseModel<HostelBean> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                        super.onAfter();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                    }

                    public void handleResponse(BaseModel<HostelBean> model) {
                        // Tabs are built only for a non-empty building list; an empty, missing or
                        // failed response leaves the screen without pages.
                        if (model.getData() != null && model.getData().getList() != null && model.getData().getList().size() > 0) {
                            setupPagerAndTabs(model.getData().getList());
                        }

                    }
                });
    }

    private void setupPagerAndTabs(List<HostelBean.ListBean> data) {
        // Position i of titles and fragments must describe the same building, since OrdersPager
        // reads the title and page separately by index.
        titles.clear();
        for (HostelBean.ListBean bean:data) {
            titles.add(bean.getBuilding_name());
            HostelFragment kHostelFragment = new HostelFragment();
            Bundle bundle = new Bundle();
            // The floor list goes in as a Serializable under "info", which HostelFragment is
            // expected to read back from its arguments.
            bundle.putSerializable("info",bean.getFloor_list());
            kHostelFragment.setArguments(bundle);
            fragments.add(kHostelFragment);
        }

        // The adapter has to be attached before setViewPager, because the tab strip takes its tab
        // count and labels from the pager's adapter.
        OrdersPager ordersPager = new OrdersPager(getSupportFragmentManager());
        viewPager.setAdapter(ordersPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        tabLayout.setViewPager(viewPager);
    }

    /**
     * Reads the activity's titles and fragments lists directly; the page count comes from titles,
     * so it relies on both lists having the same length.
     */
    private  class OrdersPager extends FragmentPagerAdapter {

        OrdersPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from the fragment instance's hashCode, so FragmentPagerAdapter tags
            // each page by the fragment object rather than by its position.
            return fragments.get(position).hashCode();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every current page as removed, so all
            // pages are rebuilt from the lists.
            return POSITION_NONE;
        }
    }
}
