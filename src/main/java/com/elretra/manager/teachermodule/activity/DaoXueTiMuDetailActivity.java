/*
 * Shows an analysis screen for one guided-study item, with a two-tab pager of per-question and
 * per-name statistics fragments above two summary rows. The rows are filled by two separate
 * network requests. initData reads the intent extras first, then starts both requests, then builds
 * the pages and adapter, so the IDs used by the requests and the fragment factories all come from
 * the launching intent. Each request callback either stores its returned list and shows its row
 * with a count, or hides the row and its paired view. Tapping a row passes the stored list to a
 * follow-up screen; the top-right button opens a course detail screen with the same IDs.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.DaoXueXinmingFragment;
import com.elretra.manager.teachermodule.fragment.DaoxueFinishFragment;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.indicator.TabPageIndicator;
import com.elretra.manager.teachermodule.response.DaoxueTimuFankuiModel;
import com.elretra.manager.teachermodule.response.DaoxueTimuWeiwanchengModel;
import com.elretra.manager.teachermodule.utils.NoScrollViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DaoXueTiMuDetailActivity extends BaseActivity implements View.OnClickListener {

    private MarqueeTextView titleView;
    private IconTextView backButton,rightButton;
    private TabPageIndicator tabIndicator;
    private NoScrollViewPager viewPager;
    private PageFragmentAdapter pagerAdapter;
    /**
     * fragments and pages are read in parallel by position in the adapter, so both lists must keep
     * the same length and order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PageModel> pages = new ArrayList<>();

    private RelativeLayout stuLayout,wentiLayout;
    private View stuView,wentiView;
    private TextView weitiaoText,wentiaoText;//未完成人数、反馈条数
    /**
     * Set only in readIntentExtras from intent extras; any of them is null when the launching
     * intent lacks that extra.
     */
    private String courseId,classId,itemName,isToa,listStatus;
    /**
     * Filled only when the in_the_rough request returns a non-empty student list; addAll appends,
     * so each successful load adds to what is already here.
     */
    private List<String> unfinishedStudents = new ArrayList<>();
    private List<DaoxueTimuFankuiModel.ListEntity> feedbackList = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_lianxi_grade_detail;
    }

    @Override
    public void initView() {
         titleView = findView(ResourceIds.IdRes2.normal_topbar_title);
         backButton = findView(ResourceIds.IdRes2.normal_topbar_back);
          rightButton =findView(ResourceIds.IdRes2.normal_topbar_right2);

        tabIndicator = findView(ResourceIds.IdRes2.indicator);
        viewPager =findView(ResourceIds.IdRes2.viewpager);
        stuLayout = findView(ResourceIds.IdRes2.daoxue_stu_layout);
        stuView = findView(ResourceIds.IdRes2.daoxue_stu_view);
        wentiLayout = findView(ResourceIds.IdRes2.daoxue_wenti_layout);
        wentiView = findView(ResourceIds.IdRes2.daoxue_wenti_view);
        weitiaoText = findView(ResourceIds.IdRes2.item_weitiao_tv);
        wentiaoText = findView(ResourceIds.IdRes2.item_wentiao_tv);


        stuLayout.setOnClickListener(this);
        wentiLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        rightButton.setText("课程详情");//课程详情
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setTextSize(12);
        // Must run before loadStatistics and initPages, because both read courseId, classId and
        // isToa; called later, they would send null IDs.
        readIntentExtras();
        loadStatistics();
        // String concatenation turns a missing item_name into the text "null" in front of the
        // suffix.
        titleView.setText(itemName+" 分析");
        initPages();
        initAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count (2), so the pager keeps both fragments alive and
        // switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(pages.size());
        tabIndicator.setVisibility(View.VISIBLE);
        // Binds the indicator to the pager and starts on tab 0, the per-question page added first
        // in initPages.
        tabIndicator.setViewPager(viewPager, 0);
    }

    public void readIntentExtras() {
        courseId  = getIntent().getStringExtra("course_id");
        classId  = getIntent().getStringExtra("class_id");
        itemName = getIntent().getStringExtra("item_name");
        isToa = getIntent().getStringExtra("is_toa");
        listStatus = getIntent().getStringExtra("listStatus");
    }
    /**
     * The two requests run independently and may answer in either order; each callback touches
     * only its own row, count text and list.
     */
    private void loadStatistics() {
      createRequest();
        createRequestTimuFankui();
    }

    private void createRequestTimuFankui() {
        // Uses the same header and the same class, course and is_toa parameters as createRequest,
        // but returns feedback entries instead of student names.
        String url = "guiding_new/guiding/statistics/feedback";
        HttpRequests.createSchoolTokenRequest(this, url)
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("curricula_id", courseId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DaoxueTimuFankuiModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueTimuFankuiModel> model) {
                        showFeedbackList(model);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        // A failed request hides the feedback row and its paired view rather than
                        // leaving a stale or empty row showing.
                        hideViews(wentiLayout,wentiView);
                    }

                    // Reads model.getData() without a null check. Example: a list of 3 entries is
                    // appended to feedbackList, the row is shown and its text becomes "3条"; a null
                    // or empty list hides the row.
                    public void showFeedbackList(BaseModel<DaoxueTimuFankuiModel> model) {
                        if (model.getData().getList()!=null
                        && model.getData().getList().size()!=0){
                            feedbackList.addAll(model.getData().getList());
                            wentiLayout.setVisibility(View.VISIBLE);
                            wentiView.setVisibility(View.VISIBLE);
                            wentiaoText.setText(String.valueOf(model.getData().getList().size())+"条");
                        }else {
                            hideViews(wentiLayout,wentiView);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // A no-data answer is treated like an empty list and hides the feedback
                        // row.
                        hideViews(wentiLayout,wentiView);
                    }
                });
    }

    private void createRequest() {
        String url = "guiding_new/guiding/statistics/in_the_rough";
        HttpRequests.createSchoolTokenRequest(this, url)
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("curricula_id", courseId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DaoxueTimuWeiwanchengModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueTimuWeiwanchengModel> model) {
                        showUnfinishedStudents(model);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        hideViews(stuLayout,stuView);
                    }

                    // Example: 5 student names are appended to unfinishedStudents and the row
                    // shows "5人"; a null or empty list hides the row and its view instead.
                    public void showUnfinishedStudents(BaseModel<DaoxueTimuWeiwanchengModel> model) {
                        if (model.getData().getStudents()!=null
                        && model.getData().getStudents().size()!=0){
                            unfinishedStudents.addAll(model.getData().getStudents());
                            stuLayout.setVisibility(View.VISIBLE);
                            stuView.setVisibility(View.VISIBLE);
                            weitiaoText.setText(String.valueOf(model.getData().getStudents().size())+"人");
                        }else {
                            hideViews(stuLayout,stuView);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        // No data hides the student row, the same as a failure or an empty list.
                        hideViews(stuLayout,stuView);
                    }
                });
    }

    /**
     * Hides a summary row and the view paired with it; both the student and the feedback rows use
     * this.
     */
    private void hideViews(RelativeLayout rowLayout, View dividerView) {
        // GONE removes both views from layout, so the remaining row closes up instead of leaving a
        // blank gap.
        rowLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    private void initAdapter() {
        // The anonymous adapter reads pages and fragments lazily by position, so initPages must
        // fill them before setAdapter; initData calls initPages, then initAdapter, then
        // setAdapter, in that order.
        pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getTabTitle(int position) {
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

            @Override
            public Fragment getPageFragment(int position) {
                return fragments.get(position);
            }
        };
    }
    private void initPages() {
        // Both pages use 0 as their first argument. Their order sets the tab order and must match
        // the fragment order below.
        PageModel pageTiHao = new PageModel(0, "题号统计");
        pages.add(pageTiHao);
        PageModel pageXingMing = new PageModel(0, "姓名统计");
        pages.add(pageXingMing);
        // The fragments get the same course, class and is_toa values as the statistics requests,
        // so both tabs show the same item.
        fragments.add(DaoxueFinishFragment.newInstance(courseId,classId,isToa));
        fragments.add(DaoXueXinmingFragment.newInstance(courseId,classId,isToa));
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the four listeners registered in initView; any other id is
        // ignored.
        int id = v.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {
            onBackPressed();
        }else if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            Intent detailIntent = new Intent(this,DaoxueDetailActivity.class);
            // The detail screen gets camel-case keys courseId and classId, unlike the course_id
            // and class_id keys this screen reads.
            detailIntent.putExtra("listStatus",listStatus);
            detailIntent.putExtra("is_toa",isToa);
            detailIntent.putExtra("courseId",courseId);
            detailIntent.putExtra("classId",classId);
            openActivity(detailIntent);

        }
        else if (id == ResourceIds.IdRes2.daoxue_stu_layout) {
            Intent stuIntent = new Intent(this,DaoxueStuWeiActivity.class);
            // The cast selects the Serializable overload of putExtra; the field is an ArrayList at
            // runtime, which is Serializable. The list is sent as it stands when the row is
            // tapped.
            stuIntent.putExtra("weiwanList",(Serializable)unfinishedStudents);
            openActivity(stuIntent);

        }
        else if (id == ResourceIds.IdRes2.daoxue_wenti_layout) {
            Intent wentiIntent = new Intent(this,DaoxueWentiActivity.class);
            // Sends the feedback entries gathered by createRequestTimuFankui under the key
            // fankuiList, the same way the student list is sent.
            wentiIntent.putExtra("fankuiList",(Serializable)feedbackList);
            openActivity(wentiIntent);
        }
    }
}
