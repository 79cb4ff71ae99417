/*
 * Drives a teacher's home feed: a swipe-to-refresh list that puts pending marking tasks (taskList)
 * ahead of feed entries (dongTaiList), plus a navigation drawer that shows the signed-in profile
 * and group roles. onActivityCreated restores both lists from the PrefsHelper cache and binds the
 * profile views and drawer. It then creates the load-more adapter and starts a type-1 load.
 * loadDongTai pages through the server with the lastId cursor, turns each entry's detail JSON into
 * a typed model chosen by function id, and caches the lists after non-paging loads. The adapter
 * maps a flat row position to a task when it is below getTaskCount(), and otherwise to
 * dongTaiList[position - taskCount], then picks binder, layout and click handling by function id.
 * EventBus messages trigger a full reload or an avatar refresh, so the registration made in
 * onCreate is balanced by the one removed in onDestroy.
 */
package com.elretra.manager.teachermodule.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseFragment;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.response.PersonalModel;
import com.elretra.manager.commonmodule.response.RelationModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.PrefsHelper;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.refresh.BaseLoadMoreAdapter;
import com.elretra.manager.loginmodule.LoginSwitchUsersFragment;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.AccountSafeActivity;
import com.elretra.manager.teachermodule.activity.HudongDetailActivity;
import com.elretra.manager.teachermodule.activity.JiaXiaoDetailsActivity;
import com.elretra.manager.teachermodule.activity.KaoShiDetailActivity;
import com.elretra.manager.teachermodule.activity.LianxiClassDetailActivity;
import com.elretra.manager.teachermodule.activity.PersonInfoActivity;
import com.elretra.manager.teachermodule.activity.SetSystemActivity;
import com.elretra.manager.teachermodule.activity.XiaoNeiDetailsActivity;
import com.elretra.manager.teachermodule.activity.YueJuanActivity;
import com.elretra.manager.teachermodule.response.DongTaiIndexModel;
import com.elretra.manager.teachermodule.response.GroupRoleModel;
import com.elretra.manager.teachermodule.response.HuodongIndexDetailModel;
import com.elretra.manager.teachermodule.response.IndexCeYanDetailModel;
import com.elretra.manager.teachermodule.response.IndexKaoShiDetailModel;
import com.elretra.manager.teachermodule.response.LianxiShouYeIndexModel;
import com.elretra.manager.teachermodule.response.StudentQingJiaModel;
import com.elretra.manager.teachermodule.response.XiaoNeiIndexDetailsModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.RoundBoundTextView;
import com.elretra.manager.teachermodule.widget.RoundFillTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the top-bar avatar and the drawer header rows. All of them are
 * routed through onClick by view id.
 */
