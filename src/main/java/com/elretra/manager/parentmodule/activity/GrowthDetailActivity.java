/*
 * Shows a student's growth record for one grade: a four-tab pager of three web pages and a
 * practice list, a leave summary for that grade's semesters, the student's profile header, and a
 * right-hand drawer that lists grades. initData reads the student and the starting grade from the
 * stored personal model. setupContent then starts two requests and builds the pager. Picking a
 * grade in the drawer rewrites gradeId, rebuilds the four pages with it and reloads the leave
 * record, so gradeId is the shared state that every page URL and request reads. The drawer state
 * flag decides whether the menu button and the back key open the drawer, close it or leave the
 * screen.
 */
package com.elretra.manager.parentmodule.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.ScreenUtils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.fragment.GrowthPracticeFragment;
import com.elretra.manager.parentmodule.fragment.GrowthWebFragment;
import com.elretra.manager.parentmodule.response.GradeOptonModel;
import com.elretra.manager.parentmodule.response.ModuleModel;
import com.elretra.manager.parentmodule.response.RecordLeaveModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.RightMenuTextView;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;

import java.util.ArrayList;
import java.util.List;

public class GrowthDetailActivity extends BaseActivity {

    ViewPager viewPager;
    SlideTripTabLayout tabStrip;
    SimpleDraweeView albumImage;
    TextView nameText, schoolNameText, classNameText;

    DrawerLayout drawerLayout;
    RelativeLayout rightMenuLayout;
    RecyclerView rightMenuList;

    RelativeLayout semesterOneLayout, semesterTwoLayout;
    TextView oneLeaveNumText, twoLeaveNumText, oneSemesterText, twoSemesterText;
    LinearLayout leaveLayout;
    private ViewPagerAdapter viewPagerAdapter;
    private IconTextView backButton;
    private IconTextView menuButton;
    private TextView titleText;

    /**
     * Both ids come from the personal model in initData. gradeId is later replaced by the grade
     * chosen in the drawer, while studentId stays fixed.
     */
    private int studentId;
    private int gradeId;
    private PersonalModel personalModel;

    /**
     * The adapter reads fragmentList and titles by the same index, so entry i of one must belong
     * to entry i of the other.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private List<ModuleModel.ListEntity> titles = new ArrayList<>();
    /**
     * The drawer adapter uses this list directly. It is cleared and refilled on success, and the
     * selection flags live on its elements.
     */
    private List<GradeOptonModel.ListBean> grades = new ArrayList<>();
    private ActionBarDrawerToggle actionBarDrawerToggle;
    private NormalAdapter<GradeOptonModel.ListBean> rightAdapter;
    /**
     * Starts true and is flipped only by the drawer toggle's opened and closed callbacks. The menu
     * button and the back key branch on it.
     */
    private boolean isDrawerClosed = true;
    /**
     * Set from the leave response before showLeaveRecord reads it.
     */
    private RecordLeaveModel recordModel;

    @Override
    public int getLayoutId() {
        return ParentResources.layout.p_activity_growth_detail_layout;
    }

    @Override
    public void initViews() {
        tabStrip = (SlideTripTabLayout) findView(ParentResources.id.tabStrip);
        viewPager = (ViewPager) findView(ParentResources.id.viewpager);
        albumImage = (SimpleDraweeView) findView(ParentResources.id.ivAlbum);
        nameText = (TextView) findView(ParentResources.id.tvName);
        schoolNameText = (TextView) findView(ParentResources.id.tvSchoolName);
        classNameText = (TextView) findView(ParentResources.id.tvClassName);
        drawerLayout = (DrawerLayout) findView(ParentResources.id.drawerLayout);
        rightMenuLayout = (RelativeLayout) findView(ParentResources.id.right);
        rightMenuList = (RecyclerView) findView(ParentResources.id.rightListMenu);
        semesterOneLayout = (RelativeLayout) findView(ParentResources.id.llOneLayout);
        semesterTwoLayout = (RelativeLayout) findView(ParentResources.id.llTwoLayout);
        oneLeaveNumText = (TextView) findView(ParentResources.id.tvOneLeaveNum);
        twoLeaveNumText = (TextView) findView(ParentResources.id.tvTwoLeaveNum);
        oneSemesterText = (TextView) findView(ParentResources.id.tvOneSemester);
        twoSemesterText = (TextView) findView(ParentResources.id.tvTwoSemester);
        leaveLayout = (LinearLayout) findView(ParentResources.id.llLeaveLayout);
        backButton = (IconTextView) findView(ParentResources.id.normal_topbar_back);
        titleText = (TextView) findView(ParentResources.id.normal_topbar_title);
        menuButton = (IconTextView) findView(ParentResources.id.normal_topbar_right2);
    }

