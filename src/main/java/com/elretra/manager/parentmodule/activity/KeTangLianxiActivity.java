/*
 * Shows one tab per course, each holding a web page of classroom exercises for that course, and
 * routes the back key into the current page's web history. initData reads the course list and a
 * function name from the intent and uses the name as the title. buildTabs then creates a tab model
 * and a KetangLianxiWebFragment for every course in list order, so fragments and modules stay
 * index-aligned. The page-change listener records the selected index, which onBackPressed uses to
 * pick the fragment whose history to step back through.
 */
package com.elretra.manager.parentmodule.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.adapter.TabLayoutAdapter;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.fragment.KetangLianxiWebFragment;
import com.elretra.manager.parentmodule.response.ModuleModel;
import com.elretra.manager.parentmodule.response.StudentMenuModel;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;

import java.util.ArrayList;
import java.util.List;

public class KeTangLianxiActivity extends BaseActivity {

    MultiStateView multiStateView;
    SlideTripTabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Index of the selected page. It starts at 0, matching the pager's first page before any
     * selection event.
     */
    private int currentPage = 0;
    private IconTextView backButton;
    private IconTextView rightButton1;
    private IconTextView rightButton2;
    private MarqueeTextView titleView;

    private List<StudentMenuModel.StudiesEntity.CourseEntity> courseList;

    private String functionName;
    private List<Fragment> fragments = new ArrayList<>();
    private List<ModuleModel.ListEntity> modules = new ArrayList<>();

    private TabLayoutAdapter tabAdapter;

    @Override
    public int getLayoutResId() {
        return ParentResources.Layout.activity_ketang;
    }

    @Override
    public void initView() {
        multiStateView = (MultiStateView) findView(ParentResources.Id.multiStateView);
        tabLayout = (SlideTripTabLayout) findView(ParentResources.Id.tabStrip);
        viewPager = (ViewPager) findView(ParentResources.Id.viewPager);
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        rightButton1 = (IconTextView) findView(ParentResources.Id.normal_topbar_right1);
        rightButton2 = (IconTextView) findView(ParentResources.Id.normal_topbar_right2);
    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Unchecked cast of the serializable extra. The list must be present, because buildTabs
        // iterates it directly.
        courseList = (List<StudentMenuModel.StudiesEntity.CourseEntity>)getIntent().getSerializableExtra("course_list");
        // getExtras() is dereferenced directly, so the intent must carry extras.
        functionName = getIntent().getExtras().getString("function_name");

        titleView.setText(functionName);
        buildTabs();
    }

    public void buildTabs(){
        for (int i = 0; i < courseList.size(); i++) {
            modules.add(new ModuleModel.ListEntity(courseList.get(i).getCourse_id(), courseList.get(i).getCourse_name()));
            // The base URL is prefixed and the course id fills %1$s, so a course id of 12 ends the
            // URL with app_lesson_exercise/index?course_id=12.
            String url   = String.format(Utils.getBaseUrl() + "app/exercise/app_lesson_exercise/index?course_id=%1$s", courseList.get(i).getCourse_id());
            fragments.add(KetangLianxiWebFragment.newInstance(url));
        }

        setupViewPager();
    }

    private  void setupViewPager(){
        // Keeping as many offscreen pages as there are courses keeps every fragment alive while
        // swiping, so each web page keeps its loaded state and history.
        viewPager.setOffscreenPageLimit(fragments.size());
        // The adapter gets the fragment and module lists in the same order, which pairs each page
        // with its course tab.
        tabAdapter = new TabLayoutAdapter(getSupportFragmentManager(), fragments, modules);
        viewPager.setAdapter(tabAdapter);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept in step with the pager so that back navigation targets the page on screen.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With an empty course list there is no page, so back leaves the screen directly.
        // Every entry must be a KetangLianxiWebFragment for the cast.
        if (fragments.isEmpty()) {
            super.onBackPressed();
            return;
        }
        KetangLianxiWebFragment currentFragment = (KetangLianxiWebFragment) fragments.get(currentPage);

        // Steps back within the page's web history while there is any. Only once the current page
        // has nothing to go back to does back leave the screen.
        if(currentFragment.canGoBack()){
            currentFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
