/*
 * Shows leave statistics as one tab per grade, each tab a web page for that grade. loadGradeData
 * reads the groups in the session's personal info and turns group 104 or group 103 entries into
 * PageModel entries, building one web fragment per entry in the same order. setupViewPager then
 * hands both lists to an adapter and links the tab indicator to the pager. The title shows the
 * selected tab's name followed by "请假学生", first for tab 0 and then on each page change. Because
 * the adapter reads the two lists by index, they must be filled before the pager is set up.
 */
package com.elretra.manager.teachermodule.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.fragmentadapter.BasePagerAdapter;
import com.elretra.manager.teachermodule.adapter.fragmentadapter.ViewPager;
import com.elretra.manager.teachermodule.fragment.NestedScrollWebviewFragment;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.indicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假统计详情
 */
public class QingJiaTongJiActivity extends BaseActivity {

    private IconTextView backButton;
    private MarqueeTextView titleText;
    private IconTextView rightButton;
    TabPageIndicator tabIndicator;
    ViewPager viewPager;

    /**
     * Starts empty and is replaced by loadGradeData. If the user is in neither group it stays
     * empty, so there are no tabs and the title is never set.
     */
    private List<PageModel> pageModels = new ArrayList<>();
    private BasePagerAdapter pagerAdapter;
    /**
     * Index i here is the page for pageModels entry i, because both lists are filled in the same
     * loop in loadGradeData.
     */
    private List<Fragment> fragments;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_qingjia_tongji;
    }

    @Override
    public void initViews() {
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        tabIndicator = (TabPageIndicator) findView(ResourceIds.IdRes2.indicator);
        viewPager = (ViewPager) findView(ResourceIds.IdRes2.viewpager);
    }

    @Override
    public void initData() {
        tabIndicator.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.INVISIBLE);
        // Must run before setupViewPager: the adapter's getCount, getPageTitle and getItem all
        // read the lists that this call fills.
        loadGradeData();
        setupViewPager();
        if (pageModels.size() > 0) {
            titleText.setText(pageModels.get(0).getName() + "请假学生");
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setupViewPager() {
        createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setNeedBottomLine(true);
        // The indicator starts on page 0, which matches the title set from pageModels.get(0) in
        // initData.
        tabIndicator.setViewPager(viewPager, 0);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position comes from the same pager whose count is pageModels.size(), so it
                // indexes a page that exists.
                titleText.setText(pageModels.get(position).getName() + "请假学生");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Scans the groups once. A 104 entry adds one page per detail element. A 103 entry adds a
     * "全年级" page with id 0, then one page per detail element. Example: a 103 entry whose detail
     * holds grade_id 7 gives pages with ids 0 and 7. After the scan, the chosen list gets one
     * fragment per page.
     */
    private void loadGradeData() {
        fragments = new ArrayList<>();
        // Expects the session to hold personal info with details and a group list. Each entry's
        // detail is read as a list of grade objects.
        List<PersonalModel.DetailsEntity.GroupEntity> group = SessionManager.getInstance().getPersonalInfo(this).getDetails().getGroup();
        boolean isGrade = false;
        boolean isGShool = false;
        List<PageModel> pageModelsGrade = new ArrayList<>();
        List<PageModel> pageModelsSchool = new ArrayList<>();
        try {
            for (PersonalModel.DetailsEntity.GroupEntity entity : group) {
                if (entity.getGroup_id() == 104) {
                    isGrade = true;
                    JSONArray jsonArray = new JSONArray((List) entity.getDetail());
                    // An empty detail adds no grade pages; the scan moves on to the next group.
                    // Pages collected before this point are still used.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        isGrade = true;
                        continue;
                    }
                    for (int j = 0; j < jsonArray.length(); j++) {
                        // Each element is read as an object with grade_id and grade_name. optInt
                        // and optString give 0 and an empty name when a key is absent.
                        JSONObject obj = (JSONObject) jsonArray.get(j);
                        PageModel pageModel = new PageModel();
                        pageModel.setModele_id(obj.optInt("grade_id"));
                        pageModel.setName(obj.optString("grade_name"));
                        pageModelsGrade.add(pageModel);
                    }
                } else if (entity.getGroup_id() == 103) {
                    isGShool = true;
                    // This page is added before the detail is checked, so a 103 entry with an
                    // empty detail still yields this one whole-school page.
                    PageModel pageModel = new PageModel(0, "全年级");
                    pageModelsSchool.add(pageModel);
                    JSONArray jsonArray = new JSONArray((List) entity.getDetail());
                    if (jsonArray == null || jsonArray.length() == 0) {
                        isGShool = true;
                        // break ends the whole scan of groups, not just this entry, so any later
                        // group, including a 104 group, is not read.
                        break;
                    }
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject obj = (JSONObject) jsonArray.get(j);
                        PageModel pageModel2 = new PageModel();
                        pageModel2.setModele_id(obj.optInt("grade_id"));
                        pageModel2.setName(obj.optString("grade_name"));
                        pageModelsSchool.add(pageModel2);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure ends the scan here. Pages gathered up to that point still go through
            // the selection below.
            e.printStackTrace();
        }
        // group 103 pages take precedence over group 104 pages
        if (isGShool) {
            pageModels = pageModelsSchool;
        } else if (isGrade) {
            pageModels = pageModelsGrade;
        }
        for (int i = 0; i < pageModels.size(); i++) {
            // Example: the page with id 7 loads "...grade?grade_id=7", and the whole-school page
            // loads "...grade?grade_id=0".
            String url = "app/vacation/app_vacation_list/grade?grade_id=" + pageModels.get(i).getModele_id();
            NestedScrollWebviewFragment fragment = NestedScrollWebviewFragment.newInstance(url);
            fragments.add(fragment);
        }
    }

    private void createPagerAdapter() {
        // The adapter keeps no copy of its own. Each override reads pageModels or fragments at
        // call time by the pager's position.
        pagerAdapter = new PageFragmentAdapter(getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int position) {
                return pageModels.get(position).getName();
            }


            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }

            @Override
            public int getCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }


        };
    }
}