    @Override
    public void initData() {
        personalModel = ParentUtils.getPersonalModel(this);
        studentId = personalModel.getDetails().getStudent_id();
        gradeId = personalModel.getDetails().getGrade_id();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setupContent();
    }

    /**
     * Order matters here: initModules must fill titles before loadFragments loops over them. Both
     * requests are only started here, so their results arrive after the pager and header are
     * already built.
     */
    void setupContent() {

        // The drawer takes a third of the screen width, for example 1080 px gives 360 px. It is
        // set before the first layout pass.
        rightMenuLayout.getLayoutParams().width = ScreenUtils.getScreenSize(this)[0] / 3;

        setupMenuButton();

        loadGradeOptions();

        loadLeaveRecord();

        initModules();

        loadFragments();

        bindUserInfo();
    }

    /**
     * The student number from the session school info is put in front of the name, or nothing is
     * when that info is null.
     */
    private void bindUserInfo() {
        if (personalModel == null) return;
        ParentUtils.loadAvatar(albumImage.getContext(), personalModel.getDetails().getName(), personalModel
                .getDetails().getSex() + "",
                albumImage, personalModel.getDetails().getAvatar(), 20);
        String schoolNum = SessionManager.getInstance().getSchoolInfo(this) != null ? SessionManager
                .getInstance().getSchoolInfo(GrowthDetailActivity.this).getStudent_no() : "";
        String studentName = (schoolNum) + personalModel.getDetails().getName();
        // For user type 2 the name is followed by a connector character and the identity name
        // mapped from the identity code. Other types show the bare name.
        if (SessionManager.getInstance().getUserType() == 2) {
            nameText.setText(studentName.concat("的").concat(ParentUtils.getIdentityName(personalModel
                    .getDetails().getIdentity())));
        } else {
            nameText.setText(studentName);
        }
        schoolNameText.setText(personalModel.getSchool_name());
        classNameText.setText(personalModel.getDetails().getGrade_name().concat(personalModel
                .getDetails().getClass_name()));
    }

    /**
     * Appends the four module entries. It runs once, so later loadFragments calls keep reusing
     * these four titles.
     */
    private void initModules() {
        titles.add(new ModuleModel.ListEntity(1, "学业水平"));
        titles.add(new ModuleModel.ListEntity(2, "体质健康"));
        titles.add(new ModuleModel.ListEntity(3, "综合评价"));
        titles.add(new ModuleModel.ListEntity(4, "综合实践"));

    }

    /**
     * Builds one page per title. Indexes 0 to 2 are web pages whose URL carries the current ids,
     * for example studentId 12 and gradeId 5 give exams?student_id=12&grade_id=5, and index 3 is
     * the practice fragment. Because gradeId is read here, reloadFragments can switch the grade.
     */
    public void loadFragments() {

        for (int i = 0; i < titles.size(); i++) {

            if (i == 0) {
                fragmentList.add(GrowthWebFragment.newInstance(String.format(Utils.getBaseUrl()+"app/archives/app_archives/exams?student_id=%1$s&grade_id=%2$s",
                        studentId, gradeId)));
            } else if (i == 1) {
                fragmentList.add(GrowthWebFragment.newInstance(String.format(Utils.getBaseUrl()+"app/archives/app_archives/physicals?student_id=%1$s&grade_id=%2$s",
                        studentId, gradeId)));
            } else if (i == 2) {
                fragmentList.add(GrowthWebFragment.newInstance(String.format(Utils.getBaseUrl()+"app/archives/app_archives/evaluates?student_id=%1$s&grade_id=%2$s",
                        studentId, gradeId)));
            } else if (i == 3) {
                // The practice fragment takes the grade id first and the student id second, the
                // reverse of the URL order.
                fragmentList.add(GrowthPracticeFragment.newInstance(String.valueOf(gradeId),
                        String.valueOf(studentId)));
            }
        }

        setupViewPager();
    }

