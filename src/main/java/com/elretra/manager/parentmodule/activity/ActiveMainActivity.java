/*
 * Shows a school activity's details as a row of tabs, one per function module the server says to
 * display. initData reads the current child's user and student ids, then parseIntent takes the
 * activity, class, type and comment index from a link's query string or from intent extras, sets
 * the title and starts the module request. The success callback fills `modules` with a fixed first
 * entry (id 0) plus each displayed module, then buildTabFragments adds one fragment per module in
 * the same order. setupTabs then hands both lists to the adapter and binds the tab strip.
 */
package com.elretra.manager.parentmodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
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
import com.elretra.manager.parentmodule.fragment.ActiveTabFragment;
import com.elretra.manager.parentmodule.response.ActiveDisplayModel;
import com.elretra.manager.parentmodule.response.ModuleModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.SlideTripTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Can be opened through the router path in the annotation, as well as by a link carrying a scheme
 * and query string.
 */
@Route(path = "/parent/ActiveMainActivity")
public class ActiveMainActivity extends BaseActivity {

    MultiStateView stateView;
    SlideTripTabLayout tabLayout;
    ViewPager viewPager;

    private ActiveTabFragment activeTabFragment;
    private TabLayoutAdapter tabAdapter;
    /**
     * Fragments and modules are filled in the same order, so index i of one belongs to index i of
     * the other; both are only appended to.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<ModuleModel.ListEntity> modules = new ArrayList<>();

    private IconTextView backButton;
    private MarqueeTextView titleView;
    private IconTextView exitButton;

    /**
     * Checked by onBackPressed; set through setBackListener.
     */
    public BackPressListener backListener;
    /**
     * Any id not supplied by the link or extras stays 0 and is sent as 0 in the page URLs.
     */
    private int activityId, userId, studentId, classId;
    private String url;
    private String typeName;
    private int type;
    private int commentIndexId;
    /**
     * Overwritten for each module in buildTabFragments, so after the loop it holds the last
     * module's value.
     */
    private int navType;

    /**
     * Returning true lets the activity run its default back handling; false swallows the back
     * press.
     */
    public interface BackPressListener {
        boolean canGoBack();

    }

    @Override
    public int getLayoutId() {
        return ParentResources.layout.activity_active_main;
    }

    @Override
    public void initView() {
        stateView = (MultiStateView) findView(ParentResources.id.multiStateView);
        tabLayout = (SlideTripTabLayout) findView(ParentResources.id.tabStrip);
        viewPager = (ViewPager) findView(ParentResources.id.viewPager);
        backButton = (IconTextView) findView(ParentResources.id.webview_back);
        titleView = (MarqueeTextView) findView(ParentResources.id.webview_title);
        exitButton = (IconTextView) findView(ParentResources.id.webview_exit);

        // Goes through onBackPressed so the back listener's check also applies to this button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void initData() {
        userId = ParentUtils.getCurrentChild(this).getDetails().getStudent_uid();
        studentId = ParentUtils.getCurrentChild(this).getDetails().getStudent_id();

        activeTabFragment = new ActiveTabFragment();
        // Runs after the child ids are read, since the tab URLs built later embed userId and
        // studentId.
        parseIntent();
    }

    void parseIntent(){
        showExitButton();

        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();
        // The link path is taken only when both the scheme and the data string are non-empty.
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(dataString)){
            // Opened from a link: read the parameters from its query string
            String active_url = dataString.substring(dataString.lastIndexOf("?") + 1);
            // If there is no "?", lastIndexOf gives -1 and the whole data string is parsed; e.g.
            // "...?activity_id=12&type=2" sets activityId 12 and type 2, and unknown keys are
            // ignored.
            String[] params_strings = active_url.split("&");
            for (int i = 0; i < params_strings.length; i++) {
                String[] param_string = params_strings[i].split("=");
                if (param_string[0].equals("comment_index_id")){
                    // Integer.parseInt throws NumberFormatException for a non-numeric value.
                    commentIndexId = Integer.parseInt(param_string[1]);
                }else if (param_string[0].equals("activity_id")) {
                    activityId = Integer.parseInt(param_string[1]);
                }else if (param_string[0].equals("class_id")) {
                    classId = Integer.parseInt(param_string[1]);
                }else if (param_string[0].equals("type")) {
                    type = Integer.parseInt(param_string[1]);
                }
            }
            // Links carry only the numeric type, so the title is derived from it; an unknown type
            // gives an empty title.
            typeName = typeIdToName(type);

            Logger.logMessage("active_url = " + active_url + dataString);
        }else{
            // Bundle.getInt returns 0 for a missing key; the type id is derived from the name
            // here, the reverse of the link path.
            activityId = getIntent().getExtras().getInt("activity_id");
            classId = getIntent().getExtras().getInt("class_id");
            typeName = getIntent().getExtras().getString("type_name");
            commentIndexId = getIntent().getExtras().getInt("comment_index_id");
            type = typeNameToId(typeName);
        }

