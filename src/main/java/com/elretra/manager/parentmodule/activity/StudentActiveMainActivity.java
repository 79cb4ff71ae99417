/*
 * Opens an activity's detail screen as a row of tabs, each a page that loads a server URL built
 * from activity, class, student and tab identifiers. Arguments come either from intent extras or
 * from the query string of a launching URI. parseArguments then sets the title and asks the server
 * which functions to show. The response becomes a list of modules, buildFragments turns each
 * module into a page fragment at the same index, and showTabs binds both parallel lists to the
 * pager and tab strip. Back presses are passed to an optional interceptor.
 */
package com.elretra.manager.parentmodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.adapter.TabLayoutAdapter;
import com.elretra.manager.parentmodule.fragment.ActiveCommFragment;
import com.elretra.manager.parentmodule.fragment.StudentActiveTabFragment;
import com.elretra.manager.parentmodule.response.ActiveDisplayModel;
import com.elretra.manager.parentmodule.response.ModuleModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;

import java.util.ArrayList;
import java.util.List;

public class StudentActiveMainActivity extends BaseActivity {

    MultiStateView stateView;
    SlideTripTabLayout tabLayout;
    ViewPager viewPager;

    private StudentActiveTabFragment tabFragment;
    private TabLayoutAdapter tabAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<ModuleModel.ListEntity> modules = new ArrayList<>();
    /**
     * Identifiers filled by parseArguments and substituted into every tab URL. On the extras path
     * a missing key gives 0. On the URI path a missing key leaves the field at its initial 0.
     */
    private int activityId;
    private int classId;
    private int userId;
    private int studentId;
    private int commentIndexId;
    /**
     * type and typeName are derived from each other: the extras path maps the name to an id, and
     * the URI path maps the id to a name.
     */
    private int type;
    /**
     * navType and url are scratch values, rewritten for each module inside buildFragments.
     */
    private int navType;
    private String typeName;
    private String url;
    private IconTextView backView;
    private IconTextView exitView;
    private MarqueeTextView titleView;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_active_main;
    }

    @Override
    public void initView() {

        stateView = (MultiStateView) findView(ParentResources.Id.multiStateView);
        tabLayout = (SlideTripTabLayout) findView(ParentResources.Id.tabStrip);
        viewPager = (ViewPager) findView(ParentResources.Id.viewPager);
        backView = (IconTextView) findView(ParentResources.Id.webview_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.webview_title);
        exitView = (IconTextView) findView(ParentResources.Id.webview_exit);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {

        // The student uid and id come from the stored user info and are placed into every tab URL
        // as user_id and student_id.
        userId = ParentUtils.getUserInfo(StudentActiveMainActivity.this).getDetails().getStudent_uid();
        studentId = ParentUtils.getUserInfo(StudentActiveMainActivity.this).getDetails().getStudent_id();
        tabFragment = new StudentActiveTabFragment();
        parseArguments();
    }

    void parseArguments() {
        setupExitButton();
        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();

        // When the scheme or the data string is empty, arguments are read from extras instead, so
        // getExtras must be non-null on that path.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(dataString)) {
            activityId = getIntent().getExtras().getInt("activity_id");
            classId = getIntent().getExtras().getInt("class_id");
            typeName = getIntent().getExtras().getString("type_name");
            commentIndexId = getIntent().getExtras().getInt("comment_index_id");

            // The numeric type sent in the URLs follows from the name passed in extras.
            type = getTypeId(typeName);
        } else {
            // Everything after the last '?' is treated as the query; with no '?', lastIndexOf
            // gives -1 and the whole string is used. For "...?activity_id=7&class_id=3&type=2"
            // this sets activityId 7, classId 3 and type 2, and typeName then comes from
            // getTypeName(2).
            String query = dataString.substring(dataString.lastIndexOf("?") + 1);

            String args[] = query.split("&");
            for (int i = 0; i < args.length; i++) {
                // Keys other than the four known names are ignored. Values go through
                // Integer.parseInt, so a non-numeric value throws NumberFormatException.
                String param[] = args[i].split("=");
                if (param[0].equals("comment_index_id")) {
                    commentIndexId = Integer.parseInt(param[1]);
                } else if (param[0].equals("activity_id")) {
                    activityId = Integer.parseInt(param[1]);
                } else if (param[0].equals("class_id")) {
                    classId = Integer.parseInt(param[1]);
                } else if (param[0].equals("type")) {
                    type = Integer.parseInt(param[1]);
                }

            }
            typeName = getTypeName(type);
            Logger.logMessage("active_url = " + query + dataString);
        }
        titleView.setText(typeName);
        // Tabs are built only after the function display request succeeds.
        loadDisplayModules();
    }

    /**
     * 设置退出当前页面的按钮
     */
    private void setupExitButton() {
        exitView.setVisibility(View.VISIBLE);
        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Maps the two known type names to 2 and 1. Every other name falls back to 1, the same value
     * as the second name.
     */
    private int getTypeId(String mTypeName) {
        switch (mTypeName) {
            case "学科活动":
                return 2;
            case "德育活动":
                return 1;
        }
        return 1;
    }

    private void loadDisplayModules() {
        HttpRequests.createSchoolTokenRequest(StudentActiveMainActivity.this,
                "activity/student_function_display")
                .with(StudentActiveMainActivity.this)
                .addParams("activity_id", String.valueOf(activityId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<ActiveDisplayModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ActiveDisplayModel> data) {
                        handleDisplayModel(data);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On failure only a snackbar appears; no modules or fragments are built,
                        // so the pager stays without an adapter.
                        SnackbarUtils.showShortSnackbar(viewPager, ret.getMsg());
                    }

                    public void handleDisplayModel(BaseModel<ActiveDisplayModel> model) {
                        // A fixed module with id 0 always goes first, ahead of the server list, so
                        // tab 0 always loads the details page with nav_type 0.
                        modules.add(new ModuleModel.ListEntity(0, "活动详情"));
                        for (int i = 0; i < model.getData().getList().size(); i++) {
                            // Only entries whose display flag is 1 become tabs, and they keep the
                            // server's order.
                            if (model.getData().getList().get(i).getDisplay() == 1) {
                                modules.add(new ModuleModel.ListEntity(model.getData().getList().get(i).getId(), model.getData().getList().get(i).getFunction_name()));
                            }
                        }
                        buildFragments();
                    }
                });
    }

    /**
     * Builds one fragment per module in module order, so fragments.get(i) belongs to
     * modules.get(i). Module ids 0, 1 and 2 become detail pages with nav_type equal to the id, and
     * any other id becomes a comment page with nav_type 3. For modules [0, 1, 9] the pages get
     * nav_type 0, 1 and 3, and the third is an ActiveCommFragment that also receives
     * commentIndexId.
     */
    private void buildFragments() {
        for (ModuleModel.ListEntity module : modules) {
            if (module.getModule_id() == 0) {
                navType = 0;
                // Every branch uses the same format string. Positions %1$s to %7$s take
                // activityId, classId, userId, studentId, type, commentIndexId and navType, in
                // that order.
                url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?mobile_type=1&activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s&comment_index_id=%6$s&nav_type=%7$s", activityId, classId, userId, studentId, type, commentIndexId,navType);
                fragments.add(StudentActiveTabFragment.newInstance(url));
            } else if (module.getModule_id() == 1) {
                navType = 1;
                url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?mobile_type=1&activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s&comment_index_id=%6$s&nav_type=%7$s", activityId, classId, userId, studentId, type, commentIndexId,navType);
                fragments.add(StudentActiveTabFragment.newInstance(url));
            } else if (module.getModule_id() == 2) {
                navType = 2;
                url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?mobile_type=1&activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s&comment_index_id=%6$s&nav_type=%7$s", activityId, classId, userId, studentId, type, commentIndexId,navType);
                fragments.add(StudentActiveTabFragment.newInstance(url));
            } else {
                navType = 3;
                url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?mobile_type=1&activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s&comment_index_id=%6$s&nav_type=%7$s", activityId, classId, userId, studentId, type, commentIndexId,navType);
                fragments.add(ActiveCommFragment.newInstance(url, commentIndexId));
            }
        }
        showTabs();
    }

    private void showTabs() {
        // Switches the state view to content only if it is not already showing it.
        if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        tabAdapter = new TabLayoutAdapter(getSupportFragmentManager(), fragments, modules);
        viewPager.setAdapter(tabAdapter);
        // With an offscreen limit equal to the module count, every page stays alive once created,
        // so switching tabs does not recreate its page.
        viewPager.setOffscreenPageLimit(modules.size());
        tabLayout.setVisibility(View.VISIBLE);
        // Starts on tab 0, the fixed details module.
        tabLayout.setViewPager(viewPager, 0);
    }

    /**
     * Set by a hosted page that must approve leaving; null until one registers.
     */
    public BackInterceptor backInterceptor;

    public void setBackInterceptor(BackInterceptor interceptor) {
        backInterceptor = interceptor;
    }
    @Override
    public void onBackPressed() {
        // Back leaves only when an interceptor is set and its canExit returns true. With no
        // interceptor set, a back press does nothing and the exit button's finish closes the
        // screen.
        if (backInterceptor != null)
            if (backInterceptor.canExit()) {
                super.onBackPressed();
            }
    }

    /**
     * Answers whether the activity may go back right now.
     */
    public interface BackInterceptor {
        boolean canExit();
    }

    /**
     * Inverse of getTypeId for 1 and 2. Any other number gives an empty title.
     */
    private String getTypeName(int type) {
        switch (type) {
            case 1:
                return "德育活动";
            case 2:
                return "学科活动";
            default:
                return "";
        }
    }
}
