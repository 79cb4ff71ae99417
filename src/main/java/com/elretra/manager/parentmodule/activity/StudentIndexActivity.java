/*
 * Hosts the student's main screen: a bottom navigator switching among three fragments, plus
 * background work started on creation. initData loads school info and the class's courses and
 * saves either the server data or a one-entry default. It also starts a socket service after a
 * delay and a once-per-second countdown that starts an eye-care service each time it reaches zero.
 * The countdown is static, written to shared preferences every two seconds and read back on the
 * next start. Login events arm or cancel an idle timer that resets the countdown, and a repeated
 * 403 message sends the user to the logout screen.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.AppManager;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.bundle.LoginEvent;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.CourseModel;
import com.elretra.manager.commonmodule.response.SchoolInfoModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.widget.FragmentTabController;
import com.elretra.manager.loginmodule.LoginOutActivity;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.adapter.TabFragmentProvider;
import com.elretra.manager.parentmodule.fragment.KeChengBiaoFragment;
import com.elretra.manager.parentmodule.fragment.MineFragment;
import com.elretra.manager.parentmodule.fragment.StudentHomePageFragment;
import com.elretra.manager.parentmodule.service.EyeCareService;
import com.elretra.manager.parentmodule.service.WebSocketService;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.StuBottomNavigatorView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/parent/StudentIndexActivity")
public class StudentIndexActivity extends BaseActivity implements StuBottomNavigatorView.OnItemClickListener {

    /**
     * Static so exitApp and onDestroy can stop the socket service. It stays null until the delayed
     * start first runs.
     */
    public static Intent serviceIntent;
    /**
     * Seconds left before the next eye-care start. At one tick per 1000 ms, 1800 ticks is thirty
     * minutes. Static, so all instances share it.
     */
    private static int countdown = 1800;

    private FragmentTabController switcher; // Fragment视图切换
    private FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();

    private StuBottomNavigatorView navigatorView;
    private int defaultTab = 0;
    /**
     * Incremented for every EventMessage2, whatever its code, so only a 403 that arrives after at
     * least one earlier message opens the logout screen.
     */
    private int loginFailCount = 0; //userLogin 计数

    /**
     * Time of the last back press that showed the exit hint. At 0 the difference always exceeds
     * 2000 ms, so the first press only shows the hint.
     */
    private long lastBackTime = 0;
    private String packageUser;

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.student_activity_app_index_layout;
    }

    @Override
    public void initView() {
        navigatorView = (StuBottomNavigatorView) findView(ParentResources.Id.bottomNavigatorView);
        navigatorView.setOnBottomNavigatorViewItemClickListener(this);
    }

    @Override
    public void initData() {
        // A package user of "1" starts on tab 0; any other value starts on tab 1. packageUser must
        // be non-null, because equals is called on it below.
        packageUser = SessionManager.getInstance().getPersonalInfo(this).getPackage_user();
        if (navigatorView != null) {
            navigatorView.setHomeLayoutVisible(packageUser);
        }
        // Paired with the unregister in onDestroy; exitLoginCode receives events only while
        // registered.
        EventBus.getDefault().register(this);
        ParentUtils.initUserState(this);
        CrashReport.setUserId(PrefsHelper.getString(this, "UserName", "default"));
        // The socket service starts three seconds later. Until then serviceIntent is null or still
        // holds an earlier instance's intent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                serviceIntent = new Intent(StudentIndexActivity.this, WebSocketService.class);
                AppManager.setCurrentIntent(serviceIntent);
                startService(serviceIntent);
            }
        }, 3000);
        // saveSchoolInfo dereferences switcher, which is assigned a few lines below, so these
        // callbacks must run after initData has assigned it.
        loadSchoolAndCourses();
        ParentUtils.initAppState((Context) this);
        initFragments();
        switcher = new FragmentTabController(fragmentManager, new TabFragmentProvider(fragments), ParentResources.Id.container);
        if (packageUser.equals("1")) {
            switcher.setCurrentIndex(defaultTab);
        } else {
            switcher.setCurrentIndex(1);
        }
        restoreCountdown();
    }

    /**
     * List order fixes the tab indexes: 0 is StudentHomePageFragment, 1 is KeChengBiaoFragment and
     * 2 is MineFragment, matching the indexes the navigator reports.
     */
    private void initFragments() {
        fragmentManager = getSupportFragmentManager();
        fragments.add(StudentHomePageFragment.newInstance());
        fragments.add(KeChengBiaoFragment.newInstance());
        fragments.add(new MineFragment());
    }

    private void loadSchoolAndCourses() {
        loadSchoolInfo();
        loadCourses();
    }

    private void loadSchoolInfo() {
        Logger.logMessage("school_url=   " + "school_public/school_info");
        HttpRequests.createSchoolTokenRequest(this, "school_public/school_info").
                addHeader("k12av", "1.1").build().execute(new BaseHttpCallback<BaseModel<SchoolInfoModel>>() {
            @Override
            public void onSuccess(BaseModel<SchoolInfoModel> data) {
                handleSchoolInfo(data);
            }

            @Override
            public void onFail(ws_ret ret) {
                saveDefaultSchoolInfo();
            }

            @Override
            public void onNoData(ws_ret ret) {
                saveDefaultSchoolInfo();
            }

            public void handleSchoolInfo(BaseModel<SchoolInfoModel> model) {
                Logger.logError(model.toString());
                // An entry with id 0 is put ahead of the server's categories, so the stored list
                // starts with the same entry the default path stores on its own.
                model.getData().getActivity_category().add(0, new SchoolInfoModel.ActivityCategoryEntity(0, 1, "全部", true));
                saveSchoolInfo(model.getData());
            }
        });
    }

    private void loadCourses() {
        HttpRequests.createSchoolTokenRequest(this, "school_public/class_course")
                .addParams("class_id", String.valueOf(ParentUtils.getUserInfo(this).getDetails().getClass_id()))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<CourseModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CourseModel> data) {
                        handleCourses(data);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        saveDefaultCourses();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        saveDefaultCourses();
                    }

                    public void handleCourses(BaseModel<CourseModel> model) {
                        Logger.logError(model.toString());
                        // Same rule for courses: an id 0 entry always heads the stored list, as in
                        // saveDefaultCourses.
                        model.getData().getList().add(0, new CourseModel.ListEntity(0, "全科", true));
                        saveCourses(model.getData());
                    }
                });
    }

    /**
     * Used when the course request fails or returns no data, so a course list holding the id 0
     * entry is stored either way.
     */
    private void saveDefaultCourses() {
        List<CourseModel.ListEntity> listEntities = new ArrayList<>();
        listEntities.add(0, new CourseModel.ListEntity(0, "全科", true));
        CourseModel courseModel = new CourseModel();
        courseModel.setList(listEntities);
        saveCourses(courseModel);
    }

    /**
     * Saving through saveSchoolInfo means a failed or empty school request still shows the start
     * tab.
     */
    private void saveDefaultSchoolInfo() {
        List<SchoolInfoModel.ActivityCategoryEntity> activityType = new ArrayList<>();
        activityType.add(0, new SchoolInfoModel.ActivityCategoryEntity(0, 1, "全部", true));
        SchoolInfoModel schoolInfoModel = new SchoolInfoModel();
        schoolInfoModel.setActivity_category(activityType);
        saveSchoolInfo(schoolInfoModel);
    }

    private void saveCourses(CourseModel courses) {
        SessionManager.getInstance().saveCourseInfo(this, courses);
    }

    private void saveSchoolInfo(SchoolInfoModel schoolInfoModel) {
        SessionManager.getInstance().saveSchoolInfo(this, schoolInfoModel);
        // The home tab reads the stored school info, so the start tab shows once it is stored.
        selectTab(switcher.getCurrentIndex());
    }

    /**
     * Shows the fragment and marks the same index in the navigator, keeping the two in step.
     */
    private void selectTab(int index) {
        switcher.showFragment(index);
        navigatorView.setSelectedIndex(index);
    }

    @Override
    public void onItemClick(int index, View v) {
        selectTab(index);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void exitLoginCode(Object event) {
        if (event instanceof LoginEvent) {
            if (SessionManager.getInstance().getUserType() == 0) {
                if (((LoginEvent) event).code == 0) {
                    // Stopping first leaves at most one idle callback pending.
                    stopIdleTimer();
                    startIdleTimer();
                } else {
                    stopIdleTimer();
                }
            }
        } else if (event instanceof EventMessage2) {
            // Example: if the first event is a 403, the count is 0, so nothing opens and the count
            // becomes 1; a second 403 then opens LoginOutActivity.
            if (((EventMessage2) event).getCode() == 403) {
                if (loginFailCount > 0) openActivity(LoginOutActivity.class);
            }
            loginFailCount++;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false, so keys are reported as not handled; only the back key runs the
        // exit logic.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
        }
        return false;
    }

    private void exitApp() {
        // Two back presses within 2000 ms exit. Presses at t=10000 and t=11500 exit. With presses
        // at t=10000 and t=12500, the second press only shows the hint again and resets the time.
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            showToast(getResources().getString(ParentResources.StringRes.index_exit_app));
            lastBackTime = System.currentTimeMillis();
        } else {
            try {
                stopService(serviceIntent);
                WebSocketService.closeSocket(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Placed in finally so the app still exits when stopping the service or closing
                // the socket throws.
                AppManager.getInstance().exitApp((Context) this);
            }
        }
    }

    private Intent eyeCareIntent;

    public void startEyeCareService() {
        eyeCareIntent = new Intent(StudentIndexActivity.this, EyeCareService.class);
        startService(eyeCareIntent);
    }

    /**
     * Idle timer: once started, it fires after 600000 ms (ten minutes) and reposts itself for
     * another ten minutes. Each time it fires it restarts the countdown at 1800 with a fresh
     * one-second tick.
     */
    private Handler idleHandler = new Handler();
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            idleHandler.postDelayed(idleRunnable, 600000);
            if (countdownHandler != null) {
                // Clearing the pending tick before posting a new one keeps a single countdown
                // chain running.
                countdownHandler.removeCallbacks(countdownRunnable);
                countdownHandler.removeCallbacksAndMessages(null);
                countdown = 1800;
                countdownHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    /**
     * A stored "0" is treated as no saved value and leaves the current count; an unparsable value
     * is ignored. Both the countdown chain and the persistence chain start here.
     */
    private void restoreCountdown() {
        SharedPreferences preferences = getSharedPreferences("Time", MODE_PRIVATE);
        String timeStr = preferences.getString("time", "0");
        if (!"0".equals(timeStr)) {
            try {
                countdown = Integer.parseInt(timeStr);
            } catch (Exception e) {
            }
        }
        countdownHandler.postDelayed(countdownRunnable, 1000);
        startPersistTimer();
    }

    private void startIdleTimer() {
        if (idleHandler != null) {
            idleHandler.postDelayed(idleRunnable, 600000);
        }
    }

    private void stopIdleTimer() {
        if (idleHandler != null) {
            idleHandler.removeCallbacks(idleRunnable);
            idleHandler.removeCallbacksAndMessages(null);
        }
    }

    private Handler persistHandler = new Handler();
    /**
     * Writes the countdown every 2000 ms under key "time" in the "Time" preferences, with the
     * first write 3000 ms after startPersistTimer. commit writes synchronously, and any exception
     * is dropped.
     */
    private Runnable persistRunnable = new Runnable() {
        @Override
        public void run() {
            if (persistHandler != null) {
                persistHandler.postDelayed(persistRunnable, 2000);
            }
            try {
                SharedPreferences preferences = getSharedPreferences("Time", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("time", "" + countdown);
                editor.commit();
            } catch (Exception e) {

            }
        }
    };

    private void startPersistTimer() {
        persistHandler.postDelayed(persistRunnable, 3000);
    }

    private Handler countdownHandler = new Handler();
    /**
     * Each tick takes one second off. At zero or below it starts EyeCareService and begins a new
     * 1800-second cycle, then posts the next tick.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown <= 0) {
                startEyeCareService();
                countdown = 1800;
            }
            if (countdownHandler != null) {
                countdownHandler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    /**
     * Stops the socket service and clears all three handler queues so no runnable fires after the
     * activity is gone. The eye-care service is stopped only if one was started.
     */
    @Override
    protected void onDestroy() {
        if (serviceIntent != null) {
            stopService(serviceIntent);
        }
        if (persistHandler != null) {
            persistHandler.removeCallbacks(persistRunnable);
            persistHandler.removeCallbacksAndMessages(null);
        }
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownRunnable);
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (idleHandler != null) {
            idleHandler.removeCallbacks(idleRunnable);
            idleHandler.removeCallbacksAndMessages(null);
        }
        stopIdleTimer();
        try {
            if (eyeCareIntent != null) {
                stopService(eyeCareIntent);
            }
        } catch (Exception e) {
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
