/*
 * Teacher home screen with seven fragments, one per title, which a FragmentTabController swaps
 * into one container as tabs are selected. initData builds fragments and tabs in the order of
 * titles, so a tab position, a fragment index and a title index always agree. It also registers on
 * the EventBus and starts WebSocketService and GetContactService. onEvent marks the chat tab for
 * event 202 and opens LoginOutActivity on a 403. Two back presses within two seconds stop the
 * socket service and exit, and onDestroy unregisters from the bus.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.AppManager;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.TabProvider;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.widget.FragmentTabController;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.loginmodule.LoginOutActivity;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.fragment.HomePageFragment;
import com.elretra.manager.teachermodule.fragment.ImIndexFragment;
import com.elretra.manager.teachermodule.fragment.KeChengBiaoIndexFragment;
import com.elretra.manager.teachermodule.fragment.LetterFragment;
import com.elretra.manager.teachermodule.fragment.MessageCenterFragment;
import com.elretra.manager.teachermodule.fragment.MineFragment;
import com.elretra.manager.teachermodule.fragment.StudentFilesFragment;
import com.elretra.manager.teachermodule.service.GetContactService;
import com.elretra.manager.teachermodule.service.WebSocketService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The teacher's home: one tab per main fragment, switched in one container. Starts the chat
 * socket and the contact download, shows the unread-chat badge (event 202) and opens the logout
 * screen when the socket reports 403 or a request is refused with 403 a second time.
 */
@Route(path = "/teacher/TeachIndexActivity")
public class TeachIndexActivity extends BaseActivity {
    /**
     * Index of "聊天" in both titles and fragments; it must move if the tab order changes.
     */
    private static final int IM_TAB = 2;
    /**
     * The order here must match the order of the fragments added in initData.
     */
    private final String[] titles = {"首页", "消息中心", "聊天", "课表", "通讯录", "学生档案", "我的"};
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentTabController switcher;
    private TabLayout tabLayout;
    private Intent serviceIntent;
    /**
     * Time in milliseconds of the last back press that only showed the hint. It starts at 0, so
     * the first press always shows the hint.
     */
    private long lastBackTime;
    /**
     * Counts every EventMessage2 received, whatever its code; it is never reset.
     */
    private int loginFailCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_teach_index;
    }

    @Override
    public void initView() {
        tabLayout = findView(R.id.teach_index_tabs);
        // Scrollable mode lets the seven tabs scroll sideways instead of being squeezed into the
        // screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void initData() {
        // Because onEvent takes Object, it receives every event posted on the default bus and
        // filters by type itself.
        EventBus.getDefault().register(this);
        fragments.add(HomePageFragment.newInstance());
        fragments.add(MessageCenterFragment.newInstance());
        fragments.add(ImIndexFragment.newInstance());
        fragments.add(KeChengBiaoIndexFragment.newInstance());
        fragments.add(new LetterFragment());
        fragments.add(StudentFilesFragment.newInstance());
        fragments.add(new MineFragment());
        // The provider reads fragments and titles on demand, so both must keep the same length.
        switcher = new FragmentTabController(getSupportFragmentManager(), new TabProvider() {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public String getTitle(int position) {
                return titles[position];
            }
        }, R.id.teach_index_container);
        // The tabs are added before the selection listener is attached, so selecting the first tab
        // on adding fires no callback. That is why showFragment(0) is called explicitly below.
        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switcher.showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        switcher.showFragment(0);
        serviceIntent = new Intent(this, WebSocketService.class);
        // The intent is kept so that onKeyDown stops the same service that was started here.
        AppManager.setCurrentIntent(serviceIntent);
        startService(serviceIntent);
        // The contact service's intent is not kept, and this class never stops that service.
        startService(new Intent(this, GetContactService.class));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof EventMessage && ((EventMessage) event).getCode() == 202) {
            // A missing bundle counts as false, which removes the badge.
            boolean show = ((EventMessage) event).getBundle() != null && ((EventMessage) event).getBundle().getBoolean("is_show");
            TabLayout.Tab tab = tabLayout.getTabAt(IM_TAB);
            if (tab != null) {
                // The badge is " ●" appended to the plain title, for example "聊天 ●"; hiding it
                // restores "聊天".
                tab.setText(show ? titles[IM_TAB] + " ●" : titles[IM_TAB]);
            }
        } else if (event instanceof Integer && (Integer) event == 403) {
            openActivity(LoginOutActivity.class);
        } else if (event instanceof EventMessage2) {
            // as on the parent and student index: an HTTP 403 after an earlier one logs out
            if (((EventMessage2) event).getCode() == 403 && loginFailCount > 0) {
                openActivity(LoginOutActivity.class);
            }
            // Trace: the first EventMessage2 never logs out, because the count is 0, and it raises
            // the count to 1; any later 403 then logs out. Non-403 codes also raise the count, so
            // a 500 followed by a 403 logs out too.
            loginFailCount++;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a 2000 ms window, a press at t=0 shows the hint and a press at t=1500 exits. A
            // press at t=2500 instead shows the hint again and restarts the window.
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                showToast("再按一次退出程序");
                lastBackTime = System.currentTimeMillis();
            } else {
                stopService(serviceIntent);
                AppManager.getInstance().exitApp(this);
            }
            // The back key is consumed in both branches, so the default back handling never runs
            // for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