        titleView.setText(typeName);

        // Tabs appear only after this request succeeds.
        loadDisplayModules();
    }

    /**
     * Closes the screen outright, without consulting the back listener.
     */
    private void showExitButton() {
        exitButton.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The two known names map to 1 and 2; any other name falls back to 1, and a null name throws
     * NullPointerException from the string switch.
     */
    private int typeNameToId(String name){
        int id;
        switch (name){
            case "德育活动":
                id = 1;
                break;
            case "学科活动":
                id = 2;
                break;
            default:
                id = 1;
                break;
        }
        return id;
    }

    private void loadDisplayModules() {
        // Sends the activity id and a version header; the response lists modules, each with a
        // display flag.
        HttpRequests.createSchoolTokenRequest(this, "activity/student_function_display")
                .with(this)
                .addParams("activity_id", String.valueOf(activityId))
                .addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<ActiveDisplayModel>>() {
            @Override
            public void onSuccess(BaseModel<ActiveDisplayModel> model) {
                addDisplayedModules(model);
            }

            @Override
            public void onFail(ws_ret err) {
                // On failure only a snackbar appears; no tabs are built and the state view is left
                // as it was.
                SnackbarUtils.showShortSnackbar(viewPager, err.getMsg());
            }

            // E.g. a list with ids 1, 2, 5 and display flags 1, 0, 1 gives modules with ids 0, 1
            // and 5, so three tabs.
            public void addDisplayedModules(BaseModel<ActiveDisplayModel> model) {
                // The details tab always comes first, with id 0, whatever the server returns.
                modules.add(new ModuleModel.ListEntity(0, "活动详情"));
                for (int i = 0; i < model.getData().getList().size(); i++) {
                    if (model.getData().getList().get(i).getDisplay() == 1){
                        modules.add(new ModuleModel.ListEntity(model.getData().getList().get(i).getId(), model.getData().getList().get(i).getFunction_name()));
                    }
                }
                buildTabFragments();
            }
        });
    }

    private void buildTabFragments() {

        // Ids 0, 1 and 2 give an ActiveTabFragment whose nav_type equals the id; any other id
        // gives nav_type 3 and an ActiveCommFragment, which also receives commentIndexId. Ids 0,
        // 1, 5 give nav types 0, 1, 3.
        for (ModuleModel.ListEntity module : modules) {
            if (module.getModule_id() == 0){
                navType = 0;
                // The seven positional placeholders take, in order, activity, class, user,
                // student, type, comment index and nav type.
                url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?mobile_type=1&activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s&comment_index_id=%6$s&nav_type=%7$s",
                        activityId, classId, userId, studentId, type, commentIndexId, navType);
                fragments.add(ActiveTabFragment.newInstance(url));
            }else if (module.getModule_id() == 1) {
                navType = 1;
                url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?mobile_type=1&activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s&comment_index_id=%6$s&nav_type=%7$s",
                        activityId, classId, userId, studentId, type, commentIndexId, navType);
                fragments.add(ActiveTabFragment.newInstance(url));
            }else if (module.getModule_id() == 2) {
                navType = 2;
                url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?mobile_type=1&activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s&comment_index_id=%6$s&nav_type=%7$s",
                        activityId, classId, userId, studentId, type, commentIndexId, navType);
                fragments.add(ActiveTabFragment.newInstance(url));
            }else{
                navType = 3;
                url = String.format(Utils.getBaseUrl() + "app/activity/app_activity_details?mobile_type=1&activity_id=%1$s&class_id=%2$s&user_id=%3$s&student_id=%4$s&type=%5$s&comment_index_id=%6$s&nav_type=%7$s",
                        activityId, classId, userId, studentId, type, commentIndexId, navType);
                fragments.add(ActiveCommFragment.newInstance(url, commentIndexId));
            }
        }

        setupTabs();
    }

    private void setupTabs() {
        // Switches to the content view only if another state is showing.
        if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }

        tabAdapter = new TabLayoutAdapter(getSupportFragmentManager(), fragments, modules);
        viewPager.setAdapter(tabAdapter);
        // Setting the limit to the module count keeps every page's fragment alive while the user
        // swipes between tabs.
        viewPager.setOffscreenPageLimit(modules.size());
        tabLayout.setVisibility(View.VISIBLE);
        // Binds the strip and selects the first tab, the details page.
        tabLayout.setViewPager(viewPager, 0);
    }

    public void setBackListener(BackPressListener listener) {
        this.backListener = listener;
    }

    /**
     * Default back handling runs only when a listener is set and returns true; with no listener
     * the back key and back button do nothing, and only the exit button closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (backListener != null && backListener.canGoBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Reverse of typeNameToId for ids 1 and 2; any other id yields an empty string.
     */
    private String typeIdToName(int id){
        String name = "";
        switch (id){
            case 1:
                name = "德育活动";
                break;
            case 2:
                name = "学科活动";
                break;
            default:
                break;
        }
        return name;
    }
}
