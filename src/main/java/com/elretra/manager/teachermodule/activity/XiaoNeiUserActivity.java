/*
 * Shows a letter-sectioned list of teachers with checkboxes and runs in one of three modes, chosen
 * by the integer "type" extra: 493 picks targets and returns them, 494 creates a group, 495 edits
 * one. initData calls initViewsByType, then loadUsers. loadUsers either reuses the user list
 * already held by the XiaoNeiModelDeal singleton, or requests the teacher list and then the group
 * list. buildUserList merges those two replies into sorted letter sections, flattens them into the
 * singleton's final user list and appends group entries to its group list. preselectUsers then
 * fills selectedTeacherIds and refreshList binds the adapter. That id set is the one selection
 * state read and changed by the rows, the select-all button and the OK handler.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.annotation.UiThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.adapter.expand.StickyRecyclerHeadersDecoration;
import com.elretra.manager.teachermodule.adapter.expand.StickyHeaderAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.AddGroupResponseModel;
import com.elretra.manager.teachermodule.response.TeacherModel;
import com.elretra.manager.teachermodule.response.XiaoNeiGroupModel;
import com.elretra.manager.teachermodule.response.XiaoNeiModelDeal;
import com.elretra.manager.teachermodule.response.XiaoNeiOwnGroupModel;
import com.elretra.manager.teachermodule.response.XiaoNeiTargetModel;
import com.elretra.manager.teachermodule.response.XiaoNeiUserModel;
import com.elretra.manager.teachermodule.utils.SideBar;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class XiaoNeiUserActivity extends BaseActivity {
    RelativeLayout groupLayout;
    TextView groupNameText;
    IconTextView groupIndicator;

    TextView titleText;
    IconTextView closeButton;
    TextView okButton;

    EditText groupNameEdit;

    RecyclerView memberList;
    SideBar sideBar;

    LinearLayout checkedButtonLayout;
    ImageView checkedImage;
    TextView checkedCountText;

    /**
     * Read once in initData from the intent; every later branch (button handling, preselection,
     * finish) compares against these three codes.
     */
    private int type = 493; // 493:选择对象 494:新建群组 495:编辑群组
    // 选择对象用到的变量
    private int[] teacherIds;
    /**
     * Maps a group id to that group's member teacher ids. The first member is stored as an
     * Integer, and each later one is appended as a comma-joined String, e.g. 3 then "3,7".
     */
    HashMap groupTeacherIds = new HashMap<>();
    /**
     * Per group id, how many teachers in the teacher-list reply belong to it; SparseIntArray.get
     * returns 0 for an id not yet seen, which buildUserList uses as its "first member" test.
     */
    private SparseIntArray groupUserCounts = new SparseIntArray();

    // 群组编辑用到的变量
    private int groupId;
    private String groupName;
    /**
     * Read only by the forGroups branch of preselectUsers: each id in it selects every user whose
     * groupids contain it.
     */
    private int[] preselectedGroupIds;

    /**
     * All three validation dialogs are stored here, so each positive-button handler dismisses
     * whichever dialog was built last.
     */
    private ConfirmDialog dialog;

    /**
     * Holds teacher ids, not list positions, so a selection survives re-sorting and is matched
     * against getFinalUser entries by id wherever it is read.
     */
    private Set<Integer> selectedTeacherIds = new HashSet<>();// 被选中的人员

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_xiaonei_user;
    }

    @Override
    public void initViews() {
        groupLayout = (RelativeLayout) findView(ResourceIds.IdRes2.xiaonei_user_group_rl);
        groupNameText = (TextView) findView(ResourceIds.IdRes2.xiaonei_user_group_name);
        groupIndicator = (IconTextView) findView(ResourceIds.IdRes2.xiaonei_user_group_indicator);

        titleText = (TextView) findView(ResourceIds.IdRes2.xiaonei_user_title);
        closeButton = (IconTextView) findView(ResourceIds.IdRes2.xiaonei_user_close);
        okButton = (TextView) findView(ResourceIds.IdRes2.xiaonei_user_ok);

        groupNameEdit = (EditText) findView(ResourceIds.IdRes2.xiaonei_user_et);// 输入群组

        memberList = (RecyclerView) findView(ResourceIds.IdRes2.xiaonei_user_member);
        sideBar = (SideBar) findView(ResourceIds.IdRes2.xiaonei_user_sidebar);

        checkedButtonLayout = (LinearLayout) findView(ResourceIds.IdRes2.xiaonei_user_bottom_checked_btn);

        checkedImage = (ImageView) findView(ResourceIds.IdRes2.xiaonei_user_bottom_checked);
        checkedCountText = (TextView) findView(ResourceIds.IdRes2.xiaonei_user_bottom_checked_shown);
    }

    @Override
    public void initData() {
        // A missing extra falls back to 493, the target-picking mode.
        type = getIntent().getIntExtra("type", 493);
        initViewsByType();
        loadUsers();
    }

    /**
     * Wires the bottom select-all button and OK, then shapes the header per mode; any type other
     * than 493 or 495 gets the create-group layout, but onOkClicked acts only for 493, 494 and
     * 495.
     */
    private void initViewsByType() {
        checkedButtonLayout.setClickable(true);
        checkedButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection changes first, then the counter and checkbox icon are redrawn from the
                // new set size.
                toggleSelectAll();
                updateCheckedUi();
            }
        });

        okButton.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });

        if (type == 493) {
            // 选择对象进入的页面定制
            groupIndicator.setVisibility(View.VISIBLE);
            groupNameEdit.setVisibility(View.GONE);
            titleText.setText("选择对象");

            // 当时传进来的已经选择好的对象
            List<XiaoNeiTargetModel> teacherList = (List<XiaoNeiTargetModel>) getIntent().getSerializableExtra("teacherList");
            // Ids of targets chosen on an earlier visit are kept in teacherIds and later copied
            // into selectedTeacherIds by preselectUsers, once the user list has been loaded.
            if (teacherList != null && teacherList.size() > 0) {
                teacherIds = new int[teacherList.size()];
                for (int i = 0; i < teacherList.size(); i++) {
                    teacherIds[i] = teacherList.get(i).getTeacher_id();
                }
            }
            groupLayout.setClickable(true);
            groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 8 is the one onActivityResult checks for the group picker's
                    // reply.
                    startActivityForResult(new Intent(XiaoNeiUserActivity.this, XiaoNeiGroupActivity.class), 8);
                }
            });
        } else if (type == 495) {
            // 编辑群组进入的页面定制
            groupLayout.setVisibility(View.GONE);
            groupNameEdit.setVisibility(View.VISIBLE);
            titleText.setText("编辑群组");
            // -1 when the extra is absent; preselectUsers reads the member-id extra only when
            // groupId > 0.
            groupId = getIntent().getIntExtra("edit_group", -1);
            groupName = getIntent().getStringExtra("edit_group_name");
            groupNameEdit.setText(groupName);
        } else {
            // 新建群组进入的页面定制
            titleText.setText("创建群组");
            groupLayout.setVisibility(View.GONE);
            groupNameEdit.setVisibility(View.VISIBLE);
        }

        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void onOkClicked() {
        // Pick mode returns a list to the caller, while both group modes send a request to the
        // server first.
        if (type == 493) {
            submitSelectedUsers();
        } else if (type == 494 || type == 495) {
            createOrEditGroup();
        }
    }

    /**
     * 处理选中选择联系人页面 选择了某个人的操作
     */
    private void submitSelectedUsers() {
        // An empty selection only shows a notice and keeps the screen open; nothing is returned.
        if (selectedTeacherIds.size() == 0) {
            dialog = ConfirmDialog.create(this).setMessage("暂无对象").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiaoNeiUserActivity.this.dialog.dismiss();
                }
            }).build();
            dialog.show();
        } else {
            List<XiaoNeiTargetModel> list = new ArrayList<>();
            // Walks getFinalUser in display order, so the returned list follows the on-screen
            // order rather than the order in which rows were tapped.
            for (int i = 0; i < XiaoNeiModelDeal.getInstance().getFinalUser().size(); i++) {
                int teacher_id = XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getTeacher_id();
                if (selectedTeacherIds.contains(teacher_id)) {
                    String name = XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getName();
                    XiaoNeiTargetModel xiaoNeiTargetModel = new XiaoNeiTargetModel().setTeacher_id(teacher_id).setName(name);
                    list.add(xiaoNeiTargetModel);
                }
            }
            Intent intent = new Intent();
            // Sent back under the same "teacherList" key that initViewsByType reads, so reopening
            // the picker with this result preselects the same people.
            intent.putExtra("teacherList", (Serializable) list);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void createOrEditGroup() {
        final String name = groupNameEdit.getText().toString();
        // Empty-name check runs before the pattern check, so an empty field gets its own message.
        if (TextUtils.isEmpty(name)) {
            dialog = ConfirmDialog.create(this).setMessage("请输入群组名称").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiaoNeiUserActivity.this.dialog.dismiss();
                }
            }).build();
            dialog.show();
            return;
        }
        String pattern;
        // A one-character name must be a Latin letter or a CJK ideograph. Longer names start that
        // way and continue with letters, digits, underscores or CJK; e.g. "a1" and "数学_2" pass,
        // "1a" and "a b" fail. matches() needs the whole string, so the first pattern needs no end
        // anchor.
        if (name.length() == 1) {
            pattern = "^[a-zA-Z\\u4e00-\\u9fa5]";
        } else {
            pattern = "^[a-zA-Z\\u4e00-\\u9fa5][a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
        }
        if (!Pattern.compile(pattern).matcher(name).matches()) {
            dialog = ConfirmDialog.create(this).setMessage("只允许输入以中英文文字开头，可包含数字和下划线的内容").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiaoNeiUserActivity.this.dialog.dismiss();
                }
            }).build();
            dialog.show();
            return;
        }

        // Hidden in both callbacks' onAfter, which the success and failure paths share.
        showLoading();

        final OkHttpRequest.Builder builder;
        // Create and edit use different endpoints; only edit sends group_id, taken from the
        // intent.
        if (type == 494) {
            builder = HttpRequests.createSchoolRequest(this, "noticet/group/add");
        } else {
            builder = HttpRequests.createSchoolRequest(this, "noticet/group/edit");
            builder.addParams("group_id", groupId + "");
        }
        builder.addHeader("k12av", "1.1")
                .addParams("group_name", name);
        final StringBuilder stringBuilder = new StringBuilder();
        // teacher_ids is omitted when no one is selected. Otherwise the ids are joined with commas
        // and the trailing comma is cut, e.g. {3, 7} builds "3,7," and sends "3,7"; HashSet sets
        // no fixed order for the ids.
        if (selectedTeacherIds.size() > 0) {
            Iterator<Integer> iterator = selectedTeacherIds.iterator();
            while (iterator.hasNext()) {
                Integer next = iterator.next();
                stringBuilder.append(next).append(",");
            }
            builder.addParams("teacher_ids", stringBuilder.toString().substring(0, stringBuilder.length() - 1));
        }
        if (type == 494) {
            builder.execute(new BaseHttpCallback<BaseModel<AddGroupResponseModel>>() {
                @Override
                public void onSuccess(BaseModel<AddGroupResponseModel> result) {
                    handleAddResult(result);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }

                @Override
                public void onFail(ws_ret ret) {
                    showMessage(memberList, ret.getMsg());
                }

                public void handleAddResult(BaseModel<AddGroupResponseModel> result) {
                    // Uses the id the server returns for the new group, so the locally added group
                    // entry matches the server's record.
                    updateGroupData(result.getData().getId(), name, selectedTeacherIds.size(),
                            stringBuilder.length() > 0 ? stringBuilder.toString().substring(0, stringBuilder.length() - 1) : "");
                }

            });
        } else {
            builder.execute(new BaseHttpCallback<ws_ret>() {
                @Override
                public void onSuccess(ws_ret result) {
                    handleEditResult(result);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    hideLoading();
                }

                @Override
                public void onFail(ws_ret ret) {
                    showMessage(memberList, ret.getMsg());
                }

                public void handleEditResult(ws_ret result) {
                    // Edit reuses the group id from the intent, since the edit reply carries no
                    // model.
                    updateGroupData(groupId, name, selectedTeacherIds.size(),
                            stringBuilder.length() > 0 ? stringBuilder.toString().substring(0, stringBuilder.length() - 1) : "");
                }
            });
        }
    }

    /**
     * 完成之后不必再从服务器拉去数据，可以自己处理最近联系人、分组信息
     */
    private void updateGroupData(int groupId, String name, int userCount, String memberIds) {
        // Create adds a group entry of type -1 at the front of the shared group list and re-sorts
        // it. Collections.sort is stable, so among type -1 entries the new one stays ahead of
        // those already there.
        if (type == 494) { // 创建
            XiaoNeiGroupModel xiaoNeiGroupModel = new XiaoNeiGroupModel();
            xiaoNeiGroupModel.setGroupName(name);
            xiaoNeiGroupModel.setType(-1);
            xiaoNeiGroupModel.setId(groupId);
            xiaoNeiGroupModel.setUserCount(userCount);
            xiaoNeiGroupModel.setIds(memberIds);
            // 将新建的条目放在第一条
            XiaoNeiModelDeal.getInstance().getGroup().add(0, xiaoNeiGroupModel);
            sortGroups();
        } else { // 编辑
            // 获取编辑的分组
            for (int i = 0; i < XiaoNeiModelDeal.getInstance().getGroup().size(); i++) {
                // Updates every entry whose id matches, not just the first.
                if (XiaoNeiModelDeal.getInstance().getGroup().get(i).getId() == groupId) {
                    XiaoNeiModelDeal.getInstance().getGroup().get(i).setUserCount(userCount);
                    XiaoNeiModelDeal.getInstance().getGroup().get(i).setGroupName(name);
                    XiaoNeiModelDeal.getInstance().getGroup().get(i).setIds(memberIds);
                }
            }
            // 之前全部保存的信息需要清除
            XiaoNeiModelDeal.getInstance().removeUserGroupsIdByGroupId(groupId);
        }
        // 然后将选中的人更新掉
        Iterator<Integer> iterator = selectedTeacherIds.iterator();
        // Adds the group id to each selected member's groupids, so group-based preselection sees
        // new members without a reload. Unselected former members are handled by the
        // removeUserGroupsIdByGroupId call above.
        while (iterator.hasNext()) {
            Integer next = iterator.next();
            for (int i = 0; i < XiaoNeiModelDeal.getInstance().getFinalUser().size(); i++) {
                if (XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getTeacher_id() == next) {
                    XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getGroupids().add(groupId);
                }
            }
        }
        // RESULT_OK carries no data; the caller gets the changes through the shared singleton,
        // which finish leaves in place for types other than 493.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * 设置勾选全部
     */
    private void toggleSelectAll() {
        // With no users loaded there is nothing to toggle, and the adapter is left alone.
        if (XiaoNeiModelDeal.getInstance().getFinalUser().size() == 0) {
            return;
        }
        // All-selected is judged by count alone: with 5 users, 5 selected ids clears the set,
        // while 3 selected selects all 5.
        if (selectedTeacherIds.size() == XiaoNeiModelDeal.getInstance().getFinalUser().size()) {
            // 之前是全选的动作现在需要将全部清空
            selectedTeacherIds.clear();
        } else {
            // Clears before filling, so ids that are not in the current list are dropped when
            // everything is selected.
            selectedTeacherIds.clear();
            for (int i = 0; i < XiaoNeiModelDeal.getInstance().getFinalUser().size(); i++) {
                selectedTeacherIds.add(XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getTeacher_id());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created on the first refreshList call; stays null until then, which is why toggleSelectAll
     * checks it.
     */
    private XiaoNeiUserAdapter adapter; // 用户adapter

    /**
     * 加载用户 用户分组 之后开始用户，用户分组的解析工作
     */
    public void loadUsers() {
        // 加载数据
        if (XiaoNeiModelDeal.getInstance().getFinalUser().size() == 0) {
            // Requests the network only when the singleton has no users yet; otherwise it goes
            // straight to preselection and display. The dialog opened here stays up across both
            // requests, because only one onAfter hides it.
            showLoadingDialog("请稍等...", (LoadingDialog) null);
            final OkHttpRequest okHttpRequest = HttpRequests.createSchoolTokenRequest(this, "im/teacher_list")
                    .tag(this)
                    .addHeader("k12av", "1.1")
                    .build();
            okHttpRequest.execute(new BaseHttpCallback<BaseModel<TeacherModel>>() {
                @Override
                public void onSuccess(BaseModel<TeacherModel> result) {
                    handleTeacherList(result);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    // When the teacher request succeeds, loadGroups has already started and its
                    // onAfter hides the loading view. This callback hides it only on paths where
                    // no group request was made, e.g. a failed teacher request.
                    if (!groupsRequested) {
                        hideLoading();
                    }
                }

                @Override
                public void onFail(ws_ret ret) {
                    showMessage(memberList, ret.getMsg());
                }

                // Set in the success path before loadGroups is called, so onAfter, which runs
                // later, sees it.
                private boolean groupsRequested;

                public void handleTeacherList(BaseModel<TeacherModel> result) {
                    groupsRequested = true;
                    loadGroups(result.getData());
                }
            });
        } else {
            preselectUsers(XiaoNeiModelDeal.getInstance().getFinalUser(), false);
        }
    }

    /**
     * Second request of the load chain; its reply is merged with the teacher reply passed in here.
     */
    private void loadGroups(final TeacherModel teacher) {
        final OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(this, "noticet/group/list")
                .addHeader("k12av", "1.1");
        builder.execute(new BaseHttpCallback<BaseModel<XiaoNeiOwnGroupModel>>() {
            @Override
            public void onSuccess(BaseModel<XiaoNeiOwnGroupModel> result) {
                handleGroupList(result);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                hideLoading();
            }

            @Override
            public void onNoData(ws_ret ret) {
                // No-data and failure replies still build the list from the teachers alone,
                // passing null groups, so the screen is not left empty.
                buildUserList(teacher, null);
            }

            @Override
            public void onFail(ws_ret ret) {
                buildUserList(teacher, null);
            }

            public void handleGroupList(BaseModel<XiaoNeiOwnGroupModel> result) {
                buildUserList(teacher, result.getData());
            }

        });
    }


    /**
     * Builds the letter sections, then registers the groups. A teacher with an empty first letter
     * is filed under "#". Each group a teacher belongs to raises that group's count, extends its
     * member-id string and adds or refreshes its group entry. Owned groups then add their members:
     * a teacher already present gets the group id added, anyone else is inserted as a new row.
     * Finally the sections are sorted and flattened into getFinalUser.
     */
    void buildUserList(TeacherModel teacher, XiaoNeiOwnGroupModel groups) {
        List<XiaoNeiUserModel> lists = new ArrayList<>(); // 拼接的好的用户信息
        // 全部拿来归档
        if (teacher != null && teacher.getList() != null && teacher.getList().size() > 0) {
            for (int i = 0; i < teacher.getList().size(); i++) {
                TeacherModel.TeacherEntity teacherEntity = teacher.getList().get(i);
                // Looks up the raw letter, while a new section stores "#" for an empty one, so a
                // lookup for an empty letter never finds an existing "#" section.
                int index = findLetterIndex(lists, teacherEntity.getFirst_letter());
                if (index == -1) { // 新增的字符
                    index = lists.size();
                    XiaoNeiUserModel xiaoNeiUserModel = new XiaoNeiUserModel();
                    if (teacherEntity.getFirst_letter().length() > 0) {
                        xiaoNeiUserModel.setFirst_letter(teacherEntity.getFirst_letter());
                    } else {
                        xiaoNeiUserModel.setFirst_letter("#");
                    }
                    xiaoNeiUserModel.setLists(new ArrayList<XiaoNeiUserModel.UserFilterModel>());
                    lists.add(xiaoNeiUserModel);
                }

                XiaoNeiUserModel.UserFilterModel userFilterModel = new XiaoNeiUserModel.UserFilterModel();
                userFilterModel.setAvatar(teacherEntity.getAvatar())
                        .setName(teacherEntity.getName())
                        .setSex(teacherEntity.getSex())
                        .setTeacher_id(teacherEntity.getTeacher_id());
                if (teacherEntity.getFirst_letter().length() > 0) {
                    userFilterModel.setFirst_letter(teacherEntity.getFirst_letter());
                } else {
                    userFilterModel.setFirst_letter("#");
                }
                // 获取所有的groupid
                Set<Integer> groupSet = new HashSet<>();
                if (teacherEntity.getGroup() != null && teacherEntity.getGroup().size() > 0) {
                    for (int j = 0; j < teacherEntity.getGroup().size(); j++) {
                        // The group id arrives as a string and is parsed here; a non-numeric id
                        // throws NumberFormatException.
                        int id = Integer.valueOf(teacherEntity.getGroup().get(j).getId());
                        // Two teachers in group 12 leave groupUserCounts at 2 for id 12 and
                        // groupTeacherIds at "3,7" when their ids are 3 and 7.
                        int count = groupUserCounts.get(id);
                        if (count == 0) {
                            groupUserCounts.append(id, 1);
                        } else {
                            groupUserCounts.append(id, ++count);
                        }
                        if (groupTeacherIds.get(id) == null) { // 第一次无法获取到老师id
                            groupTeacherIds.put(id, teacherEntity.getTeacher_id());
                        } else {
                            Object object = groupTeacherIds.get(id);
                            groupTeacherIds.put(id, object + "," + teacherEntity.getTeacher_id());
                        }
                        groupSet.add(id);
                        // Runs once per teacher-group pair, so the group entry's count and ids are
                        // overwritten each time with the running totals and end up holding the
                        // final values.
                        addGroupFromEntity(teacherEntity.getGroup().get(j), groupTeacherIds); // 在组里父级添加元素
                    }
                }

                // The set also gains owned-group ids later, through findUserById, in the
                // owned-group merge below.
                userFilterModel.setGroupids(groupSet);
                lists.get(index).getLists().add(userFilterModel);
            }
        }

        // 全部拿来归档
        if (groups != null && groups.getList() != null && groups.getList().size() > 0) {
            for (int i = 0; i < groups.getList().size(); i++) {
                // Collects every member id across this group's letter buckets into one comma
                // string, stored as the group's ids.
                StringBuffer stringBuffer = new StringBuffer();
                XiaoNeiOwnGroupModel.ListEntityX listEntityX = groups.getList().get(i);
                for (XiaoNeiOwnGroupModel.ListEntityX.ListEntity listEntity : listEntityX.getList()) {
                    for (XiaoNeiOwnGroupModel.ListEntityX.ListEntity.DetailEntity detailEntity : listEntity.getDetail()) {
                        stringBuffer.append(detailEntity.getTeacher_id() + ",");
                    }
                }
                // Drops the trailing comma. A group with no detail entries keeps an empty string.
                if (stringBuffer.length() > 0) {
                    stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
                }
                // Owned groups get type -1, the same type updateGroupData gives a newly created
                // group.
                XiaoNeiModelDeal.getInstance().getGroup().add(new XiaoNeiGroupModel()
                        .setGroupName(listEntityX.getGroup_name())
                        .setId(listEntityX.getGroup_id())
                        .setType(-1)
                        .setIds(stringBuffer.toString())
                        .setUserCount(listEntityX.getTeacher_num())
                );
                if (listEntityX.getList() != null && listEntityX.getList().size() > 0) {
                    for (int j = 0; j < listEntityX.getList().size(); j++) {
                        XiaoNeiOwnGroupModel.ListEntityX.ListEntity objectListEntity = listEntityX.getList().get(j);
                        // Owned-group members are grouped under the bucket's own first letter,
                        // using the same "#" rule as teacher entries.
                        int index = findLetterIndex(lists, objectListEntity.getFirst_letter());
                        if (index == -1) { // 新增的字符
                            index = lists.size();
                            XiaoNeiUserModel xiaoNeiUserModel = new XiaoNeiUserModel();
                            if (objectListEntity.getFirst_letter().length() > 0) {
                                xiaoNeiUserModel.setFirst_letter(objectListEntity.getFirst_letter());
                            } else {
                                xiaoNeiUserModel.setFirst_letter("#");
                            }
                            xiaoNeiUserModel.setLists(new ArrayList<XiaoNeiUserModel.UserFilterModel>());
                            lists.add(xiaoNeiUserModel);
                        }

                        // 去掉重复的人比如一个人某联某老师分组有 然后有要要插入到群组里
                        if (objectListEntity.getDetail() != null && objectListEntity.getDetail().size() > 0) {
                            for (int l = 0; l < objectListEntity.getDetail().size(); l++) {
                                XiaoNeiOwnGroupModel.ListEntityX.ListEntity.DetailEntity userModel = objectListEntity.getDetail().get(l);
                                // findUserById scans every section, so a teacher listed in several
                                // places keeps one row and collects all of their group ids.
                                if (findUserById(lists, userModel.getTeacher_id()) != null) { // 说明这个人已经在
                                    findUserById(lists, userModel.getTeacher_id()).getGroupids().add(listEntityX.getGroup_id());
                                } else { // 如没在则插入
                                    // A person found only in an owned group gets a row whose
                                    // groupids hold just this group.
                                    Set<Integer> groupSet = new HashSet<>();
                                    groupSet.add(listEntityX.getGroup_id());
                                    XiaoNeiUserModel.UserFilterModel userFilterModel = new XiaoNeiUserModel.UserFilterModel();
                                    userFilterModel.setAvatar(userModel.getAvatar())
                                            .setName(userModel.getName())
                                            .setGroupids(groupSet)
                                            .setSex(userModel.getSex())
                                            .setTeacher_id(userModel.getTeacher_id());
                                    if (objectListEntity.getFirst_letter().length() > 0) {
                                        userFilterModel.setFirst_letter(objectListEntity.getFirst_letter());
                                    } else {
                                        userFilterModel.setFirst_letter("#");
                                    }
                                    lists.get(index).getLists().add(userFilterModel);
                                }
                            }
                        }
                    }
                }
            }
        }

        // 如果是选择
        if (type == 493) {
            // 默认添加新建群组按钮
            XiaoNeiGroupModel xiaoNeiGroupModel = new XiaoNeiGroupModel();
            // Pick mode appends a type 0, id 0 entry named for creating a group; sortGroups places
            // it after the type -1 groups.
            xiaoNeiGroupModel.setUserCount(0);
            xiaoNeiGroupModel.setId(0);
            xiaoNeiGroupModel.setIds("");
            xiaoNeiGroupModel.setType(0);
            xiaoNeiGroupModel.setGroupName("新建群组");
            XiaoNeiModelDeal.getInstance().getGroup().add(xiaoNeiGroupModel);
        }

        // 通过字母进行排序
        Collections.sort(lists, new Comparator() {
            // Raw Comparator, so the cast below is needed.
            @Override
            public int compare(Object o1, Object o2) {
                return compareUsers((XiaoNeiUserModel) o1, (XiaoNeiUserModel) o2);
            }

            public int compareUsers(XiaoNeiUserModel lhs, XiaoNeiUserModel rhs) {
                // "@" sections sort first and "#" sections last; any other letters compare as
                // strings, e.g. "B" before "C".
                if (lhs.getFirst_letter().equals("@") || rhs.getFirst_letter().equals("#")) {
                    return -1;
                } else if (lhs.getFirst_letter().equals("#") || rhs.getFirst_letter().equals("@")) {
                    return 1;
                } else {
                    return lhs.getFirst_letter().compareTo(rhs.getFirst_letter());
                }
            }
        });

        // Runs after every group entry has been appended, so the final type order covers groups
        // from both replies.
        sortGroups();

        // 得到最终排序后的结果
        for (int i = 0; i < lists.size(); i++) {
            // Flattens the sections in sorted order, so adapter positions index getFinalUser
            // directly and rows sharing a letter sit next to each other.
            for (int j = 0; j < lists.get(i).getLists().size(); j++) {
                XiaoNeiModelDeal.getInstance().getFinalUser().add(lists.get(i).getLists().get(j));
            }
        }
        // 根据是不是创建群组 1. 创建群组不需要预选人
        preselectUsers(XiaoNeiModelDeal.getInstance().getFinalUser(), false);
    }

    /**
     * Returns the first row with that teacher id across all sections, or null when none has it.
     */
    private XiaoNeiUserModel.UserFilterModel findUserById(List<XiaoNeiUserModel> lists, int teacher_id) {
        for (int i = 0; i < lists.size(); i++) {
            for (int j = 0; j < lists.get(i).getLists().size(); j++) {
                if (teacher_id == lists.get(i).getLists().get(j).getTeacher_id()) {
                    return lists.get(i).getLists().get(j);
                }
            }
        }
        return null;
    }

    /**
     * 分组信息分类型排序
     */
    private void sortGroups() {
        // 按类型排序
        Collections.sort(XiaoNeiModelDeal.getInstance().getGroup(), new Comparator() {
            // First pass orders all group entries by ascending type, e.g. -1, then 0, then 1.
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareGroupTypes((XiaoNeiGroupModel) lhs, (XiaoNeiGroupModel) rhs);
            }

            public int compareGroupTypes(XiaoNeiGroupModel lhs, XiaoNeiGroupModel rhs) {
                // Subtraction is safe for the small type codes assigned in this class; it would
                // overflow only for values far apart near the int limits.
                return lhs.getType() - rhs.getType();
            }
        });

        // 类型1、2内按id排序
        Collections.sort(XiaoNeiModelDeal.getInstance().getGroup(), new Comparator() {
            // Reorders only pairs that are both type 1 or both type 2, by ascending id, and
            // returns 0 for any other pair.
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareGroupIds((XiaoNeiGroupModel) lhs, (XiaoNeiGroupModel) rhs);
            }

            public int compareGroupIds(XiaoNeiGroupModel lhs, XiaoNeiGroupModel rhs) {
                if (lhs.getType() == 1 && rhs.getType() == 1) {
                    if (lhs.getId() == rhs.getId()) {
                        return 0;
                    } else {
                        return lhs.getId() > rhs.getId() ? 1 : -1;
                    }
                } else if (lhs.getType() == 2 && rhs.getType() == 2) {
                    if (lhs.getId() == rhs.getId()) {
                        return 0;
                    } else {
                        return lhs.getId() > rhs.getId() ? 1 : -1;
                    }
                } else {
                    return 0;
                }
            }
        });
        // 类型1、2内按id排序
        Collections.sort(XiaoNeiModelDeal.getInstance().getGroup(), new Comparator() {
            // Same id ordering applied a second time over the list left by the previous pass.
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareGroupIds((XiaoNeiGroupModel) lhs, (XiaoNeiGroupModel) rhs);
            }

            public int compareGroupIds(XiaoNeiGroupModel lhs, XiaoNeiGroupModel rhs) {
                if (lhs.getType() == 1 && rhs.getType() == 1) {
                    if (lhs.getId() == rhs.getId()) {
                        return 0;
                    } else {
                        return lhs.getId() > rhs.getId() ? 1 : -1;
                    }
                } else if (lhs.getType() == 2 && rhs.getType() == 2) {
                    if (lhs.getId() == rhs.getId()) {
                        return 0;
                    } else {
                        return lhs.getId() > rhs.getId() ? 1 : -1;
                    }
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * 预选人
     *
     * @param finalUser 最终处理过的人
     * @param forGroups 是否根据选择的分组回选
     */
    void preselectUsers(List<XiaoNeiUserModel.UserFilterModel> finalUser, boolean forGroups) {
        // forGroups selects by group membership after a group choice. Otherwise it restores the
        // selection given at entry: the passed targets in pick mode, or the group's current
        // members in edit mode. Either branch ends in refreshList.
        if (forGroups) { // 根据选择的分组回选用户
            // 根据preselectedGroupIds选中用户
            if (preselectedGroupIds != null) {
                // Each preselected group id selects every user whose groupids include it, so a
                // person in two chosen groups is added once, since the set ignores duplicates.
                if (preselectedGroupIds.length > 0) {
                    for (int i = 0; i < preselectedGroupIds.length; i++) {
                        int id = preselectedGroupIds[i];
                        for (int j = 0; j < finalUser.size(); j++) {
                            if (finalUser.get(j).getGroupids().contains(id)) {
                                int teacher_id = finalUser.get(j).getTeacher_id();
                                selectedTeacherIds.add(teacher_id);
                            }
                        }
                    }
                }
            }
        } else { // 进入界面时回选人员
            // Create mode (494) falls through both branches and starts with nothing selected.
            if (type == 493) {
                if (teacherIds != null && teacherIds.length > 0) {
                    for (int i = 0; i < teacherIds.length; i++) {
                        selectedTeacherIds.add(teacherIds[i]);
                    }
                }
            } else if (type == 495) {
                if (groupId > 0) {
                    // The "list" extra holds comma-separated member ids, e.g. "3,7" selects 3 and
                    // 7. Integer.valueOf throws on any non-numeric piece, including the empty
                    // string that splitting "" yields.
                    String groupUsersId = getIntent().getStringExtra("list");
                    List<String> myList = Arrays.asList(groupUsersId.split(","));
                    for (int i = 0; i < myList.size(); i++) {
                        selectedTeacherIds.add(Integer.valueOf(myList.get(i)));
                    }
                }
            }
        }
        // Called on both paths, so the list and counter always reflect the selection just applied.
        refreshList();
    }

    /**
     * Touches views, so callers must run on the main thread; the HTTP callbacks reach it through
     * buildUserList.
     */
    @UiThread
    void refreshList() {
        // The first call sets up the adapter, layout manager, sticky headers and sidebar listener;
        // later calls only notify, so decorations and listeners are not added twice.
        if (memberList.getAdapter() == null) {
            adapter = new XiaoNeiUserAdapter();
            memberList.setLayoutManager(new LinearLayoutManager(XiaoNeiUserActivity.this, LinearLayoutManager.VERTICAL, false));
            memberList.setAdapter(adapter);
            // The decoration reads header ids from the adapter, so rows that share a first letter
            // share one header.
            final StickyRecyclerHeadersDecoration headerDecor = new StickyRecyclerHeadersDecoration(adapter);
            memberList.addItemDecoration(headerDecor);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    //该字母首次出现的位置
                    int position = adapter.getPositionForLetter(s.charAt(0));
                    // -1 means no row starts with the touched letter, and the list stays where it
                    // is.
                    if (position != -1) {
                        memberList.getLayoutManager().scrollToPosition(position);
                    }
                }
            });
        } else {
            memberList.getAdapter().notifyDataSetChanged();
        }
        // Redrawn after every rebuild, because preselection may have changed the set size.
        updateCheckedUi();
    }

    /**
     * 把Group加入到分组列表中，已存在则更新
     */
    private void addGroupFromEntity(TeacherModel.TeacherEntity.GroupEntity group, HashMap groupTeacherIds) {
        // Refreshes the count and ids of an existing entry with this id, or else adds a new entry
        // carrying the type from the reply.
        if (!updateExistingGroup(Integer.valueOf(group.getId()), groupUserCounts.get(Integer.valueOf(group.getId())), groupTeacherIds)) {
            XiaoNeiGroupModel groupModel = new XiaoNeiGroupModel();
            groupModel.setGroupName(group.getName());
            groupModel.setId(Integer.valueOf(group.getId()));
            groupModel.setType(Integer.valueOf(group.getType()));
            groupModel.setUserCount(groupUserCounts.get(Integer.valueOf(group.getId())));
            // Reads the member string for this id, which buildUserList has just set before calling
            // here.
            groupModel.setIds(groupTeacherIds.get(Integer.valueOf(group.getId())).toString());
            XiaoNeiModelDeal.getInstance().getGroup().add(groupModel);
        }
    }

    /**
     * 更新某个存在的群组人数
     */
    private boolean updateExistingGroup(int groupId, int userCount, HashMap groupTeacherIds) {
        // Returns true as soon as one entry is updated; only the first entry with a matching id
        // changes.
        boolean exists = false;
        // A null or empty group list counts as "not found", so the caller adds a new entry.
        if (XiaoNeiModelDeal.getInstance().getGroup() == null || XiaoNeiModelDeal.getInstance().getGroup().size() == 0) {
            return false;
        }
        for (int i = 0; i < XiaoNeiModelDeal.getInstance().getGroup().size(); i++) {
            if (groupId == XiaoNeiModelDeal.getInstance().getGroup().get(i).getId()) {
                XiaoNeiModelDeal.getInstance().getGroup().get(i).setUserCount(userCount);
                XiaoNeiModelDeal.getInstance().getGroup().get(i).setIds(groupTeacherIds.get(groupId).toString());
                return true;
            } else {
                exists = false;
            }
        }
        return exists;
    }

    /**
     * 判断这个字母是否存在，返回其下标，不存在返回-1
     */
    private int findLetterIndex(List<XiaoNeiUserModel> lists, String first_letter) {
        // Compares with equals, so "a" and "A" would form separate sections.
        if (lists == null || lists.size() == 0) {
            return -1;
        }
        for (int i = 0; i < lists.size(); i++) {
            if (first_letter.equals(lists.get(i).getFirst_letter())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 更新选择UI
     */
    private void updateCheckedUi() {
        // Empty list: unchecked icon and a count of zero, whatever the set holds.
        if (XiaoNeiModelDeal.getInstance().getFinalUser().size() == 0) {
            checkedImage.setImageDrawable(getResources().getDrawable(ResourceIds.DrawableRes2.check_box_uncheck));
            checkedCountText.setText("已选0人");
        } else if (XiaoNeiModelDeal.getInstance().getFinalUser().size() == selectedTeacherIds.size()) {
            // The checked icon shows only when the selected count equals the user count, the same
            // test toggleSelectAll uses.
            checkedImage.setImageDrawable(getResources().getDrawable(ResourceIds.DrawableRes2.check_box_check));
            checkedCountText.setText("已选" + selectedTeacherIds.size() + "人");
        } else {
            checkedImage.setImageDrawable(getResources().getDrawable(ResourceIds.DrawableRes2.check_box_uncheck));
            checkedCountText.setText("已选" + selectedTeacherIds.size() + "人");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Only pick mode calls clear on the shared XiaoNeiModelDeal; in create and edit modes this
        // method leaves it untouched, so the caller can read the locally updated groups.
        if (type == 493) {
            XiaoNeiModelDeal.getInstance().clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 matches the group picker opened from the group row; a cancelled picker
        // changes nothing.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            // Each string under "group_check" is parsed to an int and added to the selection.
            ArrayList<String> checkedIds = data.getStringArrayListExtra("group_check");
            for (int i = 0; i < checkedIds.size(); i++) {
                selectedTeacherIds.add(Integer.valueOf(checkedIds.get(i)));
            }
            // Re-runs preselection with forGroups set, then refreshes the list and counter.
            preselectUsers(XiaoNeiModelDeal.getInstance().getFinalUser(), true);
        }
    }

    /**
     * Every row and header is read from getFinalUser by position, so the list has to be rebuilt or
     * notified whenever that shared list changes.
     */
    public class XiaoNeiUserAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every row is a BaseViewHolder, made by createItemViewHolder, so the cast holds.
            bindItemViewHolder((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutRes2.item_xiaonei_user_item, parent, false));
        }

        public void bindItemViewHolder(final BaseViewHolder viewHolder, final int position) {
            // The id is captured for the click handler, so a tap toggles that teacher even if the
            // set changes before the row is rebound.
            final int teacherId = XiaoNeiModelDeal.getInstance().getFinalUser().get(position).getTeacher_id();
            viewHolder.getRootView().setClickable(true);
            viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap adds or removes only this id; notifyItemChanged(position) redraws just
                    // this row's checkbox.
                    if (selectedTeacherIds.contains(teacherId)) {
                        selectedTeacherIds.remove(teacherId);
                    } else {
                        selectedTeacherIds.add(teacherId);
                    }
                    notifyItemChanged(position);
                    updateCheckedUi();
                }
            });

            ImageView check = (ImageView) viewHolder.getView(ResourceIds.IdRes2.item_xiaonei_user_check);
            // The checkbox state is derived from the set on every bind, so recycled views never
            // keep an old state.
            if (selectedTeacherIds.contains(teacherId)) {
                check.setImageDrawable(getResources().getDrawable(ResourceIds.DrawableRes2.check_box_check));
            } else {
                check.setImageDrawable(getResources().getDrawable(ResourceIds.DrawableRes2.check_box_uncheck));
            }

            TextView txtUserName = (TextView) viewHolder.getView(ResourceIds.IdRes2.item_xiaonei_user_username);
            SimpleDraweeView userLogo = (SimpleDraweeView) viewHolder.getView(ResourceIds.IdRes2.item_xiaonei_user_icon);
            txtUserName.setText(XiaoNeiModelDeal.getInstance().getFinalUser().get(position).getName());
            // Name and sex are passed along with the avatar, with 12 as the final argument.
            Utils.loadAvatar(XiaoNeiUserActivity.this,
                    XiaoNeiModelDeal.getInstance().getFinalUser().get(position).getName(),
                    XiaoNeiModelDeal.getInstance().getFinalUser().get(position).getSex() + "",
                    userLogo,
                    XiaoNeiModelDeal.getInstance().getFinalUser().get(position).getAvatar(),
                    12);
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the char code of the first letter, e.g. 'A' gives 65, so adjacent
            // rows with the same letter share one header.
            return XiaoNeiModelDeal.getInstance().getFinalUser().get(position).getFirst_letter().charAt(0);
        }

        /**
         * 根据字母联动RecyclerView
         *
         * @param section 字母
         * @return 返回该字母第一项的位置，没有则返回-1
         */
        public int getPositionForLetter(char section) {
            // Upper-cases the stored letter before comparing, so a lower-case "a" still matches
            // the sidebar's 'A'. Returns the first match, which sits at the top of that section
            // because rows are sorted.
            for (int i = 0; i < getItemCount(); i++) {
                if (XiaoNeiModelDeal.getInstance().getFinalUser().get(i).getFirst_letter().toUpperCase().charAt(0) == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            // The header layout's root is used directly as the TextView in onBindHeaderViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.LayoutRes2.header_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(String.valueOf(XiaoNeiModelDeal.getInstance().getFinalUser().get(position).getFirst_letter().charAt(0)));
        }

        @Override
        public int getItemCount() {
            // Reads the live shared list size, so nothing here caches a count that could go stale
            // after a rebuild.
            return XiaoNeiModelDeal.getInstance().getFinalUser().size();
        }
    }
}