    private void setupViewPager() {
        // The limit equals the page count (4), so every page stays loaded once it is created
        // instead of being rebuilt when swiped away.
        viewPager.setOffscreenPageLimit(fragmentList.size());
        // A new adapter is made on each call, so a rebuild after a grade change starts with the
        // new fragments.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList, titles);
        viewPager.setAdapter(viewPagerAdapter);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setViewPager(viewPager);
        // Pager and tab strip are both reset to the first tab, including after a grade switch.
        viewPager.setCurrentItem(0);
        tabStrip.setCurrentItem(0);
    }

    private void setupMenuButton() {
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setClickable(true);
        menuButton.setText(getString(ParentResources.string.icon_physical_right_menu));
        menuButton.setTextSize(16);
        menuButton.getPaint().setFakeBoldText(true);
        // Opens or closes the drawer according to isDrawerClosed. The null check on drawerLayout
        // guards the toggle.
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout != null) {
                    if (isDrawerClosed) {
                        drawerLayout.openDrawer(rightMenuLayout);
                    } else {
                        drawerLayout.closeDrawer(rightMenuLayout);
                    }
                }
            }
        });
    }

    /**
     * Holds the lists it is given, so pages and titles come straight from the activity's
     * fragmentList and titles.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;
        private List<ModuleModel.ListEntity> titles;

        public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<ModuleModel
                .ListEntity> titles) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position).getModule_name();
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * POSITION_NONE makes the pager treat every existing page as changed whenever the data set
         * is notified, so all of them are re-created.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Has three outcomes. A null or empty list replaces the leave layout's children with an error
     * message. A list whose counts are all zero replaces them with a no-leave message. Otherwise
     * the first two semesters fill the two rows, and a zero count shows as the placeholder. For
     * example, counts [0, 0] give num 2, equal to size 2, and the no-leave message, while [3, 0]
     * shows 3 and the placeholder.
     */
    private void showLeaveRecord() {
        // Resets first so a second-semester row from an earlier grade does not linger when the new
        // list has one entry.
        clearLeaveTexts();
        if (recordModel.getList() == null || recordModel.getList().size() == 0) {
            leaveLayout.removeAllViews();
            TextView textView = new TextView(this);
            textView.setText("数据异常");
            textView.setTextSize(16);
            textView.setTextColor(Color.parseColor("#9B9B9B"));
            textView.setPadding(0, 50, 0, 50);
            leaveLayout.addView(textView);
        } else {
            int num = 0;
            for (int i = 0; i < recordModel.getList().size(); i++) {
                if (recordModel.getList().get(i).getCount() == 0) {
                    num += 1;
                }
            }
            if (num == recordModel.getList().size()) {
                leaveLayout.removeAllViews();
                TextView textView = new TextView(this);
                textView.setText("这一学年都没有请假哦！");
                textView.setTextSize(16);
                textView.setTextColor(Color.parseColor("#9B9B9B"));
                textView.setPadding(0, 50, 0, 50);
                leaveLayout.addView(textView);
            } else {
                oneSemesterText.setText(recordModel.getList().get(0).getSem_name());
                oneLeaveNumText.setText(recordModel.getList().get(0).getCount() == 0 ? "- -" :
                        String.valueOf(recordModel.getList().get(0).getCount()));
                // The second row is filled only when a second semester exists.
                if (recordModel.getList().size() > 1) {
                    twoSemesterText.setText(recordModel.getList().get(1).getSem_name());
                    twoLeaveNumText.setText(recordModel.getList().get(1).getCount() == 0 ? "- -" :
                            String.valueOf(recordModel.getList().get(1).getCount()));
                }
            }
        }
    }

    /**
     * 加载年级选项及标题
     */
    private void loadGradeOptions() {
        // Requests the student's grade options. On success the first grade becomes selected and
        // its name becomes the title.
        HttpRequests.createSchoolTokenRequest(this, "record/grade_option")
                .with(this)
                .addParams("student_id", String.valueOf(studentId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<GradeOptonModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GradeOptonModel> response) {
                        // Cleared before refilling so repeated loads do not duplicate grades.
                        if (!grades.isEmpty()) grades.clear();
                        if (response.getData().getList() != null && response.getData().getList()
                                .size() != 0) {
                            titleText.setText(response.getData().getList().get(0).getName());
                            response.getData().getList().get(0).setSelected(true);
                            grades.addAll(response.getData().getList());
                        }
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        SnackbarUtils.showShortSnackbar(tabStrip, wsRet.getMsg());
                    }

                    // The drawer is built from this hook rather than from onSuccess, using
                    // whatever grades holds at that moment.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        setupRightMenu();
                    }
                });
    }

    /**
     * 加载学生请假记录
     */
    private void loadLeaveRecord() {
        // Fetches leave counts for the current studentId and gradeId. It is called again after
        // each grade switch.
        HttpRequests.createSchoolTokenRequest(this, "record/leave")
                .with(this)
                .addParams("student_id", String.valueOf(studentId))
                .addParams("grade_id", String.valueOf(gradeId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<RecordLeaveModel>>() {
                    @Override
                    public void onSuccess(BaseModel<RecordLeaveModel> response) {
                        if (response != null) {
                            recordModel = response.getData();
                            showLeaveRecord();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        // With no data, both rows fall back to empty names and placeholder counts.
                        clearLeaveTexts();
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        SnackbarUtils.showShortSnackbar(tabStrip, wsRet.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                    }
                });
    }

    /**
     * Installs the drawer listener that keeps isDrawerClosed in step with the drawer, and binds
     * the grade list to grades.
     */
    private void setupRightMenu() {
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, ParentResources.string.app_name, ParentResources
                .string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                isDrawerClosed = false;
                // With no grades, opening the drawer shows a snackbar, and the empty drawer still
                // opens.
                if (grades.isEmpty()) {
                    SnackbarUtils.showShortSnackbar(tabStrip, "暂无年级选项卡");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                isDrawerClosed = true;
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        rightMenuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        // The adapter reads the shared grades list. Changing the flags and then calling
        // notifyDataSetChanged redraws the check marks.
        rightAdapter = new NormalAdapter<GradeOptonModel.ListBean>(grades, ParentResources.layout
                .item_right_menu_layout) {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position) {
                RightMenuTextView rightMenuTextView = (RightMenuTextView) holder.getView(ParentResources.id
                        .tvItem);
                rightMenuTextView.setText(grades.get(position).getName());
                rightMenuTextView.setCheck(grades.get(position).isSelected());
            }
        };
        rightMenuList.setAdapter(rightAdapter);
        rightAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // gradeId must change before reloadFragments and loadLeaveRecord, because both
                // read it to build their URLs and params.
                titleText.setText(grades.get(position).getName());
                gradeId = grades.get(position).getGrade_id();

                reloadFragments();

                loadLeaveRecord();

                // Exactly one grade ends up selected: all flags are cleared, then the clicked one
                // is set.
                clearGradeSelection();
                grades.get(position).setSelected(true);
                rightAdapter.notifyDataSetChanged();

                // The drawer closes after 500 ms instead of at once.
                rightMenuList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        drawerLayout.closeDrawer(rightMenuLayout);
                    }
                }, 500);
            }
        });
    }

    /**
     * Placeholder state shared by showLeaveRecord and the no-data callback.
     */
    private void clearLeaveTexts() {
        oneSemesterText.setText("");
        oneLeaveNumText.setText("- -");
        twoSemesterText.setText("");
        twoLeaveNumText.setText("- -");
    }

    private void clearGradeSelection() {
        if (grades == null || grades.size() == 0) return;
        for (int i = 0; i < grades.size(); i++) {
            grades.get(i).setSelected(false);
        }
    }

    /**
     * Drops the old pages and adapter reference and empties fragmentList. loadFragments then
     * rebuilds all four pages with the current gradeId and installs a new adapter through
     * setupViewPager. titles is kept because it does not depend on the grade.
     */
    private void reloadFragments() {

        if (viewPager.getChildCount() > 0) {
            viewPager.removeAllViewsInLayout();
        }

        if (viewPagerAdapter != null) {
            viewPagerAdapter = null;
        }

        if (!fragmentList.isEmpty()) fragmentList.clear();

        loadFragments();
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does the activity go back.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerClosed) {
            super.onBackPressed();
        } else {
            drawerLayout.closeDrawer(rightMenuLayout);
        }
    }
}
