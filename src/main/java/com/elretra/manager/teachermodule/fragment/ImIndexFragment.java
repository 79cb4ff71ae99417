/*
 * Messaging home screen with three pages (recent chats, parents, teachers) shown in a
 * NoScrollViewPager under a tab indicator, plus a top-right button that opens a popup to start a
 * group send to parents or to teachers. afterView registers a broadcast receiver for a websocket
 * action on the host activity and onDestroy unregisters it; a received broadcast's "message" extra
 * is handed to onMessage, which has an empty body here. The popup is built on first use and reused
 * afterwards.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.ParentSelectActivity;
import com.elretra.manager.teachermodule.activity.TeacherSelectActivity;
import com.elretra.manager.teachermodule.indicator.PageFragmentAdapter;
import com.elretra.manager.teachermodule.indicator.PageModel;
import com.elretra.manager.teachermodule.indicator.TabPageIndicator;
import com.elretra.manager.teachermodule.utils.ChatUtils;
import com.elretra.manager.teachermodule.utils.NoScrollViewPager;

import java.util.ArrayList;

public class ImIndexFragment extends BaseFragment implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView rightButton;
    TabPageIndicator indicator;
    NoScrollViewPager viewPager;
    /**
     * Page titles by position; their order must match the fragments list, since getPageModel
     * indexes this array with the same position.
     */
    private String[] titles = {"最近", "家长", "老师"};
    /**
     * Holds the three child pages in tab order; the pager adapter reads from this list, so its
     * size is the page count.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private PageFragmentAdapter pagerAdapter;
    /**
     * Created on the first tap of the right button and reused on later taps.
     */
    private PopupWindow popupWindow;

    public static ImIndexFragment newInstance() {
        ImIndexFragment fragment = new ImIndexFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Only the right top-bar button is registered with this listener, in bindView.
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            showPopup(rightButton);
        }
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_index_communcation;
    }

    @Override
    public void bindView(View contentView) {
        backButton = (IconTextView) $(contentView, ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) $(contentView, ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) $(contentView, ResourceIds.IdRes2.normal_topbar_right2);
        indicator = (TabPageIndicator) $(contentView, ResourceIds.IdRes2.indicator);
        viewPager = (NoScrollViewPager) $(contentView, ResourceIds.IdRes2.viewpager);
        // The back button is hidden and the right button shows the group-send label and opens the
        // popup.
        backButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(ResourceIds.StringRes.group_send_text);
    }

    @Override
    public void afterView() {
        titleView.setText(getString(ResourceIds.StringRes.index_im));
        rightButton.setText(ResourceIds.StringRes.group_send_text);
        IntentFilter filter = new IntentFilter("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION");
        // Registered on the host activity, so it must be paired with the unregister call in
        // onDestroy.
        getActivity().registerReceiver(socketReceiver, filter);//注册广播

        indicator.setVisibility(View.GONE);

        fragments.add(ImRecentFragment.newInstance());
        fragments.add(ImParentFragment.newInstance());
        fragments.add(ImTeacherFragment.newInstance());

        // Pages come from the fragments list and titles from the titles array, each by position;
        // the child fragment manager is used because the pages are nested in this fragment.
        pagerAdapter = new PageFragmentAdapter(getChildFragmentManager()) {

            @Override
            public PageModel getPageModel(int position) {
                return new PageModel(titles[position], 0);
            }

            @Override
            public Fragment getFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getPageCount() {
                return fragments.size();
            }
        };

        // An offscreen limit equal to the page count (3) keeps every page alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound after the adapter is set and starts on the first page, the recent
        // list.
        indicator.setViewPager(viewPager, 0);
        indicator.setVisibility(View.VISIBLE);

        titleView.setText(getString(ResourceIds.StringRes.index_im));


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in afterView.
        getActivity().unregisterReceiver(socketReceiver);//取消注册
    }

    private void showPopup(View view) {

        if (popupWindow == null) {
            View popView = LayoutInflater.from(getActivity()).inflate(ResourceIds.LayoutRes2.pop_normal, null);

            LinearLayout pop_layout_one = (LinearLayout) popView.findViewById(ResourceIds.IdRes2.pop_one);
            LinearLayout pop_layout_two = (LinearLayout) popView.findViewById(ResourceIds.IdRes2.pop_two);

            IconTextView it_one = (IconTextView) popView.findViewById(ResourceIds.IdRes2.pop_one_icon);
            IconTextView it_two = (IconTextView) popView.findViewById(ResourceIds.IdRes2.pop_two_icon);

            it_one.setVisibility(View.GONE);
            it_two.setVisibility(View.GONE);

            TextView tv_one = (TextView) popView.findViewById(ResourceIds.IdRes2.pop_one_lab);
            TextView tv_two = (TextView) popView.findViewById(ResourceIds.IdRes2.pop_two_label);

            tv_one.setText(ResourceIds.StringRes.parent_group_send);
            tv_two.setText(ResourceIds.StringRes.teacher_group_send);

            // Sized to its content; it starts non-focusable and is made focusable in the next
            // step.
            popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);

            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            // 设置允许在外点击消失
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


            pop_layout_one.setClickable(true);
            pop_layout_two.setClickable(true);

            pop_layout_one.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    Bundle bundle = new Bundle();
                    // The parent group list is taken from ImParentFragment's static getter and
                    // wrapped in a Bundle under "grouplist"; selectNumber 0 starts the selection
                    // with nothing chosen.
                    bundle.putSerializable("grouplist", ImParentFragment.getGroupModels());

                    Intent intent = new Intent(getActivity(), ParentSelectActivity.class);
                    intent.putExtra("grouplist", bundle);
                    intent.putExtra("from", "ParentIsSelectedActivity");
                    intent.putExtra("selectNumber", 0);
                    startActivity(intent);

                }
            });

            pop_layout_two.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();

                    Bundle bundle = new Bundle();
                    // The teacher list from ChatUtils is cast to ArrayList so it can be stored as
                    // a Serializable; checkNum starts at 0.
                    bundle.putSerializable("teacherList", (ArrayList) ChatUtils.getTeachers(getActivity()));
                    bundle.putInt("checkNum", 0);

                    Intent intent = new Intent(getActivity(), TeacherSelectActivity.class);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
        }

        // Shown as a drop-down anchored under the given view, each time the button is tapped.
        popupWindow.showAsDropDown(view);
    }

    /**
     * Receives each websocket message text from socketReceiver; the body is empty here.
     */
    protected void onMessage(String message) {//消息广播接收
    }

    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {//run on ui thred 注册广播接收器接收广播

            // Only broadcasts with the websocket action are handled, and only when they carry
            // extras.
            if ("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    String message = bundle.getString("message");
                    if (message != null || !"".equals(message)) {
                        onMessage(message);
                    }

                }
            }
        }
    };

}
