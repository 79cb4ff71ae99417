/*
 * Shows the teacher's classes as an expandable list, each group holding the parent contacts that
 * ChatUtils returns for that class. The list is built only when a sticky EventBus message with
 * code 700002 arrives, and that can happen at once when afterView registers. The groups live in a
 * static list that every instance shares and that getGroupModels hands out. Tapping a parent
 * records them as a recent contact, posts code 202 with an "is_show" unread flag, and opens
 * SocketContactActivity. Expand and collapse callbacks copy the list's open state into each group
 * model.
 */
package com.elretra.manager.teachermodule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.SocketContactActivity;
import com.elretra.manager.teachermodule.adapter.ParentAdapter;
import com.elretra.manager.teachermodule.response.ClassModel;
import com.elretra.manager.teachermodule.response.ImParentModel;
import com.elretra.manager.teachermodule.utils.ChatUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * loadData registers this fragment as all four listeners each time it rebuilds the adapter.
 */
public class ImParentFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    ExpandableListView expandableListView;
    MultiStateView stateView;

    private ParentAdapter adapter;
    /**
     * Static, so every instance and every caller of getGroupModels sees the same list object.
     * loadData clears and refills it in place, and click positions index it directly.
     */
    private static ArrayList<ImParentModel> groupModels = new ArrayList<>();

    public static ImParentFragment newInstance() {
        ImParentFragment fragment = new ImParentFragment();
        return fragment;
    }

    @Override
    public int viewById() {
        return ResourceIds.LayoutRes2.fragment_im_parent;
    }

    @Override
    public void bindView(View v) {
        expandableListView = (ExpandableListView) $(v, ResourceIds.IdRes2.expandable_listview);
        stateView = (MultiStateView) $(v, ResourceIds.IdRes2.im_parent_stateview);
    }

    @Override
    public void afterView() {
        // Registration comes after the views are bound because a sticky event may be delivered
        // during register, which runs loadData and touches expandableListView and stateView.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves expanding and collapsing to the ExpandableListView.
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // groupPosition and childPosition index the static groupModels. This works because the
        // adapter was built on that same list.
        String otherId = groupModels.get(groupPosition).getParentModels().get(childPosition).getId();
        // A parent with no contact accounts consumes the click (returns true): a snackbar is
        // shown, no recent contact is recorded and no chat opens.
        if (ChatUtils.getContactAccounts(getActivity(), otherId, 0).size() == 0) {
            SnackbarUtils.showLongSnackbar(expandableListView,"此学生未绑定家长，暂时不能聊天");
            return true;
        }
        // A contact already in the recent list is updated with "0" and the current time. Otherwise
        // it is added with role 2 when isContactRole matches "2", and with role 3 in all other
        // cases.
        if (ChatUtils.isRecentContact(getActivity(), otherId)) {
            ChatUtils.updateRecentContact(getActivity(), otherId, "0", String.valueOf(System.currentTimeMillis()));
        } else {
            if (ChatUtils.isContactRole(getActivity(), otherId, String.valueOf(2))) {
                ChatUtils.addRecentContact(getActivity(), otherId, 2, 0, String.valueOf(System.currentTimeMillis()));
            } else {
                ChatUtils.addRecentContact(getActivity(), otherId, 3, 0, String.valueOf(System.currentTimeMillis()));
            }
        }
        Bundle bundle = new Bundle();
        // The flag posted with code 202 is true exactly when ChatUtils reports unread messages.
        if (ChatUtils.hasNoUnread(getActivity())) {
            bundle.putBoolean("is_show", false);
            EventBus.getDefault().post(new EventMessage(202, bundle));
        } else {
            bundle.putBoolean("is_show", true);
            EventBus.getDefault().post(new EventMessage(202, bundle));
        }
        // Class type "2" opens the chat as role 3, every other type as role 2
        int type = 3;
        // The "type" extra comes from the group's class type alone, so it can differ from the role
        // chosen for the recent contact above.
        if (!groupModels.get(groupPosition).getClassType().equals("2")) {
            type = 2;
        }
        Intent intent = new Intent(getActivity(), SocketContactActivity.class);
        intent.putExtra("otherId", otherId);
        intent.putExtra("type", type);
        // The name, sex and avatar extras all come from the tapped child model.
        intent.putExtra("name", groupModels.get(groupPosition).getParentModels().get(childPosition).getName());
        intent.putExtra("sex",groupModels.get(groupPosition).getParentModels().get(childPosition).getSex() );
        intent.putExtra("avatar",groupModels.get(groupPosition).getParentModels().get(childPosition).getAvartar() );
        startActivity(intent);
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
        // Keeps the group model's isExpand in step with the list's actual state.
        groupModels.get(groupPosition).setIsExpand(false);
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        groupModels.get(groupPosition).setIsExpand(true);
    }

    /**
     * Builds the groups in a fixed order. If there are any admin classes, a synthetic ClassModel
     * "aa" of type "3" goes first, followed by those classes. Then comes a synthetic "bb" of type
     * "3" with the level classes, if there are any. Example: 2 admin classes and 1 level class
     * give 5 groups: aa, A1, A2, bb, L1. The synthetic headers are full groups whose parents are
     * also fetched.
     */
    private void loadData() {
        List<ClassModel> classModels = ChatUtils.getAdminClasses(getActivity());
        if (classModels.size() > 0) {
            classModels.add(0, new ClassModel("aa", "行政班", "3"));
        }
        List<ClassModel> levelModels = ChatUtils.getLevelClasses(getActivity());
        if (levelModels.size() > 0) {
            levelModels.add(0, new ClassModel("bb", "分层走班", "3"));
            // Level classes are appended only when there is at least one, so "bb" never appears
            // without them.
            classModels.addAll(levelModels);
        }

        // With no classes at all, the empty state is shown and the method returns before
        // groupModels or the adapter are touched.
        if (classModels == null || classModels.size() == 0) {
            setEmptyState(true);
            return;
        }
        setEmptyState(false);
        // Clearing is needed because the list is static and would otherwise keep the groups from
        // an earlier load.
        groupModels.clear();
        for (int i = 0; i < classModels.size(); i++) {
            ImParentModel contactModelGroup = new ImParentModel();
            contactModelGroup.setIsChecked(false);
            contactModelGroup.setIsExpand(false);
            contactModelGroup.setClassId(classModels.get(i).getClassId());
            contactModelGroup.setClassName(classModels.get(i).getClassName());
            contactModelGroup.setClassType(classModels.get(i).getClassType());
            List<ImParentModel.ParentModel> models = ChatUtils.getParents(getActivity(), classModels.get(i).getClassId(), classModels.get(i).getClassType());
            // The cast requires ChatUtils.getParents to return an ArrayList.
            contactModelGroup.setParentModels((ArrayList<ImParentModel.ParentModel>) models);
            // Each parent gets a flag set from whether it has any contact account, and the group
            // stores how many are set. Example: 5 parents of which 3 have accounts give a count of
            // 3.
            int count = 0;
            for (int j = 0; j < models.size(); j++) {
                if (ChatUtils.getContactAccounts(getActivity(), models.get(j).getId(), 0).size() == 0) {
                    models.get(j).setJihuo(false);
                } else {
                    models.get(j).setJihuo(true);
                    count++;
                }
            }
            contactModelGroup.setJihuoCount(count);
            groupModels.add(contactModelGroup);
        }
        // A new adapter is created on every load, and the listeners are attached again to the
        // list.
        adapter = new ParentAdapter(getActivity(), groupModels);
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnGroupExpandListener(this);
        expandableListView.setOnGroupCollapseListener(this);
        // When only one group exists, it is opened straight away.
        if (groupModels.size() == 1) {
            expandableListView.expandGroup(0);
        }
    }

    /**
     * Returns the live static list itself, so changes made by a caller show up in the adapter's
     * data.
     */
    public static ArrayList<ImParentModel> getGroupModels() {
        return groupModels;
    }

    /**
     * Runs on the main thread; as a sticky subscriber it also receives the last posted message
     * when it registers. Only code 700002 rebuilds the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage msg) {
        Logger.logMessage("parent event bus code = " + msg.getCode());
        if (msg.getCode() == 700002) {
            loadData();
        }
    }

    /**
     * For the empty case, hides the icon in the empty view and sets its text. Otherwise switches
     * to the content view.
     */
    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(ResourceIds.IdRes2.empty_icon_text)).setVisibility(View.GONE);
            ((TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(ResourceIds.IdRes2.empty_text)).setText("暂无家长列表");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }


}
