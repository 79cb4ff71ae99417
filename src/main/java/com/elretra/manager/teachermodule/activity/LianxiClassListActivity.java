/*
 * Lists a class's exercises in four tabs: all, running, not started and ended. Each tab is a
 * LianxiStateListFragment built with the same class, course, group, grade and teacher-type values
 * plus its page's status id. The fragments report counts back through onCountsUpdated, which
 * rewrites two tab titles. The top-right icon appears only for group "106". For type 10 it opens a
 * CourseFilterPopup, whose choice reaches onClassChanged to rewrite the title and push a new id
 * into every fragment; for other types it opens the exercise type picker.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.LianxiStateListFragment;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.indicator.TabPageIndicator;
import com.elretra.manager.teachermodule.utils.NoScrollViewPager;
import com.elretra.manager.teachermodule.widget.CourseFilterPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:班级练习列表页面
 */
public class LianxiClassListActivity extends BaseActivity implements View.OnClickListener, LianxiStateListFragment.CountListener, CourseFilterPopup.ClassSelectListener {

    TabPageIndicator tabIndicator;

    NoScrollViewPager viewPager;

    IconTextView backIcon;

    MarqueeTextView titleText;

    IconTextView rightIcon;

    RelativeLayout topBar;

    private PageFragmentAdapter pagerAdapter;
    /**
     * fragments and pageModels are parallel lists filled once in initFragments; index i in one
     * matches index i in the other, and the adapter reads both by that index.
     */
    private List<LianxiStateListFragment> fragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();

    private String courseId;
    private String title;
    private int type;
    private String classId;
    private String gradeName;
    private String groupId;

    private CourseFilterPopup filterPopup;

    private String gradeId = "";
    /**
     * Overwritten in initData by getInt, which yields 0 rather than -1 when the extra is missing.
     */
    private int teacherType = -1;

    /**
     * Returns the current title, which onClassChanged replaces after a class is picked.
     */
    public String getClassTitle() {
        return title;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (view.getId() == R.id.normal_topbar_right2) {
            if (type == 10) {
                // The popup is built on the first tap and reused afterwards, so later taps keep
                // the classId, groupId and courseId passed here.
                if (filterPopup == null) {
                    filterPopup = CourseFilterPopup.newInstance(this, classId, groupId, courseId);
                    topBar = (RelativeLayout) findViewById(R.id.all_topbar);
                    filterPopup.setClassSelectListener(this);
                }
                filterPopup.show(topBar);
            } else {
                Intent intent = new Intent(this, LianXiPublishTypeActivity.class);
                intent.putExtra("course_id", courseId);
                intent.putExtra("grade_id", gradeId);
                // group_id is fixed to "105" here, whatever this page's groupId is.
                intent.putExtra("group_id", "105");
                intent.putExtra("type", 0);
                intent.putExtra("grade_name", gradeName);
                startActivity(intent);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_class_list;
    }

    @Override
    public void initViews() {
        tabIndicator = (TabPageIndicator) findView(R.id.indicator);
        viewPager = (NoScrollViewPager) findView(R.id.viewpager);
        backIcon = (IconTextView) findView(R.id.normal_topbar_back);
        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        rightIcon = (IconTextView) findView(R.id.normal_topbar_right2);
        topBar = (RelativeLayout) findView(R.id.all_topbar);

        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);

    }

    @Override
    public void initData() {
        courseId = getIntent().getExtras().getString("course_id");
        title = getIntent().getExtras().getString("title");
        gradeName = getIntent().getExtras().getString("grade_name");
        teacherType = getIntent().getExtras().getInt("mTeacherType");
        type = getIntent().getExtras().getInt("type");
        gradeId = getIntent().getExtras().getString("grade_id");
        groupId = getIntent().getExtras().getString("group_id");
        classId = getIntent().getExtras().getString("class_id");
        // Hidden by default but still laid out; only group "106" shows and enables it, and groupId
        // must be non-null for equals.
        rightIcon.setVisibility(View.INVISIBLE);

        if (groupId.equals("106")) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setText(getString(R.string.icon_select_subject));
            rightIcon.setClickable(true);
            rightIcon.setOnClickListener(this);
        }

        titleText.setText(title);

        // The lists must be filled before setAdapter, since the adapter reads getCount and items
        // from them.
        initFragments();
        initPagerAdapter();

        viewPager.setAdapter(pagerAdapter);

        // A limit equal to the page count, 4, keeps every tab's fragment alive while swiping
        // instead of destroying off-screen pages.
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setViewPager(viewPager, 0);
    }

