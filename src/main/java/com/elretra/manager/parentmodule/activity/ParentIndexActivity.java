/*
 * The parent home screen, set up entirely in initData. It sets the home layout visibility by
 * package_user, registers for events, and starts the chat socket service after a 3 s delay. It
 * saves school info and the class course list for other screens, falling back to defaults on
 * failure. It then builds five tab fragments and selects the first tab. Bottom-bar clicks and the
 * first selection both go through selectTab. Events on the default bus drive logout on 403. A
 * second back press within 2 s stops the service, closes the socket and exits the app.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.AppManager;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.CourseModel;
import com.elretra.manager.commonmodule.response.SchoolInfoModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.FragmentTabController;
import com.elretra.manager.loginmodule.LoginOutActivity;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.adapter.TabFragmentProvider;
import com.elretra.manager.parentmodule.fragment.AddressFragment;
import com.elretra.manager.parentmodule.fragment.HomeSchoolLetterFragment;
import com.elretra.manager.parentmodule.fragment.KeChengBiaoFragment;
import com.elretra.manager.parentmodule.fragment.MineFragment;
import com.elretra.manager.parentmodule.fragment.ParentHomePageFragment;
import com.elretra.manager.parentmodule.service.WebSocketService;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.BottomNavigatorView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The parent home screen, built like StudentIndexActivity: the bottom tabs of TabFragmentProvider
 * (home, timetable, letters, address, mine), the chat socket service, the school info and course
 * list saved for the other screens, logout on a repeated 403 and exit on a double back press.
 */
@Route(path = "/parent/ParentIndexActivity")
public class ParentIndexActivity extends BaseActivity implements BottomNavigatorView.OnItemClickListener {

    /**
     * Static so it can be reached outside this instance; it stays null until the delayed runnable
     * runs, which is why onDestroy checks for null.
     */
    public static Intent serviceIntent;

