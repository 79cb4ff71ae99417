/*
 * Shows the class-card menu for one class and opens the screen behind each entry. initData reads
 * the class name, class id and class-card id from the launching intent, sets the title and calls
 * loadClassMenu. A successful load stores the payload in classCardMenu and builds or refreshes the
 * list adapter. Each row is driven by the first entry of its list, with an optional second entry
 * shown as a separately clickable front label. Row taps pick a screen by function id, and the row
 * switch sends either the face-entry or the lock status request, all using the shared class id
 * field.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.ClassCardMenuClassModel;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

public class ElectronClassActivity extends BaseActivity {

    private IconTextView backView;
    private MarqueeTextView titleView;
    private RecyclerView recyclerView;
    private String className;
    /**
     * Replaced on each successful menu load; the adapter reads rows from it on every bind and
     * count, so it must be set before setupMenuAdapter runs.
     */
    private ClassCardMenuClassModel classCardMenu;
    /**
     * Null until the first successful load; later loads only notify it, so the layout manager,
     * decoration and click listener are attached once.
     */
    private BaseAdapter menuAdapter;
    private String classId;
    private String classCardId;

    @Override
    public int getLayoutId() {
        return R.layout.actitivy_electron_class;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_list);
        backView = (IconTextView) findView(R.id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(R.id.normal_topbar_title);
    }

    @Override
    public void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Extras are read before loadClassMenu because that request sends classId; a missing extra
        // leaves the field null and it is still sent.
        className = getIntent().getStringExtra("class_name");
        classId = getIntent().getStringExtra("class_id");
        classCardId = getIntent().getStringExtra("classcard_id");
        titleView.setText(className);
        loadClassMenu();

    }

    /**
     * 电子班牌班级主页
     */
    private void loadClassMenu() {
        // Shown here and hidden in onAfter below, not in the individual result callbacks.
        showLoading("请稍后...", null);
        // Every request in this activity sends the k12av header with value 1.1.
        HttpRequests.createSchoolTokenRequest(this, "school_public/2b_app_classcard_class_menu")
                .with(this)
                .addParams("class_id", classId)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<ClassCardMenuClassModel>>() {

                    @Override
                    public void onSuccess(BaseModel<ClassCardMenuClassModel> o) {

                        setMenu(o);

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret ret) {

                        // Shows the server's message on a short snackbar anchored to the list.
                        SnackbarUtils.showShortSnackbar(recyclerView, ret
                                .getMsg());
                    }

                    // Not an override; it is called only from onSuccess above and builds or
                    // refreshes the adapter from the new payload.
                    public void setMenu(BaseModel<ClassCardMenuClassModel> model) {

                        classCardMenu = model.getData();
                        setupMenuAdapter();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);

                        SnackbarUtils.showShortSnackbar(recyclerView, ret
                                .getMsg());
                    }
                });
    }

    /**
     * 通讯录 人脸录入 开关
     *
     * @param status 1:开启 0:关闭
     */
    private void setFaceEntryStatus(final String status) {

        // Sends status 1 or 0 for the class; status is final so the success text can pick between
        // the on and off wording. No loading indicator is shown for this request.
        HttpRequests.createSchoolRequest(this, "school_public/face_entry_set")
                .with(this)
                .addParams("class_id", classId)
                .addParams("status", status)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> o) {

                        onStatusSet(o);

                    }

                    @Override
                    public void onFail(ws_ret ret) {

                        SnackbarUtils.showShortSnackbar(recyclerView, ret
                                .getMsg());
                    }

                    public void onStatusSet(BaseModel<Object> model) {

                        // The message is chosen from the requested status, not from the response
                        // body, e.g. status "1" shows 已开启 and "0" shows 已关闭.
                        SnackbarUtils.showShortSnackbar(recyclerView, status.equals("1") ? "已开启" : "已关闭");
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);

                        SnackbarUtils.showShortSnackbar(recyclerView, ret
                                .getMsg());
                    }
                });
    }

    /**
     * 班牌锁定状态 开关
     *
     * @param status 1:开启 0:关闭
     */
    private void setClassLockStatus(final String status) {

        // Same request pattern as setFaceEntryStatus against the lock endpoint; the switch
        // listener calls it for rows whose first entry is not function id 6.
        HttpRequests.createSchoolRequest(this, "classcard/lock/status")
                .with(this)
                .addParams("class_id", classId)
                .addParams("status", status)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<Object>>() {

                    @Override
                    public void onSuccess(BaseModel<Object> o) {

                        onStatusSet(o);

                    }

                    @Override
                    public void onFail(ws_ret ret) {

                        SnackbarUtils.showShortSnackbar(recyclerView, ret
                                .getMsg());
                    }

                    public void onStatusSet(BaseModel<Object> model) {

                        SnackbarUtils.showShortSnackbar(recyclerView, status.equals("1") ? "已开启" : "已关闭");
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        super.onNoData(ret);

                        SnackbarUtils.showShortSnackbar(recyclerView, ret
                                .getMsg());
                    }
                });
    }

    /**
     * Creates the adapter on the first call and only calls notifyDataSetChanged afterwards,
     * because the adapter reads classCardMenu directly instead of holding its own list.
     */
    private void setupMenuAdapter() {
        if (menuAdapter == null) {
            menuAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder holder, int position) {

                    // Rows map one to one onto classCardMenu.getMenu(); getItemCount below returns
                    // its size.
                    final ClassCardMenuClassModel.MenuBean menu = classCardMenu.getMenu().get(position);

                    TextView frontTextView = (TextView) holder.getView(R.id.tv_class_fengcai);

                    TextView textView = (TextView) holder.getView(R.id.tv_name);

                    Switch switchButton = (Switch) holder.getView(R.id.switch_btn);

                    // A row with a null or empty list gets no text, visibility or listener set.
                    if (menu.getList() == null || menu.getList().size() == 0) {
                        return;
                    }
                    // The first entry names the row. A second entry, if present, fills the front
                    // label, e.g. a list of two entries shows both names while a list of one hides
                    // the label; entries past the second are not shown.
                    textView.setText(menu.getList().get(0).getFunction_name());
                    frontTextView.setVisibility(menu.getList().size() > 1 ? View.VISIBLE : View.GONE);
                    if (menu.getList().size() > 1) {
                        frontTextView.setText(menu.getList().get(1).getFunction_name());
                    }
                    // Only function ids 6 and 28 set the switch. For any other id, the switch is
                    // hidden.
                    switchButton.setOnCheckedChangeListener(null);
                    if (menu.getList().get(0).getFunction_id() == 6) {
                        switchButton.setVisibility(menu.getList().get(0).getFunction_id() == 6 ? View.VISIBLE : View.GONE);
                        switchButton.setChecked(menu.getList().get(0).getFunction_id() == 6 && menu.getList().get(0).getStatus() == 1 ? true : false);
                    } else if (menu.getList().get(0).getFunction_id() == 28) {
                        switchButton.setVisibility(menu.getList().get(0).getFunction_id() == 28 ? View.VISIBLE : View.GONE);
                        switchButton.setChecked(menu.getList().get(0).getFunction_id() == 28 && menu.getList().get(0).getStatus() == 1 ? true : false);
                    } else {
                        switchButton.setVisibility(View.GONE);
                    }
                    //主导航不是人脸录入 则显示箭头
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, menu.getList().get(0).getFunction_id() == 6 ? null : getResources().getDrawable(R.drawable.icon_enter), null);

                    // Only entry index 1 is read here, which exists whenever the label is visible.
                    // Function id 31 opens the billboard screen with the class-card id; any other
                    // id opens the student list with that id passed as function_id.
                    frontTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (menu.getList().get(1).getFunction_id() == 31) {//公告信息 进入二级页面
                                Intent intent = new Intent(ElectronClassActivity.this, BillboardsActivity.class);
                                intent.putExtra("class_name", className);
                                intent.putExtra("class_id", classId);
                                intent.putExtra("classcard_id", classCardId);
                                intent.putExtra("power", menu.getList().get(1).getPower());
                                openActivity(intent);

                            } else {

                                Intent intent = new Intent(ElectronClassActivity.this, NormativeStudentsActivity.class);
                                intent.putExtra("class_name", className);
                                intent.putExtra("class_id", classId);
                                intent.putExtra("power", menu.getList().get(1).getPower());
                                intent.putExtra("function_id", menu.getList().get(1).getFunction_id());
                                openActivity(intent);
                            }

                        }
                    });

                    // The listener is attached after setChecked, so binding a row does not send a
                    // request. The listener from a recycled holder is cleared before the
                    // setChecked call above.
                    switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            // Id 6 goes to the face-entry request and every other id to the lock
                            // request; since the switch is visible only for ids 6 and 28, the lock
                            // branch is reached from id 28 rows.
                            if (menu.getList().get(0).getFunction_id() == 6) {

                                setFaceEntryStatus(isChecked ? "1" : "0");
                            } else {

                                setClassLockStatus(isChecked ? "1" : "0");
                            }
                        }
                    });
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_electron_class;
                }

                @Override
                public int getItemCount() {
                    return classCardMenu.getMenu().size();
                }
            };
            // Layout manager, adapter, 10dp spacing decoration and click listener are set only in
            // this first-time branch, so repeated loads do not stack decorations.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(menuAdapter);
            recyclerView.addItemDecoration(new SpacesItemDecoration(Utils.dp2px(this, 10.0F), true));
            menuAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // Taps on rows with no entries are ignored. Otherwise the first entry's
                    // function id picks the target, and ids without a case do nothing.
                    if (classCardMenu.getMenu().get(position).getList() == null || classCardMenu.getMenu().get(position).getList().size() == 0) {
                        return;
                    }
                    ClassCardMenuClassModel.MenuBean.ListBean model = classCardMenu.getMenu().get(position).getList().get(0);

                    switch (model.getFunction_id()) {

                        case 5://考勤管理

                            // Each target screen gets the class id plus the tapped entry's power
                            // value.
                            Intent intent = new Intent(ElectronClassActivity.this, AttendanceStatisticsActivity.class);
                            intent.putExtra("class_id", classId);
                            intent.putExtra("power", model.getPower());
                            openActivity(intent);

                            break;

                        case 1://校长公告

                            intent = new Intent(ElectronClassActivity.this, GongGaoListActivity.class);

                            intent.putExtra("publish_type", 2);//2校长公告 1班级公告
                            intent.putExtra("class_id", classId);
                            intent.putExtra("power", model.getPower());
                            openActivity(intent);

                            break;

                        case 2://班级公告

                            intent = new Intent(ElectronClassActivity.this, GongGaoListActivity.class);
                            intent.putExtra("publish_type", 1);//2校长公告 1班级公告
                            intent.putExtra("class_id", classId);
                            intent.putExtra("power", model.getPower());
                            openActivity(intent);

                            break;

                        case 3://成长树

                            intent = new Intent(ElectronClassActivity.this, GongGaoListActivity.class);
                            intent.putExtra("publish_type", 3);//2校长公告 1班级公告 3成长树
                            intent.putExtra("class_id", classId);
                            intent.putExtra("power", model.getPower());
                            openActivity(intent);
                            break;

                        case 4://通讯录

                            // Ids 4 and 27 both open the student list; the function_id extra tells
                            // that screen which one it was.
                            intent = new Intent(ElectronClassActivity.this, NormativeStudentsActivity.class);
                            intent.putExtra("class_name", className);
                            intent.putExtra("class_id", classId);
                            intent.putExtra("power", model.getPower());
                            intent.putExtra("function_id", 4);
                            openActivity(intent);
                            break;

                        case 26://朋友圈

                            // The friends circle screen is reached through a router path, passing
                            // class_id as a String and power as an int.
                            ARouter.getInstance().build("/parent/FriendsCircleActivity")
                                    .withString("class_id", classId)
                                    .withInt("power", model.getPower())
                                    .navigation();
                            break;

                        case 27: //课程表模块的录入入口

                            intent = new Intent(ElectronClassActivity.this, NormativeStudentsActivity.class);
                            intent.putExtra("class_name", className);
                            intent.putExtra("class_id", classId);
                            intent.putExtra("power", model.getPower());
                            intent.putExtra("function_id", 27);
                            openActivity(intent);
                            break;


                        case 31://公告信息 进入二级页面

                            intent = new Intent(ElectronClassActivity.this, BillboardsActivity.class);
                            intent.putExtra("class_name", className);
                            intent.putExtra("class_id", classId);
                            intent.putExtra("classcard_id", classCardId);
                            intent.putExtra("power", model.getPower());
                            openActivity(intent);
                            break;
                        case 32:
                            // Id 32 first asks the server to push a screenshot and opens the
                            // screenshot screen only after that request succeeds.
                            pushScreenshot();
                            break;
                    }


                }
            });
        } else {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void pushScreenshot() {

        showLoadingDialog();

        // Uses the inherited context field for the request, and the dialog opened above is hidden
        // in both result callbacks.
        HttpRequests.createSchoolRequest(context, "classcard/screenshot/push")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {

                    @Override
                    public void onSuccess(ws_ret o) {

                        onPushed(o);

                    }

                    @Override
                    public void onFail(ws_ret ret) {

                        hideLoading();

                        // Failure shows a fixed network-error text instead of the server message.
                        SnackbarUtils.showShortSnackbar(recyclerView, "网络错误");
                    }

                    // Hides the dialog and opens ScreenShotActivity for the same class id; the
                    // response body is not read.
                    public void onPushed(ws_ret ret) {

                        hideLoading();

                        Intent intent = new Intent(ElectronClassActivity.this, ScreenShotActivity.class);
                        intent.putExtra("class_id", classId);
                        openActivity(intent);
                    }
                });
    }
}
