/*
 * Lists recent conversations. For each recent contact from ChatUtils, the last message is fetched
 * by role (1 teacher, 2 parent, 3 class parent). Entries with an empty name are dropped, and the
 * rest go into a swipeable RecyclerView. reloadRecent rebuilds the list on resume, on each
 * websocket broadcast whose JSON "cmd" is "fromMsg", and on EventBus codes 700001, 700002 and
 * 700003. recentModels and displayMessages are kept in the same order, so the adapter's delete and
 * click positions index both lists. After changing unread state, the fragment posts EventBus code
 * 202 with an "is_show" flag.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.commonmodule.widget.TouchableRecyclerView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.SocketContactActivity;
import com.elretra.manager.teachermodule.adapter.ImRecentAdapter;
import com.elretra.manager.teachermodule.response.ImRecentModel;
import com.elretra.manager.teachermodule.response.SocketMsgModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.utils.ChatUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ImRecentFragment extends BaseFragment {

    MultiStateView stateView;
    TouchableRecyclerView recyclerView;

    /**
     * messages holds the rows built by reloadRecent. displayMessages is the list object the
     * adapter holds, refilled from messages so that reference never changes.
     */
    private ArrayList<SocketMsgModel> messages = new ArrayList<>();
    private ArrayList<SocketMsgModel> displayMessages = new ArrayList<>();
    /**
     * Replaced on every reload and pruned so that index i matches messages and displayMessages.
     */
    private List<ImRecentModel> recentModels = new ArrayList<>();
    private String userId;

    private ImRecentAdapter adapter;

    public static ImRecentFragment newInstance() {
        ImRecentFragment fragment = new ImRecentFragment();
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_im_recent;
    }

    @Override
    public void bindView(View v) {
        recyclerView = (TouchableRecyclerView) $(v, ResourceIds.IdRes2.im_recent_recyclerview);
        stateView = (MultiStateView) $(v, ResourceIds.IdRes2.recent_im_stateview);
    }

    @Override
    public void afterView() {
        // The logged-in user's id, used as the own-side id in every message lookup.
        userId = String.valueOf(TeacherUtils.getLoginUser(getActivity()).getUser_id());
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        EventBus.getDefault().register(this);
        //注册广播
        IntentFilter myIntentFilter = new IntentFilter();
        // This action string must match the one checked in socketReceiver.
        myIntentFilter.addAction("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION");
        //注册广播
        getActivity().registerReceiver(socketReceiver, myIntentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logMessage("recent fragment onresume");

        // Reloading on every resume picks up read and unread changes made while the chat screen
        // was open. The badge event then carries true when any unread message remains.
        reloadRecent();

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show", !ChatUtils.hasNoUnread(getActivity()));
        EventBus.getDefault().post(new EventMessage(202, bundle));
    }

    private void reloadRecent() {
        recentModels = ChatUtils.getRecentContacts(getActivity());
        messages.clear();
        SocketMsgModel model = new SocketMsgModel();
        for (int i = 0, size = recentModels.size(); i < size; i++) {
            if (recentModels.get(i).getRole() == 1) {
                model = ChatUtils.getTeacherMessage(getActivity(), userId, recentModels.get(i).getId());
            } else if (recentModels.get(i).getRole() == 2) {
                model = ChatUtils.getParentMessage(getActivity(), userId, recentModels.get(i).getId());
            } else if (recentModels.get(i).getRole() == 3) {
                model = ChatUtils.getClassParentMessage(getActivity(), userId, recentModels.get(i).getId());
            }
            // The unread count is stored on the recent contact and copied onto the row model.
            model.setUnreadCount(recentModels.get(i).getUnReadCount());
            // A row with an empty name is removed from recentModels in place. Decrementing size
            // and i makes the loop look next at the element that shifted into slot i. Example:
            // with size 3 and a removal at i=1, size becomes 2 and i ends back at 1, which now
            // holds the former third entry. Afterwards recentModels and messages have equal
            // length.
            if (TextUtils.isEmpty(model.getName())) {
                recentModels.remove(i);
                size--;
                i--;
                continue;
            }
            messages.add(model);
        }
        refreshAdapter();
    }

    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(ResourceIds.IdRes2.empty_icon_text)).setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(ResourceIds.IdRes2.empty_text)).setText("暂无最近会话");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

    private void refreshAdapter() {
        // With no rows, only the empty state is set; displayMessages and the adapter are left as
        // they are.
        if (messages == null || messages.size() == 0) {
            setEmptyState(true);
            return;
        }
        // Copying into the existing list, rather than replacing it, lets notifyDataSetChanged on
        // an existing adapter show the new rows.
        displayMessages.clear();
        displayMessages.addAll(messages);
        setEmptyState(false);
        // The adapter, layout manager and both listeners are created once, on the first reload
        // that has rows. Later reloads only notify.
        if (adapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ImRecentAdapter(getActivity(), displayMessages);
            adapter.setOnDeleteClickListener(new ImRecentAdapter.OnDeleteClickListener() {
                @Override
                public void onDelete(int position) {

                    // The deletion is stored first. The same position is then removed from both
                    // displayMessages and recentModels to keep them aligned, and open swipe rows
                    // are closed before the refresh.
                    ChatUtils.deleteRecentContact(getActivity(), recentModels.get(position).getId());

                    displayMessages.remove(position);
                    recentModels.remove(position);
                    adapter.closeOpenedSwipeItems();
                    adapter.notifyDataSetChanged();
                    if (displayMessages == null || displayMessages.size() == 0) {
                        setEmptyState(true);
                    }


                    Bundle bundle = new Bundle();
                    // Unread state is checked again after the delete because the removed
                    // conversation may have held the only unread messages.
                    if (ChatUtils.hasNoUnread(getActivity())) {
                        bundle.putBoolean("is_show", false);
                        EventBus.getDefault().post(new EventMessage(202, bundle));
                    } else {
                        bundle.putBoolean("is_show", true);
                        EventBus.getDefault().post(new EventMessage(202, bundle));
                    }
                }
            });
            adapter.setOnItemClickListener(new ImRecentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // Opening a conversation updates it with "0" and the current time before the
                    // badge flag is worked out, so the flag reflects this update.
                    ChatUtils.updateRecentContact(getActivity(), recentModels.get(position).getId(), "0", String.valueOf(System.currentTimeMillis()));

                    Bundle bundle = new Bundle();
                    if (ChatUtils.hasNoUnread(getActivity())) {
                        bundle.putBoolean("is_show", false);
                        EventBus.getDefault().post(new EventMessage(202, bundle));
                    } else {
                        bundle.putBoolean("is_show", true);
                        EventBus.getDefault().post(new EventMessage(202, bundle));
                    }

                    Intent intent = new Intent(getActivity(), SocketContactActivity.class);
                    intent.putExtra("otherId", recentModels.get(position).getId());
                    // The stored role is passed as "type", the same 1–3 value that chose the
                    // message lookup.
                    intent.putExtra("type", recentModels.get(position).getRole());
                    intent.putExtra("name", displayMessages.get(position).getName());
                    intent.putExtra("sex", displayMessages.get(position).getSex());
                    intent.putExtra("avatar",displayMessages.get(position).getAvatar());
                    startActivity(intent);

                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            Logger.logMessage("im recent adapter notifyDataSetChanged");
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Acts only on the websocket action and only when the extras carry a non-empty "message"
     * string.
     */
    private BroadcastReceiver socketReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.k12cloud.k12cloud2b.WEBSOCKET_ACTION".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    String message = bundle.getString("message");
                    if (message != null && !"".equals(message)) {
                        dispatchMessage(message);
                    }
                }
            }
        }
    };

    /**
     * Passes straight to handleMessage.
     */
    protected void dispatchMessage(String msg) {
        handleMessage(msg);
    }

    /*
     * 处理socket消息
     */
    public void handleMessage(String msg) {
        Logger.logMessage("RecentContactFragment msg = " + msg);
        JSONObject jsonObject = null;
        try {
            // Any parse failure is caught and printed, so a malformed message leaves the list
            // unchanged. Only cmd "fromMsg" triggers a reload.
            jsonObject = new JSONObject(msg);
            String cmd = jsonObject.optString("cmd");
            if ("fromMsg".equals(cmd)) {
                reloadRecent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three codes lead to the same full reload. Being sticky, the last posted message is
     * delivered when afterView registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage msg) {
        if (msg.getCode() == 700001) {
            Logger.logMessage("receiveEventBus");
            reloadRecent();
        } else if (msg.getCode() == 700003) {
            reloadRecent();
        } else if (msg.getCode() == 700002) {
            reloadRecent();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in afterView.
        super.onDestroy();
        getActivity().unregisterReceiver(socketReceiver);
        EventBus.getDefault().unregister(this);
    }

}
