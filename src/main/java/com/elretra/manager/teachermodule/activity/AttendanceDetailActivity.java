/*
 * Shows one sign period of a class day as three tabs of students. initData reads class_id, date,
 * sign_id and sign_id_time from the launching intent and titles the bar with the time text. It
 * then calls loadDetails, which fetches that date's day_details for the class. handleDetails picks
 * the day entry whose sign id equals signId. setupPager and splitSignLists sort that entry's sign
 * list by sign-in code into normal, late and absent lists, and each list goes to one
 * AttendanceDetailFragment. The MultiStateView shows content, empty or error once the request
 * ends, and the pager is filled only when a matching day is found.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.AttendanceDetailFragment;
import com.elretra.manager.teachermodule.fragment.MyFragmentPagerAdapter;
import com.elretra.manager.teachermodule.response.DayDetailModel;

import java.util.ArrayList;
import java.util.List;

public class AttendanceDetailActivity extends BaseActivity {
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MyFragmentPagerAdapter pagerAdapter;
    private MultiStateView stateView;
    /**
     * Pages and tab labels are kept in matching order: index 0 is normal, 1 is late and 2 is
     * absent. Both lists are handed to the pager adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private String classId;
    private int signId;
    private String signIdTime;
    private String date;
    /**
     * Day entry from the response whose sign id matches signId. It stays null until handleDetails
     * finds one.
     */
    private DayDetailModel.ListBean selectedDay;

    /**
     * These buckets are filled by splitSignLists from sign-in codes 1, 2 and 0, in that order.
     * Each list is passed as is to one fragment.
     */
    private List<DayDetailModel.ListBean.SignListBean> normalList = new ArrayList<>();
    private List<DayDetailModel.ListBean.SignListBean> lateList = new ArrayList<>();
    private List<DayDetailModel.ListBean.SignListBean> absentList = new ArrayList<>();


    @Override
    public int getLayoutId() {
        return R.layout.activity_attendance_detail;
    }

    @Override
    public void initViews() {
        titleView = findView(R.id.normal_topbar_title);
        backButton = findView(R.id.normal_topbar_back);
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewpager);
        stateView = findView(R.id.msv_status_view);
    }

    @Override
    public void initData() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        classId = getIntent().getStringExtra("class_id");
        signIdTime = getIntent().getStringExtra("sign_id_time");
        date = getIntent().getStringExtra("date");
        // Defaults to 0 when the extra is absent, so handleDetails would then only match a day
        // whose sign id is 0.
        signId = getIntent().getIntExtra("sign_id", 0);


        // The time text from the launching row, e.g. "08:00 - 08:30", comes before the fixed
        // title, separated by a tab.
        titleView.setText(signIdTime + "\t考勤详情");

        loadDetails();

    }

    private void loadDetails() {
        // The loading dialog is closed in onAfter, whatever the outcome.
        showLoading("请稍后...", null);
        String url = "classcard/attendance_sheet/day_details";
        // The whole day list for the class and date is fetched here and filtered locally by sign
        // id. It is sent with the k12av header set to 1.1.
        HttpRequests.createSchoolTokenRequest(this, url)
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("date", date)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DayDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DayDetailModel> response) {
                        // Content state is set before handleDetails runs, because handleDetails
                        // may switch it to empty when no day matches.
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        handleDetails(response);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        super.onNoData(result);
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);

                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // A failure only switches to the error state; no message is shown.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                        // onAfter runs after the other callbacks as well, so it leaves the view
                        // state they set untouched.

                    }
                });
    }

    /**
     * If several days carry the same sign id, the last one wins; if none match, selectedDay stays
     * null and the empty state is shown.
     */
    protected void handleDetails(BaseModel<DayDetailModel> response) {
        for (DayDetailModel.ListBean day : response.getData().getList()) {
            if (day.getSign_id() == signId) {
                selectedDay = day;
            }
        }
        if (selectedDay == null) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            return;
        }
        setupPager();

    }

    private void setupPager() {
        // The adapter and the three fragments are built only on the first successful match. Later
        // calls reattach the same adapter.
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            splitSignLists();

            // A limit of 3 keeps all three tab pages alive while swiping, instead of the default
            // of one neighbour on each side.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(pagerAdapter);
            // Tabs are built from the adapter attached just above, after splitSignLists has given
            // it its fragments and titles.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            viewPager.setAdapter(pagerAdapter);

        }
    }

    private void splitSignLists() {
        // Titles and fragments are rebuilt from an empty state on each call, so fragment i always
        // pairs with title i.
        tabTitles.clear();
        fragments.clear();
        // Codes other than 0, 1 and 2 land in no bucket and are counted in no tab.
        for (DayDetailModel.ListBean.SignListBean sign : selectedDay.getSign_list()) {
            if (sign.getSign_in() == 1) {
                normalList.add(sign);
            }
            if (sign.getSign_in() == 0) {
                absentList.add(sign);
            }
            if (sign.getSign_in() == 2) {
                lateList.add(sign);
            }
        }
        // Each label is the fixed status word, a tab, then the bucket size; e.g. 25 normal signs
        // give "正常\t25".
        tabTitles.add("正常" + "\t" + normalList.size());
        AttendanceDetailFragment fragment1 = AttendanceDetailFragment.newInstance(normalList);
        fragments.add(fragment1);


        tabTitles.add("迟到" + "\t" + lateList.size());
        AttendanceDetailFragment fragment2 = AttendanceDetailFragment.newInstance(lateList);

        fragments.add(fragment2);

        tabTitles.add("未到" + "\t" + absentList.size());
        AttendanceDetailFragment fragment3 = AttendanceDetailFragment.newInstance(absentList);

        fragments.add(fragment3);

        // The adapter receives the same list objects that were just filled, in tab order.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(tabTitles);
    }

}