    private FragmentTabController switcher;
    private List<Fragment> fragments = new ArrayList<>();
    private BottomNavigatorView navigatorView;
    /**
     * Incremented for every EventMessage2 received, whatever its code.
     */
    private int loginFailCount = 0;
    /**
     * Time in ms of the last back press that showed the exit toast.
     */
    private long lastBackTime = 0;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.parent_activity_app_index_layout;
    }

    @Override
    public void initView() {
        navigatorView = (BottomNavigatorView) findView(ParentResources.Id.bottomNavigatorView);
        navigatorView.setOnBottomNavigatorViewItemClickListener(this);
    }

    @Override
    public void initData() {
        String packageUser = SessionManager.getInstance().getPersonalInfo(this).getPackage_user();
        navigatorView.setHomeLayoutVisible(packageUser);
        // both the 私信 tab (chats with the child's teachers) and the address book tab are shown
        EventBus.getDefault().register(this);
        ParentUtils.initUserState(this);
        // The service starts 3000 ms after initData rather than right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                serviceIntent = new Intent(ParentIndexActivity.this, WebSocketService.class);
                AppManager.setCurrentIntent(serviceIntent);
                startService(serviceIntent);
            }
        }, 3000);
        loadSchoolInfo();
        loadCourses();
        ParentUtils.initAppState((Context) this);
        fragments.add(ParentHomePageFragment.newInstance());
        fragments.add(KeChengBiaoFragment.newInstance());
        fragments.add(new HomeSchoolLetterFragment());
        fragments.add(AddressFragment.newInstance());
        fragments.add(new MineFragment());
        // The fragment order fixes the tab indices: 0 home, 1 timetable, 2 letters, 3 address, 4
        // mine.
        switcher = new FragmentTabController(getSupportFragmentManager(), new TabFragmentProvider(fragments), ParentResources.Id.container);
        // as on the student index: the home tab when package_user is "1", else the timetable
        switcher.setCurrentIndex("1".equals(packageUser) ? 0 : 1);
        selectTab(switcher.getCurrentIndex());
    }

    private void loadSchoolInfo() {
        HttpRequests.createSchoolTokenRequest(this, "school_public/school_info")
                .addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<SchoolInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<SchoolInfoModel> model) {
                // A "全部" entry with id 0 is put first, so the saved category list starts with it
                // whether the request succeeds or the default is saved.
                model.getData().getActivity_category().add(0, new SchoolInfoModel.ActivityCategoryEntity(0, 1, "全部", true));
                SessionManager.getInstance().saveSchoolInfo(ParentIndexActivity.this, model.getData());
            }

            @Override
            public void onFail(ws_ret ret) {
                saveDefaultSchoolInfo();
            }

            @Override
            public void onNoData(ws_ret ret) {
                saveDefaultSchoolInfo();
            }
        });
    }

    private void loadCourses() {
        HttpRequests.createSchoolTokenRequest(this, "school_public/class_course")
                .addParams("class_id", String.valueOf(ParentUtils.getUserInfo(this).getDetails().getClass_id()))
                .addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<CourseModel>>() {
            @Override
            public void onSuccess(BaseModel<CourseModel> model) {
                // As with school info, "全科" with id 0 is always the first saved course.
                model.getData().getList().add(0, new CourseModel.ListEntity(0, "全科", true));
                SessionManager.getInstance().saveCourseInfo(ParentIndexActivity.this, model.getData());
            }

            @Override
            public void onFail(ws_ret ret) {
                saveDefaultCourses();
            }

            @Override
            public void onNoData(ws_ret ret) {
                saveDefaultCourses();
            }
        });
    }

    private void saveDefaultCourses() {
        List<CourseModel.ListEntity> list = new ArrayList<>();
        list.add(new CourseModel.ListEntity(0, "全科", true));
        CourseModel courseModel = new CourseModel();
        courseModel.setList(list);
        SessionManager.getInstance().saveCourseInfo(this, courseModel);
    }

    private void saveDefaultSchoolInfo() {
        List<SchoolInfoModel.ActivityCategoryEntity> list = new ArrayList<>();
        list.add(new SchoolInfoModel.ActivityCategoryEntity(0, 1, "全部", true));
        SchoolInfoModel schoolInfoModel = new SchoolInfoModel();
        schoolInfoModel.setActivity_category(list);
        SessionManager.getInstance().saveSchoolInfo(this, schoolInfoModel);
    }

    private void selectTab(int index) {
        // Both are updated together so the highlighted bottom item matches the shown fragment.
        switcher.showFragment(index);
        navigatorView.setSelectedItem(index);
    }

    @Override
    public void onItemClick(int position, View view) {
        // The bottom-bar position is used directly as the fragment index.
        selectTab(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitLoginCode(Object token) {
        if (token instanceof EventMessage2) {
            if (((EventMessage2) token).getCode() == 403) {
                if (loginFailCount > 0) openActivity(LoginOutActivity.class);
            }
            // Example: if the first EventMessage2 is a 403, the count is still 0, so there is no
            // logout and the count becomes 1. The next 403 then opens LoginOutActivity.
            loginFailCount++;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at t and t+1500 ms exit the app; presses at t and t+2500 ms show
            // the toast again and reset the timer.
            if ((System.currentTimeMillis() - lastBackTime) > 2000) {
                showToast(getResources().getString(ParentResources.StringRes.index_exit_app));
                lastBackTime = System.currentTimeMillis();
            } else {
                // exitApp is in finally, so the app still exits if stopping the service or closing
                // the socket throws.
                try {
                    stopService(serviceIntent);
                    WebSocketService.closeSocket(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AppManager.getInstance().exitApp((Context) this);
                }
            }
        }
        // Returns false for every key, and super.onKeyDown is never called.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Checked for null because the delayed start may not have run yet.
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        // Unregistered before super.onDestroy, pairing with the register call in initData.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