    private void initPagerAdapter() {
        pagerAdapter = new PageFragmentAdapter(this.getSupportFragmentManager()) {
            @Override
            public CharSequence getPageTitle(int i) {
                return pageModels.get(i).getName();
            }

            @Override
            public PageModel getPageModel(int i) {
                return pageModels.get(i);
            }

            @Override
            public int getCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }
        };
    }

    private void initFragments() {
        // Tab position and status id differ: positions 0..3 hold ids 0, 2, 1, 3. onCountsUpdated's
        // indices 1 and 2 therefore mean the running and not-started tabs, not ids 1 and 2.
        PageModel page1 = new PageModel(0, "全部");
        pageModels.add(page1);
        LianxiStateListFragment fragment1 = LianxiStateListFragment.newInstance(page1.getModele_id(), type, classId, courseId, groupId, gradeId, teacherType);
        fragment1.setCountListener(this);
        fragments.add(fragment1);

        PageModel page2 = new PageModel(2, "进行中");
        pageModels.add(page2);
        LianxiStateListFragment fragment2 = LianxiStateListFragment.newInstance(page2.getModele_id(), type, classId, courseId, groupId, gradeId, teacherType);
        fragment2.setCountListener(this);
        fragments.add(fragment2);

        PageModel page3 = new PageModel(1, "未开始");
        pageModels.add(page3);
        LianxiStateListFragment fragment3 = LianxiStateListFragment.newInstance(page3.getModele_id(), type, classId, courseId, groupId, gradeId, teacherType);
        fragment3.setCountListener(this);
        fragments.add(fragment3);

        PageModel page4 = new PageModel(3, "已结束");
        pageModels.add(page4);
        LianxiStateListFragment fragment4 = LianxiStateListFragment.newInstance(page4.getModele_id(), type, classId, courseId, groupId, gradeId, teacherType);
        fragment4.setCountListener(this);
        fragments.add(fragment4);
    }

    @Override
    public void onCountsUpdated(int runningCount, int unstartedCount) {
        if (runningCount > 0) {
            // A tab character separates label and count, e.g. 5 running gives "进行中\t5"; a count of
            // zero restores the bare label.
            pageModels.get(1).setName("进行中" + "\t" + runningCount);
        } else {
            pageModels.get(1).setName("进行中");
        }

        if (unstartedCount > 0) {
            pageModels.get(2).setName("未开始" + "\t" + unstartedCount);
        } else {
            pageModels.get(2).setName("未开始");
        }
        // Redraws the tab titles from the renamed pageModels.
        tabIndicator.notifyDataSetChanged();
    }


    @Override
    public void onClassChanged(String newClassName, String newClassId) {
        // 标题括号中的部分替换为新选择的名称
        String oldClassName = title.substring(title.lastIndexOf("班") + 2, title.lastIndexOf(")"));
        // replace swaps every occurrence of the old name in the title, not only the one inside the
        // brackets.
        String newTitle = title.replace(oldClassName, newClassName);
        titleText.setText(newTitle);
        title = newTitle;

        // The id chosen in the popup is stored as courseId and pushed to every fragment, including
        // those not on screen.
        courseId = newClassId;
        for (LianxiStateListFragment fragment : fragments) {
            fragment.setCourseId(courseId);
        }
    }
}