public class MessageCenterFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "MessageCenterFragment";

    /**
     * Views from the fragment's root layout, assigned in bindView. Code that touches them must run
     * after bindView.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;

    DrawerLayout drawerLayout;

    SimpleDraweeView userIcon;
    TextView teacherGroup;
    TextView schoolName;
    TextView userName;
    NavigationView navView;
    /**
     * First bound to the root layout's view in bindView, then reassigned in setupDrawer to the nav
     * header's row with the same id. The header row is the one that receives the click listener.
     */
    RelativeLayout accountSafeLayout;
    TextView switchUserButton;


    /**
     * Views inside the navigation header, assigned in setupDrawer. drawerIcon is reused later by
     * refreshUserAvatar, so refreshUserAvatar depends on setupDrawer having run.
     */
    private RecyclerView teacherGroupRv;
    private RelativeLayout personInfoLayout;
    private RelativeLayout systemSettingLayout;
    private RelativeLayout drawerUserLayout;

    private SimpleDraweeView drawerIcon;
    private TextView drawerUsername;
    private TextView drawerSchoolName;
    /**
     * Feed entries shown after the task rows. Adapter position p maps to index p - getTaskCount().
     * The list is restored from the "dongtai_list_v5" cache key and is non-null once
     * onActivityCreated has run.
     */
    private List<DongTaiIndexModel.DongTaiListEntity> dongTaiList;
    /**
     * Marking tasks shown at the top of the feed and bound by bindYuejuanItem. They are cached
     * under "dongtai_task_v5" and replaced, not appended, on every successful load.
     */
    private List<DongTaiIndexModel.DongTaiListEntity> taskList;

    /**
     * Created once, when the cached lists are first shown; later loads only refresh it.
     */
    private BaseLoadMoreAdapter adapter;
    /**
     * Paging cursor sent as last_id. It is 0 for the first page, reset to 0 before every
     * pull-to-refresh or event reload, and overwritten with the server's last_id after each
     * successful load. onLoadMore treats -1 as the end of the feed.
     */
    private int lastId = 0;

    /**
     * Creates the fragment with no arguments; all state comes from SessionManager and the cache.
     */
    public static MessageCenterFragment newInstance() {

        MessageCenterFragment fragment = new MessageCenterFragment();
        return fragment;
    }


    /**
     * Layout for this screen. Every id looked up in bindView must exist in it, or the casts there
     * receive null views.
     */
    @Override
    public int viewById() {
        return ResourceIds.layout.fragment_message_center;
    }

    /**
     * Looks views up through getRootView() rather than the rootView parameter. The drawer header's
     * views are fetched separately in setupDrawer.
     */
    @Override
    public void bindView(View rootView) {
        swipeRefreshLayout = (SwipeRefreshLayout) $(getRootView(), ResourceIds.id.refresh_layout);
        recyclerView = (RecyclerView) $(getRootView(), ResourceIds.id.recyclerview);
        drawerLayout = (DrawerLayout) $(getRootView(), ResourceIds.id.drawer_layout);
        userIcon = (SimpleDraweeView) $(getRootView(), ResourceIds.id.user_icon);
        teacherGroup = (TextView) $(getRootView(), ResourceIds.id.teacher_group);
        schoolName = (TextView) $(getRootView(), ResourceIds.id.school_name);
        userName = (TextView) $(getRootView(), ResourceIds.id.user_name);
        navView = (NavigationView) $(getRootView(), ResourceIds.id.nav_view);
        accountSafeLayout = (RelativeLayout) $(getRootView(), ResourceIds.id.drawer_zhaq_layout);
        switchUserButton = (TextView) $(getRootView(), ResourceIds.id.btnSwitchUser);
    }

    @Override
    public void afterView() {
        // The switch-user dialog receives the session's stored relation list, passed with the mode
        // argument 1. The chosen position indexes into that same raw list.
        switchUserButton.setOnClickListener(v->{
            List relations = SessionManager.getInstance().getRelationList(getActivity());
            LoginSwitchUsersFragment fragment = LoginSwitchUsersFragment.newInstance(relations, 1);
            fragment.setOnUserSwitchListener(new LoginSwitchUsersFragment.OnUserSwitchListener() {
                @Override
                public void onUserSelected(int position) {
                    // Order matters here. The network flag and the new current relation are stored
                    // before the splash route starts, so the restarted flow reads the new
                    // identity. TeacherUtils.reset runs last.
                    SessionManager.getInstance().setNetworkReady(true);
                    //选中身份，设置当前身份
                    SessionManager.getInstance().saveCurrentRelation(getActivity(), (RelationModel.ListEntity) relations.get(position));
                    ARouter.getInstance().build("/splash/K12SplashActivity").navigation();
                    TeacherUtils.reset();
                }

                // Cancelling the dialog leaves the current identity and session unchanged.
                @Override
                public void onCancel() {

                }
            });
            _showDialogFragment(fragment);
        });
    }

    @Override
    public void onAttach(Context context) {
        // Only delegates to the base class; nothing here depends on the attached context.
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any view exists. Registration stays active until onDestroy, so
        // receiverEventBus runs whenever this fragment instance is alive, even while off-screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Fills the navigation header from the given profile and wires its rows to onClick. It then
     * builds the role list. It is called once from onActivityCreated, after bindUserInfo.
     */
    private void setupDrawer(PersonalModel personalModel) {
        // Header index 0 is the first header of the NavigationView. All drawer views below are
        // searched inside it, not inside the root layout.
        View headerView = navView.getHeaderView(0);
        drawerUserLayout = (RelativeLayout) headerView.findViewById(ResourceIds.id.drawer_user_layout);
        personInfoLayout = (RelativeLayout) headerView.findViewById(ResourceIds.id.drawer_grxx_layout);
        accountSafeLayout = (RelativeLayout) headerView.findViewById(ResourceIds.id.drawer_zhaq_layout);
        systemSettingLayout = (RelativeLayout) headerView.findViewById(ResourceIds.id.drawer_xtsz_layout);

        drawerIcon = (SimpleDraweeView) headerView.findViewById(ResourceIds.id.drawer_icon);
        drawerUsername = (TextView) headerView.findViewById(ResourceIds.id.drawer_username);
        drawerSchoolName = (TextView) headerView.findViewById(ResourceIds.id.drawer_school_name);
        teacherGroupRv = (RecyclerView) headerView.findViewById(ResourceIds.id.teacher_group_rv);


        // getDetails() is dereferenced without a check, so the profile must carry details.
        drawerUsername.setText(personalModel.getDetails().getName());

        // Uses the same arguments as the top-bar avatar in bindUserInfo, so both icons match.
        // refreshUserAvatar repeats this call when the avatar changes.
        Utils.loadAvatar(getActivity(), personalModel.getDetails().getName(), personalModel.getDetails().getSex() + "", drawerIcon, personalModel.getDetails().getAvatar(), 35);
        drawerSchoolName.setText(personalModel.getSchool_name());

        // The top-bar avatar opens and closes the drawer. The three header rows open the
        // personal-info, account-safety and system-settings screens.
        userIcon.setOnClickListener(this);
        personInfoLayout.setOnClickListener(this);
        accountSafeLayout.setOnClickListener(this);
        systemSettingLayout.setOnClickListener(this);

        loadGroups();



    }

    //老师组别列表
    private void loadGroups() {
        // Builds the drawer's role rows. The first row is always a synthetic role with id -1
        // holding the lead-group names. One more row follows for each type-0 group whose id is
        // 102, 104, 105 or 106 and whose detail array is non-empty. Profile data is read again
        // from SessionManager rather than passed in.
        List<PersonalModel.DetailsEntity.GroupEntity> groups = SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getGroup();
        List<PersonalModel.DetailsEntity.LeadGroupBean> leadGroup = SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getLead_group();
        final List<GroupRoleModel> roles = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        // Each lead-group name is followed by a space and a tab, so groups A and B give "A \tB
        // \t". With no lead groups the -1 row still exists, holding an empty string.
        for (PersonalModel.DetailsEntity.LeadGroupBean leadGroupBean : leadGroup) {
            stringBuilder.append(leadGroupBean.getGroup_name());
            stringBuilder.append(" \t");
        }
        GroupRoleModel leadRole = new GroupRoleModel(-1, stringBuilder.toString());
        stringBuilder.delete(0, stringBuilder.length());
        roles.add(leadRole);

        // Orders class entries by ascending course_id, using plain subtraction of the two ids.
        Comparator<GroupRoleModel.GroupClassModel> comparator = new Comparator<GroupRoleModel.GroupClassModel>() {
            @Override
            public int compare(GroupRoleModel.GroupClassModel groupClassModel, GroupRoleModel.GroupClassModel groupClassModel1) {
                return groupClassModel.getCourse_id() - groupClassModel1.getCourse_id();
            }
        };

        try {
            for (int i = 0; i < groups.size(); i++) {
                // The detail object is treated as a List and wrapped in a JSONArray. The later
                // (JSONObject) casts rely on each element having been converted to a JSONObject by
                // that wrapping.
                List detail = (List) groups.get(i).getDetail();
                final JSONArray jsonArray = new JSONArray(detail);
                // Only groups of type 0 become role rows. Other types are skipped entirely.
                if (groups.get(i).getType() == 0) {
                    GroupRoleModel role = new GroupRoleModel(groups.get(i).getGroup_id(), groups.get(i).getGroup_name());
                    // Each case builds the class entries differently. A group id outside the four
                    // cases produces no role row.
                    switch (groups.get(i).getGroup_id()) {
                        case 102: {
                            List<GroupRoleModel.GroupClassModel> groupClassModels = new ArrayList<>();
                            // An empty detail array leaves the switch before roles.add, so a group
                            // with no classes is not listed.
                            if (jsonArray.length() == 0) {
                                break;
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                GroupRoleModel.GroupClassModel classModel = new GroupRoleModel.GroupClassModel();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                // optString returns "" for a missing key, so the class name is
                                // grade and class concatenated with no separator, or just one of
                                // them when the other is absent.
                                classModel.setClass_name(jsonObject.optString("grade_name") + jsonObject.optString("class_name"));
                                classModel.setCourse_name(jsonObject.optString("course_name"));
                                classModel.setCourse_id(jsonObject.optInt("course_id"));
                                groupClassModels.add(classModel);
                            }

                            // Collections.sort is stable, so classes keep their server order
                            // within a course. Each course's first class is then flagged to print
                            // the course name once. Example: (course 3, C2), (course 1, C1),
                            // (course 3, C5) sort to 1, 3, 3 with flags true, true, false, and
                            // render as "name1\tC1\tname3\tC2\tC5\t".
                            Collections.sort(groupClassModels, comparator);
                            int lastCourseId = -1;
                            for (GroupRoleModel.GroupClassModel groupClassModel: groupClassModels) {
                                if (groupClassModel.getCourse_id() != lastCourseId) {
                                    lastCourseId = groupClassModel.getCourse_id();
                                    groupClassModel.setShowCourse(true);
                                }
                            }

                            role.setGroupClassModels(groupClassModels);
                            roles.add(role);
                            break;
                        }
                        case 104: {
                            List<GroupRoleModel.GroupClassModel> groupClassModels = new ArrayList<>();
                            if (jsonArray.length() == 0) {
                                break;
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                GroupRoleModel.GroupClassModel classModel = new GroupRoleModel.GroupClassModel();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                // Id 104 keeps only the grade name per entry, and no course name.
                                classModel.setClass_name(jsonObject.optString("grade_name"));
                                groupClassModels.add(classModel);
                            }
                            role.setGroupClassModels(groupClassModels);
                            roles.add(role);
                            break;
                        }
                        case 105: {
                            List<GroupRoleModel.GroupClassModel> groupClassModels = new ArrayList<>();
                            if (jsonArray.length() == 0) {
                                break;
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                GroupRoleModel.GroupClassModel classModel = new GroupRoleModel.GroupClassModel();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                // Id 105 stores grade and course separately. onBindItem later
                                // writes them back to back.
                                classModel.setClass_name(jsonObject.optString("grade_name"));
                                classModel.setCourse_name(jsonObject.optString("course_name"));
                                groupClassModels.add(classModel);
                            }
                            role.setGroupClassModels(groupClassModels);
                            roles.add(role);
                            break;
                        }
                        case 106: {
                            List<GroupRoleModel.GroupClassModel> groupClassModels = new ArrayList<>();
                            if (jsonArray.length() == 0) {
                                break;
                            }
                            for (int j = 0; j < jsonArray.length(); j++) {
                                GroupRoleModel.GroupClassModel classModel = new GroupRoleModel.GroupClassModel();
                                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                // Id 106 stores grade plus class name, as in 102, but with no
                                // course data and no sorting.
                                classModel.setClass_name(jsonObject.optString("grade_name") + jsonObject.optString("class_name"));
                                groupClassModels.add(classModel);
                            }
                            role.setGroupClassModels(groupClassModels);
                            roles.add(role);
                            break;
                        }
                    }
                }

            }
        } catch (JSONException e) {
            // A JSONException abandons the remaining groups. Roles already added are still shown
            // below.
            e.printStackTrace();
        }

        // Visibility depends on the profile's group list, not on roles. With no groups the list is
        // hidden even though the lead-group row was built.
        if (groups.isEmpty()) {
            teacherGroupRv.setVisibility(View.GONE);
        } else {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets this inner list take the height of its rows inside the drawer
            // header.
            llm.setAutoMeasureEnabled(true);
            teacherGroupRv.setLayoutManager(llm);
            teacherGroupRv.setAdapter(new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView group = (TextView) holder.getView(ResourceIds.id.group_name);
                    TextView classes = (TextView) holder.getView(ResourceIds.id.group_class_name);

                    // The -1 lead row hides the group title and shows the joined lead-group names
                    // in the class text view.
                    if (roles.get(position).getGroup_id() == -1) {
                        group.setVisibility(View.GONE);
                        classes.setText(roles.get(position).getGroup_name());
                    } else {
                        group.setVisibility(View.VISIBLE);
                        group.setText(roles.get(position).getGroup_name());

                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    // Only roles with class entries get their class line rebuilt here. The lead
                    // row has none, so it keeps the text set above.
                    if (roles.get(position).getGroupClassModels() != null && !roles.get(position).getGroupClassModels().isEmpty()) {
                        List<GroupRoleModel.GroupClassModel> classModels = roles.get(position).getGroupClassModels();
                        switch (roles.get(position).getGroup_id()) {
                            case 102:
                                // For 102 the course name goes before the first class of each
                                // course, using the showCourse flags set in loadGroups, and every
                                // piece ends with a tab.
                                for (GroupRoleModel.GroupClassModel classModel: classModels) {
                                    if (classModel.isShowCourse()) {
                                        stringBuilder.append(classModel.getCourse_name());
                                        stringBuilder.append("\t");
                                    }
                                    stringBuilder.append(classModel.getClass_name());
                                    stringBuilder.append("\t");
                                }
                                classes.setText(stringBuilder.toString());
                                stringBuilder.delete(0, stringBuilder.length());
                                break;
                            case 104:
                                for (GroupRoleModel.GroupClassModel classModel: classModels) {
                                    stringBuilder.append(classModel.getClass_name()).append("\t");
                                }
                                classes.setText(stringBuilder.toString());
                                stringBuilder.delete(0, stringBuilder.length());
                                break;
                            case 105:
                                // Grade and course are joined with no separator, so grade "G1"
                                // with course "Math" renders "G1Math\t".
                                for (GroupRoleModel.GroupClassModel classModel: classModels) {
                                    stringBuilder.append(classModel.getClass_name()).append(classModel.getCourse_name()).append("\t");
                                }
                                classes.setText(stringBuilder.toString());
                                stringBuilder.delete(0, stringBuilder.length());
                                break;
                            case 106:
                                for (GroupRoleModel.GroupClassModel classModel: classModels) {
                                    stringBuilder.append(classModel.getClass_name()).append("\t");
                                }
                                classes.setText(stringBuilder.toString());
                                stringBuilder.delete(0, stringBuilder.length());
                                break;
                        }
                    }

                }

                @Override
                protected int getLayoutId(int viewType) {
                    return ResourceIds.layout.item_role_view;
                }

                @Override
                public int getItemCount() {
                    return roles.size();
                }
            });
        }


    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The profile is read once and passed to bindUserInfo and setupDrawer. Both dereference it
        // without a null check.
        PersonalModel personalModel = SessionManager.getInstance().getPersonalInfo(getActivity());
        // There is no catch block. If PrefsHelper throws, the finally block still leaves both
        // lists non-null, but the exception continues upward.
        try {
            // These casts are unchecked. The keys must match the ones onAfter writes, or the cache
            // is never read back.
            dongTaiList = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsHelper.getObject(getActivity(), "dongtai_list_v5");
            taskList = (List<DongTaiIndexModel.DongTaiListEntity>) PrefsHelper.getObject(getActivity(), "dongtai_task_v5");
        } finally {
            if (dongTaiList == null) {
                dongTaiList = new ArrayList<>();
            }
            if (taskList == null) {
                taskList = new ArrayList<>();
            }
        }


        bindUserInfo(personalModel);
        setupDrawer(personalModel);

        // The adapter is created from the cached lists before the network load starts. Cached rows
        // therefore appear at once, and the load's callbacks find a non-null adapter.
        initRecyclerView();
        initRefresh();
    }

    /**
     * Fills the top bar with avatar, school and name, plus a tab-joined list of every group name,
     * e.g. "A\tB\t". Groups are read again from SessionManager rather than from the parameter.
     */
    private void bindUserInfo(PersonalModel personalModel) {
        Utils.loadAvatar(getActivity(), personalModel.getDetails().getName(), personalModel.getDetails().getSex() + "", userIcon, personalModel.getDetails().getAvatar(), 35);
        schoolName.setText(personalModel.getSchool_name());
        userName.setText(personalModel.getDetails().getName());

        List<PersonalModel.DetailsEntity.GroupEntity> groups = SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getGroup();
        StringBuilder stringBuilder = new StringBuilder();
        for (PersonalModel.DetailsEntity.GroupEntity groupEntity : groups) {
            stringBuilder.append(groupEntity.getGroup_name());
            stringBuilder.append("\t");
        }
        teacherGroup.setText(stringBuilder);
    }

    /**
     * 获取首页动态列表
     *
     * @param type 1 下拉 2加载
     */
    private void loadDongTai(final int type) {
        // Requests one feed page after lastId. type 1 replaces everything with the first page, and
        // type 2 appends the next page. The callbacks below mutate dongTaiList and taskList on the
        // main thread and refresh the adapter through initRecyclerView.
        HttpRequests.createSchoolTokenRequest(getActivity(), "pm_new/list_app_v5_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("last_id", String.valueOf(lastId))//上一个id
                .notConvert(false)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DongTaiIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DongTaiIndexModel> response) {
                        // A refresh clears both lists and re-arms load-more. A page load clears
                        // only the tasks, so tasks are always the latest server set while feed
                        // entries accumulate.
                        if (type == 1) {
                            dongTaiList.clear();
                            taskList.clear();
                            if(adapter != null)
                                adapter.setNoMoreData(false);
                        }
                        if (type == 2) {
                            taskList.clear();
                        }
                        // getTask() is dereferenced without a check. Tasks are appended to the
                        // list just cleared, so they replace the old set.
                        if (!response.getData().getTask().isEmpty()) {
                            taskList.addAll(response.getData().getTask());
                        }
                        // Entries with an empty detail are removed in place. i-- makes the loop
                        // re-check the element that shifted into slot i. Example: for [a(empty),
                        // b], a is removed, i goes to -1 and then back to 0, so b is checked.
                        for (int i = 0; i < response.getData().getList().size(); i++) {
                            if(TextUtils.isEmpty(response.getData().getList().get(i).getDetail())){
                               response.getData().getList().remove(i);
                               i--;
                               continue;
                            }
                            // An empty parameter becomes "{}". new JSONObject(parameter) in
                            // bindKaoshiItem and onItemClick then yields an empty object instead
                            // of throwing.
                            if (TextUtils.isEmpty(response.getData().getList().get(i).getParameter()))
                                response.getData().getList().get(i).setParameter("{}");

                            // Parses the detail string with the shared Gson into the model class
                            // that the matching bind method later casts to. This switch and the
                            // one in initRecyclerView must stay in step. Ids with no case here,
                            // such as 27, keep no parsed model, and bindXinliItem reads the raw
                            // detail instead.
                            switch (response.getData().getList().get(i).getFunction_id()) {
                                case 1://通知
                                    response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                                    break;
                                case 2://校内
                                    response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), XiaoNeiIndexDetailsModel.class));
                                    break;
                                case 10://练习
                                    response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), LianxiShouYeIndexModel.LianxiDetailsModel.class));
                                    break;
                                case 19://学生请假
                                    response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), StudentQingJiaModel.ListEntity.class));
                                    break;
                                case 6://活动
                                case 7://活动
                                    response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), HuodongIndexDetailModel.class));
                                    break;
                                case 11://考试
                                    // Every branch parses the same IndexKaoShiDetailModel. "mode"
                                    // matters only later, in bindKaoshiItem, to choose the row
                                    // layout. If the parameter is not valid JSON, the entry keeps
                                    // no model.
                                    String parameter = response.getData().getList().get(i).getParameter();
                                    try {
                                        JSONObject jsonObject = new JSONObject(parameter);
                                        if (jsonObject.has("mode")) {
                                            if (jsonObject.getInt("mode") > 0)
                                                response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                            else
                                                response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                        } else {

                                            response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), IndexKaoShiDetailModel.class));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 18:
                                    // Id 18 stores the raw detail string itself as its model.
                                    response.getData().getList().get(i).setDetailModels(response.getData().getList().get(i).getDetail());
                                    break;
                                case 30://测验
                                    response.getData().getList().get(i).setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(response.getData().getList().get(i).getDetail(), IndexCeYanDetailModel.class));
                                    break;
                            }
                        }


                        // The response's last_id becomes the cursor for the next page. Any value
                        // of 0 or more re-enables load-more, and initRecyclerView only calls
                        // notifyDataSetChanged once the adapter exists.
                        dongTaiList.addAll(response.getData().getList());
                        lastId = response.getData().getLast_id();
                        if (adapter != null)
                            if (lastId >= 0)
                                adapter.setLoadMoreEnabled(true);
                        initRecyclerView();
                    }

                    @Override
                    public void onNoData(ws_ret noData) {
                        // Stops whichever indicator this load started: the load-more footer for
                        // type 2, or the refresh spinner otherwise. onAfter repeats the same step.
                        if (type == 2)
                            adapter.loadMoreComplete();
                        else
                            swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFail(ws_ret failInfo) {
                        if (type == 2)
                            adapter.loadMoreComplete();
                        else
                            swipeRefreshLayout.setRefreshing(false);
                    }


                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // After any outcome, the indicator for this load type is stopped.
                        if (type == 2) {
                            adapter.loadMoreComplete();
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Only non-paging loads write the cache, so it holds the lists as left by
                        // the last refresh. Empty lists are not written, so an empty response
                        // keeps the older cached rows.
                        if (type != 2)
                            if (taskList != null && taskList.size() > 0)
                                PrefsHelper.putObject(getActivity(), "dongtai_task_v5", taskList);
                        if (type != 2)
                            if (dongTaiList != null && dongTaiList.size() > 0)
                                PrefsHelper.putObject(getActivity(), "dongtai_list_v5", dongTaiList);
                    }
                });
    }

    /**
     * Shows the spinner and starts the first load with the current lastId. Later pulls reset
     * lastId to 0 first, so the server returns the first page again.
     */
    private void initRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(ResourceIds.color.colorAccent));

        loadDongTai(1);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastId =0;
                loadDongTai(1);
            }
        });
    }

    /**
     * Creates and attaches the adapter on the first call only. Later calls from loadDongTai and
     * confirmLeave just redraw the rows from the current lists.
     */
    private void initRecyclerView() {
        if (adapter == null) {
            adapter = new BaseLoadMoreAdapter() {

                @Override
                public void bindItemView(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, int position) {
                    // Maps the flat position to the two lists. With 2 tasks, positions 0 and 1
                    // bind taskList[0] and taskList[1], and position 5 binds dongTaiList[3]. Feed
                    // binders receive the feed index, not the adapter position.
                    final int taskCount = getTaskCount();
                    if (taskCount == 0 || position >= taskCount) {
                        final int realPosition = position - taskCount;
                        // The case labels mirror the Gson parsing switch in loadDongTai. Each
                        // binder casts getDetailModels() to the class parsed there for that id.
                        switch (dongTaiList.get(realPosition).getFunction_id()) {
                            case 1://通知
                                bindNoticeItem(holder, realPosition);
                                break;
                            case 2://校内
                                bindNoticeReadItem(holder, realPosition);
                                break;
                            case 10://练习
                                bindLianxiItem(holder, realPosition);
                                break;
                            case 11://考试
                                bindKaoshiItem(holder, realPosition);
                                break;
                            case 19://学生请假
                                bindQingjiaItem(holder, realPosition);
                                break;
                            case 27://心理
                                bindXinliItem(holder, realPosition);
                                break;
                            case 6://活动
                            case 7://活动
                                bindActivityItem(holder, realPosition);
                                break;

                            case 30://测验
                                bindCeyanClassItem(holder, realPosition);
                                break;
                        }
                    } else {
                        //阅卷
                        bindYuejuanItem(holder, position);
                    }

                }

                @Override
                public int getItemLayoutId(int position) {
                    // Task rows use the marking layout. Other rows take their layout from
                    // getItemLayout by function id, so it must match the ids the binders look up.
                    final int taskCount = getTaskCount();
                    if (position < taskCount) {
                        //阅卷
                        return ResourceIds.layout.item_index_yuejuan;
                    }
                    return getItemLayout(dongTaiList.get(position - taskCount).getFunction_id());
                }

                @Override
                public int getDataSize() {
                    // The row count is tasks plus feed entries. getTaskCount returns 0 when the
                    // task list is null or empty.
                    return dongTaiList.size() + getTaskCount();
                }

                @Override
                public void onItemViewClick(View itemView, int position) {
                    // Task rows are skipped here because bindYuejuanItem sets its own click
                    // listener. Other positions are shifted into feed indices before onItemClick.
                    if (getTaskCount() > 0 && position < getTaskCount())
                        return;
                    MessageCenterFragment.this.onItemClick(position - getTaskCount());
                }

                @Override
                public boolean supportLoadMore() {
                    return true;
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            // Fixed size is declared because feed changes do not resize the RecyclerView itself,
            // only its contents.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);

            adapter.setOnLoadMoreListener(new BaseLoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // At cursor -1 the no-more footer is posted to run after the current callback
                    // returns, rather than changing the adapter from inside it.
                    if (lastId == -1) {
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {

                                adapter.showNoMoreData();
                            }
                        });
                    }

                    loadDongTai(2);
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Opens or closes the start-edge drawer, depending on its current state.
     */
    private void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids not listed, including other header views, do nothing.
        final int id = v.getId();
        if (id == ResourceIds.id.user_icon) {
            toggleDrawer();
        } else if (id == ResourceIds.id.drawer_grxx_layout) {
            navigateTo(PersonInfoActivity.class);
        } else if (id == ResourceIds.id.drawer_zhaq_layout) {
            navigateTo(AccountSafeActivity.class);
        } else if (id == ResourceIds.id.drawer_xtsz_layout) {
            navigateTo(SetSystemActivity.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate, so the bus no longer holds this fragment
        // after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns taskList.size(), or 0 when the list is null. Every position offset in the adapter
     * goes through this method.
     */
    private int getTaskCount() {
        int taskCount;
        if (taskList != null && taskList.size() > 0)
            taskCount = taskList.size();
        else
            taskCount = 0;
        return taskCount;
    }

    /**
     * Unknown function ids fall back to the school-notice layout. Ids 11 and 30 share one layout
     * because bindKaoshiItem and bindCeyanClassItem look up the same item_ceyan_* views.
     */
    private int getItemLayout(int fucntionId) {
        int layoutId = ResourceIds.layout.item_xiaonei_index;
        switch (fucntionId) {
            case 1:
                layoutId = ResourceIds.layout.item_jiaxiao_index;
                break;
            case 2:
                layoutId = ResourceIds.layout.item_xiaonei_index;
                break;
            case 6:
            case 7:
                layoutId = ResourceIds.layout.item_huodong_list;
                break;
            case 10:
                layoutId = ResourceIds.layout.item_lianxi_index_shouye;
                break;
            case 30:
            case 11:
                layoutId = ResourceIds.layout.item_ceyan_index;
                break;
            case 19:
                layoutId = ResourceIds.layout.item_index_studentqingjia;
                break;
            case 27:
                layoutId = ResourceIds.layout.item_xinli_layout;
                break;
            default:
                break;
        }
        return layoutId;
    }

    /**
     * Runs on the main thread so it can touch views. Codes in the first group reset the cursor and
     * force a full type-1 reload with the spinner. 200001 only redraws the avatars, and every
     * other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage2 messageBase) {
        switch (messageBase.getCode()) {
            case 201:
            case 206:
            case 205:
            case 200:
            case 212:
            case 211:
            case 210:
            case 555555:
                lastId = 0;
                swipeRefreshLayout.setRefreshing(true);
                loadDongTai(1);
                break;
            case 200001:
                refreshUserAvatar();
                break;
        }
    }
    /**
     * Re-reads the stored profile and reloads both the drawer and top-bar avatars with the same
     * size argument used at setup.
     */
    private void refreshUserAvatar(){
        Utils.loadAvatar(getActivity(), SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getName(), SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getSex() + "", drawerIcon, SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getAvatar(), 35);
        Utils.loadAvatar(getActivity(), SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getName(), SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getSex() + "", userIcon, SessionManager.getInstance().getPersonalInfo(getActivity()).getDetails().getAvatar(), 35);
    }


    /**
     * Receives a feed index, with task rows already subtracted. It opens the detail screen for the
     * entry's function id. Both the parameter and the detail strings must parse as JSON, or a
     * toast shows the error and nothing opens.
     */
    private void onItemClick(int position) {
        try {
            JSONObject jsonObject = new JSONObject(dongTaiList.get(position).getParameter());
            JSONObject content = new JSONObject(dongTaiList.get(position).getDetail());

            switch (dongTaiList.get(position).getFunction_id()) {
                // For notices, the read flag is set on the in-memory model only, and the row is
                // redrawn. bindNoticeItem hides the unread dot once is_read is 1.
                case 1://通知
                    //标记已读
                    if (((XiaoNeiIndexDetailsModel) dongTaiList.get(position).getDetailModels()).getIs_read() == 0) {
                        ((XiaoNeiIndexDetailsModel) dongTaiList.get(position).getDetailModels()).setIs_read(1);
                        adapter.notifyItemChanged(position);
                    }
                    // optInt gives 0 when the parameter has no "noticep" key.
                    launchIntent(new Intent(getActivity(), JiaXiaoDetailsActivity.class)
                            .putExtra("id", jsonObject.optInt("noticep")));
                    break;
                case 2://校内信息
                    //标记已读
                    if (((XiaoNeiIndexDetailsModel) dongTaiList.get(position).getDetailModels()).getIs_read() == 0) {
                        ((XiaoNeiIndexDetailsModel) dongTaiList.get(position).getDetailModels()).setIs_read(1);
                        adapter.notifyItemChanged(position);
                    }
                    launchIntent(new Intent(getActivity(), XiaoNeiDetailsActivity.class)
                            .putExtra("id", jsonObject.optInt("noticep")));
                    break;
                case 6://活动
                case 7://活动
                    if (((HuodongIndexDetailModel) dongTaiList.get(position).getDetailModels()).getIs_read() == 0) {
                        ((HuodongIndexDetailModel) dongTaiList.get(position).getDetailModels()).setIs_read(1);
                        adapter.notifyItemChanged(position);
                    }
                    // Activities open their web page from the entry's url, not from the parameter.
                    launchIntent(new Intent(getActivity(), HudongDetailActivity.class)
                            .putExtra("url", dongTaiList.get(position).getUrl()));
                    break;
                case 10://练习
                    // Decides the group sent to the exercise screen. For "105", the teacher needs
                    // a profile group with that id whose detail lists the entry's grade_id.
                    // Without that match, and unless the group is "106", the group becomes "102".
                    // Example: entry group "105" with grade "7" and no grade 7 in the profile
                    // gives "102".
                    String group_id = String.valueOf(content.optString("group_id"));
                    String grade_id = String.valueOf(content.optString("grade_id"));

                    boolean hasGradePermission = false;
                    if (group_id.equals("105")) {
                        PersonalModel personalModel = SessionManager.getInstance().getPersonalInfo(getActivity());
                        for (int i = 0; i < personalModel.getDetails().getGroup().size(); i++) {
                            if (group_id.equals("" + personalModel.getDetails().getGroup().get(i).getGroup_id())) {
                                List detail = (List) personalModel.getDetails().getGroup().get(i).getDetail();
                                final JSONArray jsonArray = new JSONArray(detail);
                                if (jsonArray != null || jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        if (grade_id.equals("" + ((JSONObject) jsonArray.get(j)).optInt("grade_id"))) {
                                            hasGradePermission = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (!hasGradePermission && !group_id.equals("106"))
                        group_id = "102";
                    String class_group_id = content.optString("class_group_id");
                    // Under group "105" no class_id is sent. A class_group_id of "0" is sent as
                    // null.
                    launchIntent(new Intent(getActivity(), LianxiClassDetailActivity.class)
                            .putExtra("exercise_id", String.valueOf(jsonObject.optString("exercise")))
                            .putExtra("class_id", !group_id.equals("105") ? String.valueOf(content.optString("class_id")) : null)
                            .putExtra("state", content.optInt("status"))
                            .putExtra("title", String.valueOf(content.optString("title")))
                            .putExtra("course_id", String.valueOf(content.optString("course_id")))
                            .putExtra("grade_id", grade_id)
                            .putExtra("type", content.optInt("type"))
                            .putExtra("need_correct", content.optInt("need_correct"))
                            .putExtra("class_group_id", class_group_id.equals("0") ? null : class_group_id)
                            .putExtra("group_id", group_id)
                    );
                    break;
                case 30:
                // Exams and quizzes both open KaoShiDetailActivity with the entry's url.
                case 11://考试
                    launchIntent(new Intent(getActivity(), KaoShiDetailActivity.class)
                            .putExtra("url", dongTaiList.get(position).getUrl()));
                    break;
                case 19:
                    // Leave entries open no screen here. Their only action is the confirm button
                    // wired in bindQingjiaItem.
                    if (((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).getStudent_leave_id() == 0)
                        return;
                    break;
            }
        } catch (JSONException e) {
            // Any parse failure above is logged and shown to the user as a toast.
            e.printStackTrace();
            toast(e.toString());
        }

    }


    /**
     * Binds a notice row, with function id 1, from the XiaoNeiIndexDetailsModel parsed in
     * loadDongTai. It shows author, time, type tag, text, optional thumbnail, audio and vote
     * markers, audience, like and comment counts, and the unread dot.
     */
    private void bindNoticeItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity dongTaiListEntity = dongTaiList.get(position);
        TextView tvName = (TextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_name);
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_xiaonei_index_icon);
        TextView tvTime = (TextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_time);
        RoundBoundTextView rbTvType = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_type);
        TextView tvBodyText = (TextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_body_text);
        SimpleDraweeView sdvBodyImg = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_xiaonei_index_body_img);
        LinearLayout llBodyAudio = (LinearLayout) holder.getViewById(ResourceIds.id.item_xiaonei_index_body_audio);
        LinearLayout llBodyVote = (LinearLayout) holder.getViewById(ResourceIds.id.item_xiaonei_index_body_vote);
        TextView tvButtomGrades = (TextView) holder.getViewById(ResourceIds.id.item_jiaxiao_index_buttom_grades);
        TextView tvButtomZanCount = (TextView) holder.getViewById(ResourceIds.id.item_jiaxiao_index_buttom_zan_count);
        LinearLayout llButtomComment = (LinearLayout) holder.getViewById(ResourceIds.id.item_jiaxiao_index_buttom_comment);
        TextView tvButtomCommentCount = (TextView) holder.getViewById(ResourceIds.id.item_jiaxiao_index_buttom_comment_count);
        final View vRead = holder.getViewById(ResourceIds.id.vRead);

        tvName.setText(dongTaiListEntity.getTeacher_name());
        Utils.loadAvatar(tvName.getContext(), dongTaiListEntity.getTeacher_name(), dongTaiListEntity.getSex() + "", ivIcon, dongTaiListEntity.getAvatar(), 14);
        tvTime.setText(Utils.formatCreateTime(String.valueOf(dongTaiListEntity.getCreate())));
        rbTvType.setData(dongTaiListEntity.getFunction_name(), ResourceIds.color._d63e3e);
        XiaoNeiIndexDetailsModel detailsModel = (XiaoNeiIndexDetailsModel) dongTaiListEntity.getDetailModels();
        tvBodyText.setText(HttpUtils.getAllContent(detailsModel.getContent()));
        if (TextUtils.isEmpty(detailsModel.getThum())) {
            sdvBodyImg.setVisibility(View.GONE);
        } else {
            sdvBodyImg.setVisibility(View.VISIBLE);
            // The thumbnail URL is built for the view's current width and height with the WH image
            // type.
            sdvBodyImg.setImageURI(Utils.toUri(Utils.getImageUrl(getActivity(), detailsModel.getThum(), sdvBodyImg.getWidth(), sdvBodyImg.getHeight(), Utils.IMGTYPE.WH)));
        }
        if (detailsModel.getExist_voice() == 1)
            llBodyAudio.setVisibility(View.VISIBLE);
        else
            llBodyAudio.setVisibility(View.GONE);

        if (detailsModel.getExist_vote() == 0)
            llBodyVote.setVisibility(View.GONE);
        else
            llBodyVote.setVisibility(View.VISIBLE);

        // A negative comment count hides the comment block with INVISIBLE, which keeps its space
        // in the row.
        tvButtomGrades.setText(detailsModel.getObject().toString());
        tvButtomZanCount.setText(detailsModel.getZan_num() + "");
        if (detailsModel.getComment_num() < 0)
            llButtomComment.setVisibility(View.INVISIBLE);
        else {
            llButtomComment.setVisibility(View.VISIBLE);
            tvButtomCommentCount.setText(detailsModel.getComment_num() + "");
        }
        // The unread dot follows is_read, which onItemClick sets to 1 locally when the row is
        // opened.
        if (detailsModel.getIs_read() == 1)
            vRead.setVisibility(View.GONE);
        else
            vRead.setVisibility(View.VISIBLE);
    }

    /**
     * Binds a school-internal row, with function id 2. It matches bindNoticeItem but has no
     * audience, like or comment bar.
     */
    private void bindNoticeReadItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity dongTaiListEntity = dongTaiList.get(position);
        TextView tvName = (TextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_name);
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_xiaonei_index_icon);
        TextView tvTime = (TextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_time);
        RoundBoundTextView rbTvType = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_type);
        TextView tvBodyText = (TextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_body_text);
        SimpleDraweeView sdvBodyImg = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_xiaonei_index_body_img);
        LinearLayout llBodyAudio = (LinearLayout) holder.getViewById(ResourceIds.id.item_xiaonei_index_body_audio);
        LinearLayout llBodyVote = (LinearLayout) holder.getViewById(ResourceIds.id.item_xiaonei_index_body_vote);
        tvName.setText(dongTaiListEntity.getTeacher_name());
        final View vRead = holder.getViewById(ResourceIds.id.vRead);
        Utils.loadAvatar(tvName.getContext(), dongTaiListEntity.getTeacher_name(), dongTaiListEntity.getSex() + "", ivIcon, dongTaiListEntity.getAvatar(), 14);
        tvTime.setText(Utils.formatCreateTime(String.valueOf(dongTaiListEntity.getCreate())));
        rbTvType.setData(dongTaiListEntity.getFunction_name(), ResourceIds.color._d63e3e);
        XiaoNeiIndexDetailsModel detailsModel = (XiaoNeiIndexDetailsModel) dongTaiListEntity.getDetailModels();
        tvBodyText.setText(HttpUtils.getAllContent(detailsModel.getContent()));
        if (TextUtils.isEmpty(detailsModel.getThum())) {
            sdvBodyImg.setVisibility(View.GONE);
        } else {
            sdvBodyImg.setVisibility(View.VISIBLE);
            //多尺寸
            sdvBodyImg.setImageURI(Utils.toUri(Utils.getImageUrl(getActivity(), detailsModel.getThum(), sdvBodyImg.getWidth(), sdvBodyImg.getHeight(), Utils.IMGTYPE.WH)));

        }
        if (detailsModel.getExist_voice() == 1)
            llBodyAudio.setVisibility(View.VISIBLE);
        else
            llBodyAudio.setVisibility(View.GONE);

        if (detailsModel.getExist_vote() == 0)
            llBodyVote.setVisibility(View.GONE);
        else
            llBodyVote.setVisibility(View.VISIBLE);
        if (detailsModel.getIs_read() == 1)
            vRead.setVisibility(View.GONE);
        else
            vRead.setVisibility(View.VISIBLE);
    }

    /**
     * Binds an activity row, with function id 6 or 7. Its type tag comes from the model's
     * type_name rather than the entry's function name.
     */
    private void bindActivityItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity dongTaiListEntity = dongTaiList.get(position);
        TextView mTvName = (TextView) holder.getViewById(ResourceIds.id.item_huodong_name);
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_huodong_icon);
        TextView tvTime = (TextView) holder.getViewById(ResourceIds.id.item_xiaonei_index_time);
        RoundBoundTextView rbTvType = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_huodong_type);
        TextView mTvTitle = (TextView) holder.getViewById(ResourceIds.id.item_huodong_title);
        RelativeLayout mRlDateLt = (RelativeLayout) holder.getViewById(ResourceIds.id.item_huodong_date_lt);
        TextView mTvDate = (TextView) holder.getViewById(ResourceIds.id.item_huodong_date_tv);
        TextView mTvContent = (TextView) holder.getViewById(ResourceIds.id.item_huodong_content_tv);
        TextView mTvDuixiang = (TextView) holder.getViewById(ResourceIds.id.item_huodong_duixiang_tv);
        TextView mTvSubclass = (TextView) holder.getViewById(ResourceIds.id.item_huodong_subclass_tv);

        mTvName.setText(dongTaiListEntity.getTeacher_name());
        Utils.loadAvatar(mTvName.getContext(), dongTaiListEntity.getTeacher_name(), dongTaiListEntity.getSex() + "", ivIcon, dongTaiListEntity.getAvatar(), 14);
        tvTime.setText(Utils.formatCreateTime(String.valueOf(dongTaiListEntity.getCreate())));
        HuodongIndexDetailModel detailsModel = (HuodongIndexDetailModel) dongTaiListEntity.getDetailModels();
        rbTvType.setData(detailsModel.getType_name(), ResourceIds.color._d63e3e);
        mTvTitle.setText(HttpUtils.getAllContent(detailsModel.getTitle()));
        // The date row appears only when start_end_time is non-empty.
        if (!TextUtils.isEmpty(detailsModel.getStart_end_time())) {
            mRlDateLt.setVisibility(View.VISIBLE);
            mTvDate.setText(detailsModel.getStart_end_time());
        } else
            mRlDateLt.setVisibility(View.GONE);

        // The target text is filled but then hidden, so the row shows title, date, audience and
        // subclass only.
        mTvContent.setText(HttpUtils.getAllContent(detailsModel.getTarget()));
        mTvContent.setVisibility(View.GONE);
        mTvDuixiang.setText(detailsModel.getObject());

        mTvSubclass.setText(detailsModel.getSubclass_name());
    }

    /**
     * Binds an exercise row, with function id 10. Utils.getStatusText and getStatusColor turn the
     * status code into the badge text and colour.
     */
    private void bindLianxiItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, int position) {
        final DongTaiIndexModel.DongTaiListEntity dongTaiListEntity = dongTaiList.get(position);
        TextView tvName = (TextView) holder.getViewById(ResourceIds.id.item_lianxi_index_name);
        TextView tvTime = (TextView) holder.getViewById(ResourceIds.id.item_lianxi_index_time);
        TextView tvBodyText = (TextView) holder.getViewById(ResourceIds.id.item_lianxi_index_body_text);
        TextView tvTimeRange = (TextView) holder.getViewById(ResourceIds.id.item_lianxi_index_time_range);
        RoundBoundTextView rbTvType = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_lianxi_index_type);
        RoundFillTextView rbTvDetailState = (RoundFillTextView) holder.getViewById(ResourceIds.id.item_lianxi_index_detail_state);
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_lianxi_index_icon);
        TextView tvButtomGrades = (TextView) holder.getViewById(ResourceIds.id.item_lianxi_index_buttom_grades);

        LianxiShouYeIndexModel.LianxiDetailsModel detailsModel = (LianxiShouYeIndexModel.LianxiDetailsModel) dongTaiList.get(position).getDetailModels();
        Utils.loadAvatar(getActivity(), dongTaiListEntity.getTeacher_name(), dongTaiListEntity.getSex() + "", ivIcon, dongTaiListEntity.getAvatar(), 14);
        rbTvDetailState.setData(Utils.getStatusText(detailsModel.getStatus()), Utils.getStatusColor(detailsModel.getStatus()));
        rbTvType.setData(dongTaiListEntity.getFunction_name(), ResourceIds.color._d63e3e);
        tvName.setText(dongTaiListEntity.getTeacher_name());
        tvTime.setText(Utils.formatCreateTime(String.valueOf(dongTaiListEntity.getCreate())));
        tvBodyText.setText(HttpUtils.getAllContent(detailsModel.getContent()));
        tvTimeRange.setText(Utils.formatTimeRange(detailsModel.getStart_time(), detailsModel.getEnd_time()));
        tvButtomGrades.setText(detailsModel.getObject());
    }


    /**
     * Chooses the exam layout from the parameter's "mode". A positive mode shows the grade-average
     * grid, and zero, negative or missing shows the per-paper grid. A parse error leaves the row
     * unbound.
     */
    private void bindKaoshiItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, final int position) {
        String parameter = dongTaiList.get(position).getParameter();
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            if (jsonObject.has("mode")) {
                if (jsonObject.getInt("mode") > 0) {
                    //cycan grade
                    bindCeyanGradeItem(holder, position);
                } else {
                    //ceyan paper
                    bindCeyanPaperItem(holder, position);
                }
            } else {
                //kaoshi paper
                bindCeyanPaperItem(holder, position);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a leave row, with function id 19. A student_leave_id of 0 hides the time and state
     * views and shows the remark alone in the darker colour. Otherwise the start and end times,
     * the remark with its label prefix, and a state badge are shown.
     */
    private void bindQingjiaItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity dongTaiListEntity = dongTaiList.get(position);
        TextView tvName = (TextView) holder.getViewById(ResourceIds.id.item_name);
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_icon);
        TextView tvTime = (TextView) holder.getViewById(ResourceIds.id.item_time);
        RoundBoundTextView rbTvStateTag = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_student_qingjia_state);
        tvName.setText(dongTaiListEntity.getTeacher_name());
        Utils.loadAvatar(tvName.getContext(), dongTaiListEntity.getTeacher_name(), dongTaiListEntity.getSex() + "", ivIcon, dongTaiListEntity.getAvatar(), 14);
        tvTime.setText(Utils.formatCreateTime(String.valueOf(dongTaiListEntity.getCreate())));
        rbTvStateTag.setData(dongTaiListEntity.getFunction_name(), ResourceIds.color._d63e3e);

        StudentQingJiaModel.ListEntity studentQingJiaModel = (StudentQingJiaModel.ListEntity) dongTaiListEntity.getDetailModels();
        RoundFillTextView rftStart = (RoundFillTextView) holder.getViewById(ResourceIds.id.item_kaishi_icon);
        TextView tvStart = (TextView) holder.getViewById(ResourceIds.id.item_kaishi);
        RoundFillTextView rftEnd = (RoundFillTextView) holder.getViewById(ResourceIds.id.item_jieshu_icon);
        TextView tvEnd = (TextView) holder.getViewById(ResourceIds.id.item_jieshu);
        TextView tvReason = (TextView) holder.getViewById(ResourceIds.id.item_reason);
        TextView tvGrades = (TextView) holder.getViewById(ResourceIds.id.item_student_qingjia_buttom_grades);
        RoundFillTextView rftState = (RoundFillTextView) holder.getViewById(ResourceIds.id.item_qingjia_bottom_state);
        if (studentQingJiaModel.getStudent_leave_id() == 0) {
            rftStart.setVisibility(View.GONE);
            tvStart.setVisibility(View.GONE);
            rftEnd.setVisibility(View.GONE);
            tvEnd.setVisibility(View.GONE);
            rftState.setVisibility(View.GONE);
        } else {
            rftStart.setVisibility(View.VISIBLE);
            tvStart.setVisibility(View.VISIBLE);
            rftEnd.setVisibility(View.VISIBLE);
            tvEnd.setVisibility(View.VISIBLE);
            rftState.setVisibility(View.VISIBLE);
            //start time
            rftStart.setData("开始", ResourceIds.color._9B9B9B, Utils.dp2px(getActivity(), 8.0F));
            tvStart.setText(formatTime(studentQingJiaModel.getBegin_time()));
            //end time
            rftEnd.setData("结束", ResourceIds.color._9B9B9B, Utils.dp2px(getActivity(), 8.0F));
            tvEnd.setText(formatTime(studentQingJiaModel.getEnd_time()));
            //state

            if (studentQingJiaModel.getStatus() == 0) {
                rftState.setVisibility(View.VISIBLE);
                rftState.setQingJiaQueRenData("确认", ResourceIds.color._21A7E0);
                rftState.setClickable(true);
                rftState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmLeave(position);
                    }
                });
            } else if (studentQingJiaModel.getStatus() == 1) {
                rftState.setVisibility(View.VISIBLE);
                rftState.setData("已确认", ResourceIds.color._71d52c);
                rftState.setClickable(false);
            } else
                rftState.setVisibility(View.GONE);


        }

        //reason
        if (TextUtils.isEmpty(studentQingJiaModel.getRemark()))
            tvReason.setVisibility(View.GONE);
        else {
            tvReason.setVisibility(View.VISIBLE);
            if (studentQingJiaModel.getStudent_leave_id() == 0){
                tvReason.setText(studentQingJiaModel.getRemark());
                tvReason.setTextColor(getResources().getColor(ResourceIds.color._4a4a4a));
            }
            else{
                tvReason.setText("请假事由：" + studentQingJiaModel.getRemark());
                tvReason.setTextColor(getResources().getColor(ResourceIds.color._9B9B9B));
            }

        }
        //grades
        tvGrades.setText(studentQingJiaModel.getClass_name());

    }

    /**
     * Confirms one leave on the server, blocking the screen with a progress dialog. On success the
     * local status becomes 1 and the list is redrawn, so the badge changes to confirmed without a
     * reload. On failure the server message is toasted and the row redrawn unchanged.
     */
    private void confirmLeave(int position) {
        showWaitingProgress();
        HttpRequests.createSchoolRequest(getActivity(), "student_leave/handle")
                .addHeader("k12av", "1.1")
                .addParams("student_leave_id", ((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).getStudent_leave_id() + "")
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {

                        toast("确认成功");
                        ((StudentQingJiaModel.ListEntity) dongTaiList.get(position).getDetailModels()).setStatus(1);
                        initRecyclerView();
                    }

                    @Override
                    public void onFail(ws_ret failInfo) {
                        toast(failInfo.getMsg());
                        initRecyclerView();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        dismissProgress();
                    }
                });
    }

    /**
     * Converts epoch seconds to milliseconds in long arithmetic before formatting with the
     * device's default time zone and locale.
     */
    private static String formatTime(long seconds) {
        Date date = new Date(seconds * 1000);
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(date);
    }

    /**
     * Binds an exam row in grade mode. The inner two-column grid has a full-width title row,
     * followed by one half-width cell per entry of all_course_grade_avg_score.
     */
    private void bindCeyanGradeItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity dongTaiListEntity = dongTaiList.get(position);
        TextView tvName = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_name);
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_ceyan_index_icon);
        TextView tvTime = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_time);
        RoundBoundTextView rbTvType = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_ceyan_index_type);
        TextView tvButtomGrades = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel detailModel = (IndexKaoShiDetailModel) dongTaiListEntity.getDetailModels();
        tvName.setText(dongTaiListEntity.getTeacher_name());
        Utils.loadAvatar(tvName.getContext(), dongTaiListEntity.getTeacher_name(), dongTaiListEntity.getSex() + "", ivIcon, dongTaiListEntity.getAvatar(), 14);
        tvTime.setText(Utils.formatCreateTime(String.valueOf(dongTaiListEntity.getCreate())));
        rbTvType.setData(detailModel.getType_name(), ResourceIds.color._d63e3e);
        tvButtomGrades.setText(detailModel.getObject().toString());
        RecyclerView innerRecyclerView = (RecyclerView) holder.getViewById(ResourceIds.id.item_ceyan_index_recycler);
        GridLayoutManager inner = new GridLayoutManager(getActivity(), 2);
        inner.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Only the title row spans both columns, so grade cells pair up two per line.
                if (i == 0)
                    return 2;
                return 1;
            }
        });
        inner.setAutoMeasureEnabled(true);
        innerRecyclerView.setLayoutManager(inner);
        innerRecyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position1) {
                if (position1 == 0) {
                    TextView title = (TextView) holder.getView(ResourceIds.id.item_ceyan_item_title);
                    title.setText(HttpUtils.getAllContent(detailModel.getName()));
                } else {
                    // Cell i shows score entry i-1. Ids 1, 2 and 3 get fixed subject labels and
                    // any other id a blank one, and an empty score shows " -".
                    int realPosition = position1 - 1;
                    TextView name = (TextView) holder.getView(ResourceIds.id.item_kaoshi_item_name);
                    TextView middle = (TextView) holder.getView(ResourceIds.id.item_kaoshi_item_middle);
                    TextView score = (TextView) holder.getView(ResourceIds.id.item_kaoshi_item_score);
                    String nameString = " ";
                    int _id = detailModel.getAll_course_grade_avg_score().get(realPosition).getId();
                    String ranking = detailModel.getAll_course_grade_avg_score().get(realPosition).getScore();

                    switch (_id) {
                        case 1:
                            nameString = "文科";
                            break;
                        case 2:
                            nameString = "理科";
                            break;
                        case 3:
                            nameString = "艺体";
                            break;
                    }

                    name.setText(nameString);
                    middle.setText("年级均分");
                    score.setText(TextUtils.isEmpty(ranking) ? " -" : " " + ranking + "分");

                }

            }

            @Override
            protected int getLayoutId(int viewType) {
                if (viewType == 0)
                    return ResourceIds.layout.item_ceyan_index_item_head;
                return ResourceIds.layout.item_kaoshi_index_item_content;
            }

            @Override
            public int getItemCount() {
                // The item count is the score entries plus one for the title row.
                return detailModel.getAll_course_grade_avg_score().size() + 1;
            }
        });
        ((BaseAdapter) innerRecyclerView.getAdapter()).setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                MessageCenterFragment.this.onItemClick(position);
            }
        });
    }

    /**
     * Binds an exam row in paper mode. After the title come G grade-average cells, where G is
     * getGradeCount. Next are the average-score papers, then the level papers that start at the
     * first paper with mode 1 or 2. Example: G=2 and sorted papers [avgA, avgB, level] give 6
     * rows: title, 2 grade cells, 2 paper cells and a full-width level row.
     */
    private void bindCeyanPaperItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity dongTaiListEntity = dongTaiList.get(position);
        TextView tvName = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_name);
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_ceyan_index_icon);
        TextView tvTime = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_time);
        RoundBoundTextView rbTvType = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_ceyan_index_type);
        TextView tvButtomGrades = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_buttom_grades);
        final IndexKaoShiDetailModel ceyanModel = (IndexKaoShiDetailModel) dongTaiListEntity.getDetailModels();
        tvName.setText(dongTaiListEntity.getTeacher_name());
        Utils.loadAvatar(tvName.getContext(), dongTaiListEntity.getTeacher_name(), dongTaiListEntity.getSex() + "", ivIcon, dongTaiListEntity.getAvatar(), 14);
        tvTime.setText(Utils.formatCreateTime(String.valueOf(dongTaiListEntity.getCreate())));
        rbTvType.setData(ceyanModel.getType_name(), ResourceIds.color._d63e3e);
        tvButtomGrades.setText(ceyanModel.getObject().toString());
        RecyclerView innerRecyclerView = (RecyclerView) holder.getViewById(ResourceIds.id.item_ceyan_index_recycler);
        final int paperMode;

        //sort course paper
        Collections.sort(ceyanModel.getCourse_paper(), new Comparator<IndexKaoShiDetailModel.CoursePaperEntity>() {
            @Override
            public int compare(IndexKaoShiDetailModel.CoursePaperEntity coursePaperEntity, IndexKaoShiDetailModel.CoursePaperEntity t1) {
                if (coursePaperEntity.getSortPaperMode() < t1.getSortPaperMode())
                    return -1;
                else if (coursePaperEntity.getSortPaperMode() == t1.getSortPaperMode())
                    return 0;
                return 1;
            }
        });


        // -10 marks that no level paper was found. paperMode then counts every paper as an average
        // row.
        int startPosition = -10;//标记第一个考级，考级前行数为平均分的固定行数

        for (int i = 0; i < ceyanModel.getCourse_paper().size(); i++) {
            int paper_mode = ceyanModel.getCourse_paper().get(i).getPaper_mode();
            if (paper_mode == 1 || paper_mode == 2) {
                startPosition = i;
                break;
            }
        }

        if (startPosition == -10)
            paperMode = ceyanModel.getCourse_paper().size();
        else if (startPosition == -1)
            paperMode = 0;
        else {
            paperMode = startPosition;
        }


        GridLayoutManager inner = new GridLayoutManager(getActivity(), 2);
        inner.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (i == 0)
                    return 2;
                else {
                    // A single grade entry spans both columns, as the "全科" row. Otherwise grade
                    // cells are half width.
                    if (getGradeCount(ceyanModel) == 1 && i == 1)
                        return 2;
                    if (i <= getGradeCount(ceyanModel))
                        return 1;
                    // Average papers are half width unless isPaperNameLong says their text is
                    // wider than half the screen. Everything after them is a level paper on its
                    // own full line.
                    if (i < (paperMode + 1 + getGradeCount(ceyanModel))) {
                        if (isPaperNameLong(ceyanModel, i))
                            return 2;
                        return 1;
                    } else {
                        //考级
                        return 2;
                    }
                }
            }
        });
        inner.setAutoMeasureEnabled(true);
        innerRecyclerView.setLayoutManager(inner);
        innerRecyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position1) {
                if (position1 == 0) {
                    TextView title = (TextView) holder.getView(ResourceIds.id.item_ceyan_item_title);
                    title.setText(HttpUtils.getAllContent(ceyanModel.getName()));
                } else {
                    TextView name = (TextView) holder.getView(ResourceIds.id.item_kaoshi_item_name);
                    TextView middle = (TextView) holder.getView(ResourceIds.id.item_kaoshi_item_middle);
                    TextView score = (TextView) holder.getView(ResourceIds.id.item_kaoshi_item_score);

                    // With exactly one grade entry, row 1 shows that entry under the fixed
                    // all-subjects label.
                    if (position1 == 1 && getGradeCount(ceyanModel) == 1) {
                        name.setText("全科");
                        middle.setText("年级均分");
                        String ranking1 = ceyanModel.getAll_course_grade_avg_score().get(0).getScore();
                        score.setText(" " + (TextUtils.isEmpty(ranking1) ? " -" : ranking1 + "分"));
                        return;
                    }
                    if (position1 <= getGradeCount(ceyanModel)) {
                        int _id = ceyanModel.getAll_course_grade_avg_score().get(position1 - 1).getId();
                        String ranking1 = ceyanModel.getAll_course_grade_avg_score().get(position1 - 1).getScore();
                        name.setText(_id == 1 ? "文科" : _id == 2 ? "理科" : _id == 3 ? "艺体" : " ");
                        middle.setText("年级均分");
                        score.setText(TextUtils.isEmpty(ranking1) ? " -" : " " + ranking1 + "分");
                        return;
                    }
                    //平均分

                    if (position1 < (paperMode + 1 + getGradeCount(ceyanModel))) {

                        // Paper index is position1 - 1 - G. With G=2, row 3 shows course_paper[0].
                        String nameString = ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getName();


                        String ranking = "";
                        String ranking1 = TextUtils.isEmpty(ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getAvg_score()) ? " -" : " " + ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getAvg_score() + "分";
                        final String middleText = "年级均分";
                        String scoreText = ranking1 + ranking;
                        middle.setText(middleText);
                        name.setText(nameString);
                        score.setText(scoreText);
                    } else {
                        //考级
                        String nameString = ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getName();
                        // Mode 1 shows the pass/fail label and any other mode the A/B/C/D label. A
                        // paper with total_num 0 shows only that label and " -".
                        String ranking1 = ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getPaper_mode() == 1 ? "合格/不合格" : "A/B/C/D";

                        if (ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getTotal_num() == 0) {
                            name.setText(nameString);
                            middle.setText(ranking1);
                            score.setText(" -");
                            return;
                        }
                        // Both builders start with a space and get a "/" after each item, and
                        // substring drops the last "/". Example: describe [(a,3),(b,5)] gives "
                        // A/B" and " 3/5(人)".
                        StringBuilder middleNameBuilder = new StringBuilder(" ");
                        StringBuilder middleScoreBuilder = new StringBuilder(" ");
                        for (int j = 0; j < ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getDescribe().size(); j++) {
                            middleNameBuilder.append(ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getDescribe().get(j).getName().toUpperCase());
                            middleNameBuilder.append("/");

                            middleScoreBuilder.append(ceyanModel.getCourse_paper().get(position1 - 1 - getGradeCount(ceyanModel)).getDescribe().get(j).getNum());
                            middleScoreBuilder.append("/");
                        }

                        String middleText = middleNameBuilder.toString().substring(0, middleNameBuilder.length() - 1);
                        String scoreText = middleScoreBuilder.toString().substring(0, middleScoreBuilder.length() - 1) + "(人)";

                        name.setText(nameString);
                        middle.setText(middleText);
                        score.setText(scoreText);
                    }

                }

            }

            @Override
            protected int getLayoutId(int viewType) {
                if (viewType == 0)
                    return ResourceIds.layout.item_ceyan_index_item_head;
                return ResourceIds.layout.item_kaoshi_index_item_content;
            }

            @Override
            public int getItemCount() {
                // The count covers the title, all grade entries and all papers. The span lookup
                // and onBindItem divide these rows into the same three bands.
                return ceyanModel.getAll_course_grade_avg_score().size() + ceyanModel.getCourse_paper().size() + 1;
            }
        });
        ((BaseAdapter) innerRecyclerView.getAdapter()).setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position1) {
                MessageCenterFragment.this.onItemClick(position);
            }
        });
    }

    /**
     * Measures the cell's combined text at 18sp and reports it long when wider than half the
     * screen width. The span lookup then gives the cell a full line.
     */
    private boolean isPaperNameLong(IndexKaoShiDetailModel ceyanModel, int position) {

        String nameString1 = ceyanModel.getCourse_paper().get(position - 1 - getGradeCount(ceyanModel)).getName();

        String ranking1 = TextUtils.isEmpty(ceyanModel.getCourse_paper().get(position - 1 - getGradeCount(ceyanModel)).getAvg_score()) ? " -" : " " + ceyanModel.getCourse_paper().get(position - 1 - getGradeCount(ceyanModel)).getAvg_score() + "分";
        final String middleText = "年级均分";
        Paint paint = new Paint();
        paint.setTextSize(Utils.sp2px(getActivity(), 18.0F));

        return paint.measureText(nameString1 + ranking1 + middleText) > Utils.getScreenWidth(getActivity()) / 2;
    }

    /**
     * Rebuilds the text that bindCeyanClassItem shows for class row position-1 and measures it at
     * 18sp against half the screen width. It must build the same strings as that binder for the
     * span decision to match.
     */
    private boolean isClassItemLong(IndexCeYanDetailModel ceyanModel, int paperMode, int position) {
        String middleText;
        String scoreText;

        if (paperMode == 0) {
            scoreText = TextUtils.isEmpty(ceyanModel.getClassX().get(position - 1).getClass_avg_score()) ? "-" : ceyanModel.getClassX().get(position - 1).getClass_avg_score() + "分";
            middleText = ceyanModel.getClassX().get(position - 1).getName() + "均分";
        } else {
            String nameString = ceyanModel.getClassX().get(position - 1).getName();
            String ranking1 = paperMode == 1 ? "合格/不合格" : "A/B/C/D";

            if (ceyanModel.getClassX().get(position - 1).getTotal_number() == 0) {
                middleText = nameString + ranking1;
                scoreText = " -";
            } else {
                StringBuilder middleNameBuilder = new StringBuilder("");
                StringBuilder middleScoreBuilder = new StringBuilder(" ");
                for (int i = 0; i < ceyanModel.getClassX().get(position - 1).getDescribe().size(); i++) {
                    middleNameBuilder.append(ceyanModel.getClassX().get(position - 1).getDescribe().get(i).getName().toUpperCase());
                    middleNameBuilder.append("/");

                    middleScoreBuilder.append(ceyanModel.getClassX().get(position - 1).getDescribe().get(i).getNum());
                    middleScoreBuilder.append("/");
                }

                middleText = middleNameBuilder.toString().substring(0, middleNameBuilder.length() - 1);
                scoreText = middleScoreBuilder.toString().substring(0, middleScoreBuilder.length() - 1) + "(人)";
                middleText = nameString + middleText;

            }
        }
        Paint paint = new Paint();
        paint.setTextSize(Utils.sp2px(getActivity(), 18.0F));

        return paint.measureText(middleText + scoreText) > Utils.getScreenWidth(getActivity()) / 2;
    }

    /**
     * Number of grade-average cells, G, that come before the paper cells in bindCeyanPaperItem.
     */
    private int getGradeCount(IndexKaoShiDetailModel ceyanModel) {
        return ceyanModel.getAll_course_grade_avg_score().size();
    }

    /**
     * Binds a quiz row, with function id 30, one cell per class. Paper mode 0 uses a two-column
     * grid of class averages, widening long cells through isClassItemLong. Other modes use one
     * column with per-level head counts.
     */
    private void bindCeyanClassItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity dongTaiListEntity = dongTaiList.get(position);
        TextView tvName = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_name);
        SimpleDraweeView ivIcon = (SimpleDraweeView) holder.getViewById(ResourceIds.id.item_ceyan_index_icon);
        TextView tvTime = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_time);
        RoundBoundTextView rbTvType = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_ceyan_index_type);
        TextView tvButtomGrades = (TextView) holder.getViewById(ResourceIds.id.item_ceyan_index_buttom_grades);
        final IndexCeYanDetailModel ceyanModel = (IndexCeYanDetailModel) dongTaiListEntity.getDetailModels();
        tvName.setText(dongTaiListEntity.getTeacher_name());
        Utils.loadAvatar(tvName.getContext(), dongTaiListEntity.getTeacher_name(), dongTaiListEntity.getSex() + "", ivIcon, dongTaiListEntity.getAvatar(), 14);
        tvTime.setText(Utils.formatCreateTime(String.valueOf(dongTaiListEntity.getCreate())));
        rbTvType.setData(ceyanModel.getType_name(), ResourceIds.color._d63e3e);
        tvButtomGrades.setText(ceyanModel.getObject().toString());
        RecyclerView innerRecyclerView = (RecyclerView) holder.getViewById(ResourceIds.id.item_ceyan_index_recycler);
        final int paperMode = ceyanModel.getPaper_mode();//0 平均分 1 合格/不合格 其他 等级
        // The grid has two columns only for average mode. In one-column mode every span is 1.
        GridLayoutManager inner = new GridLayoutManager(getActivity(), paperMode == 0 ? 2 : 1);
        inner.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (paperMode == 0) {
                    if (i == 0) {
                        return 2;
                    } else {
                        if (isClassItemLong(ceyanModel, paperMode, i))
                            return 2;
                        else return 1;
                    }
                } else {

                    return 1;
                }
            }
        });

        inner.setAutoMeasureEnabled(true);
        innerRecyclerView.setLayoutManager(inner);
        innerRecyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, int position1) {
                if (position1 == 0) {
                    TextView title = (TextView) holder.getView(ResourceIds.id.item_ceyan_item_title);
                    title.setText(HttpUtils.getAllContent(ceyanModel.getName()));
                } else {
                    int realPosition = position1 - 1;
                    if (paperMode == 0) {
                        TextView score = (TextView) holder.getView(ResourceIds.id.item_ceyan_item_score);
                        TextView name = (TextView) holder.getView(ResourceIds.id.item_ceyan_item_name);
                        if (TextUtils.isEmpty(ceyanModel.getClassX().get(realPosition).getClass_avg_score()))
                            score.setText(" -");
                        else
                            score.setText(" " + ceyanModel.getClassX().get(realPosition).getClass_avg_score() + "分");

                        name.setText(ceyanModel.getClassX().get(realPosition).getName() + "均分");
                    } else {
                        TextView score = (TextView) holder.getView(ResourceIds.id.item_ceyan_item_score);
                        TextView name = (TextView) holder.getView(ResourceIds.id.item_ceyan_item_name);
                        String nameString = ceyanModel.getClassX().get(realPosition).getName();
                        String ranking1 = paperMode == 1 ? "合格/不合格" : "A/B/C/D";

                        // A class with total_number 0 shows its name plus the mode label and " -",
                        // and skips the level counts.
                        if (ceyanModel.getClassX().get(realPosition).getTotal_number() == 0) {
                            name.setText(nameString);
                            name.append(ranking1);

                            score.setText(" -");
                            return;
                        }
                        StringBuilder middleNameBuilder = new StringBuilder("");
                        StringBuilder middleScoreBuilder = new StringBuilder(" ");
                        for (int i = 0; i < ceyanModel.getClassX().get(realPosition).getDescribe().size(); i++) {
                            middleNameBuilder.append(ceyanModel.getClassX().get(realPosition).getDescribe().get(i).getName().toUpperCase());
                            middleNameBuilder.append("/");

                            middleScoreBuilder.append(ceyanModel.getClassX().get(realPosition).getDescribe().get(i).getNum());
                            middleScoreBuilder.append("/");
                        }

                        // Drops the trailing "/" from both builders. Example: levels [(a,4),(b,6)]
                        // give "A/B" after the class name, and " 4/6(人)".
                        String middleText = middleNameBuilder.toString().substring(0, middleNameBuilder.length() - 1);
                        String scoreText = middleScoreBuilder.toString().substring(0, middleScoreBuilder.length() - 1) + "(人)";

                        name.setText(nameString);
                        name.append(middleText);
                        score.setText(scoreText);

                    }
                }

            }

            @Override
            protected int getLayoutId(int viewType) {
                if (viewType == 0)
                    return ResourceIds.layout.item_ceyan_index_item_head;
                return ResourceIds.layout.item_ceyan_item_content;
            }

            @Override
            public int getItemCount() {
                // getClassCount treats a missing model or class list as zero classes, leaving only
                // the title row.
                return getClassCount(ceyanModel) + 1;
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void bindYuejuanItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, int position) {
        // The position is a task index; task rows come first, so no offset is applied. Only the
        // first task shows the header with the total task count.
        final DongTaiIndexModel.DongTaiListEntity taskEntity = taskList.get(position);
        TextView tvTopText = (TextView) holder.getViewById(ResourceIds.id.item_yuejian_top);
        LinearLayout layout = (LinearLayout) holder.getViewById(ResourceIds.id.item_yuejuan_index_layout);
        final TextView tvBodyText = (TextView) holder.getViewById(ResourceIds.id.item_yuejuan_body);
        TextView tvBodyTime = (TextView) holder.getViewById(ResourceIds.id.item_yuejuan_time);
        final TextView stateText = (TextView) holder.getViewById(ResourceIds.id.item_yuejuan_state);
        if (position == 0) {
            tvTopText.setVisibility(View.VISIBLE);
            tvTopText.setText("您有" + getTaskCount() + "条阅卷任务");
        } else
            tvTopText.setVisibility(View.GONE);
        tvBodyTime.setText(Utils.formatCreateTime(String.valueOf(taskEntity.getCreate())));

        String detail = taskEntity.getDetail();
        try {
            // The task detail must hold exam_paper_id, name and is_suspend. getInt and getString
            // throw when one is missing, and the catch below then leaves the row partly bound.
            JSONObject taskEntityJsonObj = new JSONObject(detail.toString());
            final int paperId = taskEntityJsonObj.getInt("exam_paper_id");
            tvBodyText.setText(taskEntityJsonObj.getString("name"));
            // is_suspend 0 shows the in-progress label, 1 the paused label, and any other value
            // hides the state.
            if (taskEntityJsonObj.getInt("is_suspend") == 0) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("阅卷中");
                stateText.setTextColor(getResources().getColor(ResourceIds.color._19A6FB));
            } else if (taskEntityJsonObj.getInt("is_suspend") == 1) {
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("暂停中");
                stateText.setTextColor(getResources().getColor(ResourceIds.color._d8d8d8));
            } else {
                stateText.setVisibility(View.GONE);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click checks the displayed state text. A row showing "暂停中" does not open
                    // the marking screen, and every other row opens it with the paper id.
                    if (!stateText.getText().toString().trim().equals("暂停中"))
                        launchIntent(new Intent(getActivity(), YueJuanActivity.class)
                                .putExtra("id", paperId)
                        );
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns 0 when the model or its class list is null, so getItemCount never dereferences null.
     */
    private int getClassCount(IndexCeYanDetailModel ceyanModel) {
        if (ceyanModel != null && ceyanModel.getClassX() != null)
            return ceyanModel.getClassX().size();
        return 0;
    }

    /**
     * Binds a psychology row, with function id 27. loadDongTai does not parse this id, so the raw
     * detail string itself becomes the body text.
     */
    private void bindXinliItem(com.elretra.manager.commonmodule.widget.refresh.BaseViewHolder holder, final int position) {
        final DongTaiIndexModel.DongTaiListEntity indexModel = dongTaiList.get(position);
        final SimpleDraweeView ivAvarar = (SimpleDraweeView) holder.getViewById(ResourceIds.id.avatar);
        final TextView tvTeacherName = (TextView) holder.getViewById(ResourceIds.id.tvXinliName);
        final TextView tvDate = (TextView) holder.getViewById(ResourceIds.id.tvXinliDate);
        final RoundBoundTextView tvType = (RoundBoundTextView) holder.getViewById(ResourceIds.id.item_xinli_type);
        final TextView tvContent = (TextView) holder.getViewById(ResourceIds.id.tvContent);

        // An empty detail returns before anything is set, leaving the row's views as they were.
        if(TextUtils.isEmpty(dongTaiList.get(position).getDetail())) return;

        Utils.loadAvatar(ivAvarar.getContext(), indexModel.getTeacher_name(), indexModel.getSex() + "", ivAvarar, indexModel.getAvatar(), 12);
        tvTeacherName.setText(indexModel.getTeacher_name());
        tvDate.setText(Utils.formatCreateTime(String.valueOf(indexModel.getCreate())));
        tvType.setData(indexModel.getFunction_name(), ResourceIds.color._d63e3e);
        //content from detail
        tvContent.setText(indexModel.getDetail());
    }


}
