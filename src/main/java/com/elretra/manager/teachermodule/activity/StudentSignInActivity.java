/*
 * Lists the students of one class and date whose sign_in flag (or sign_out flag, on the sign-out
 * screen) is 0 for one sign record, lets the teacher tick or untick each one, and submits the
 * ticked students in one request. initData reads the intent extras, sets up two grids and calls
 * loadSignList, whose response builds the upper grid through initAdapter, which also creates the
 * lower grid. A tap on an upper row flips that student's state field, which drives the tick image,
 * the lower list of unticked students and the id list onClick sends. onClick joins the ids of
 * state-1 students into studentIds and asks for confirmation, and submitSignIn posts them and
 * closes the screen on success.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.commonmodule.widget.dialog.LoadingDialog;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.DayDetailModel;
import com.elretra.manager.teachermodule.widget.CommonDialog;
import com.elretra.manager.teachermodule.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 一键签到、一键签退
 */
public class StudentSignInActivity extends BaseActivity implements View.OnClickListener {

    private MarqueeTextView titleText;
    private IconTextView backButton;
    private RecyclerView studentRecycler;//待选学生列表
    private RecyclerView nextRecycler;//未勾选学生列表
    private TextView descText;
    private TextView noDataText;//未勾选学生列表为空时的提示
    private TextView signButton;
    private String classId;
    private String date;
    /**
     * Chooses which entry of the day-details list is shown; matched against getSign_id in
     * loadSignList and sent back as sign_id.
     */
    private int signId;
    /**
     * Any value other than 1 is treated as sign-out for labels and filtering, but it is sent to
     * the server as status unchanged.
     */
    private int type;//1-签到，2-签退
    private CommonAdapter<DayDetailModel.ListBean.SignListBean> adapter;
    private CommonAdapter<DayDetailModel.ListBean.SignListBean> nextAdapter;
    /**
     * Students whose state a tap has just set to 0, in tap order; it backs the lower grid and
     * decides whether noDataText shows. A tap that sets state back to 1 removes the student again.
     */
    List<DayDetailModel.ListBean.SignListBean> selectedStudents = new ArrayList<>();

    /**
     * Comma-separated student ids built in onClick just before the confirm dialog and read later
     * by submitSignIn.
     */
    private String studentIds;

    @Override
    public int getLayoutId() {
        return R.layout.activity_student_sign_in;
    }

    @Override
    public void initViews() {
        studentRecycler = (RecyclerView) findView(R.id.recycler);
        nextRecycler = (RecyclerView) findView(R.id.recycler_next);
        signButton = (TextView) findView(R.id.tv_qian_tui);
        descText = (TextView) findView(R.id.tv_des);
        noDataText = (TextView) findView(R.id.tv_no_data);

        titleText = (MarqueeTextView) findView(R.id.normal_topbar_title);
        backButton = (IconTextView) findView(R.id.normal_topbar_back);

        backButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        classId = getIntent().getStringExtra("class_id");
        date = getIntent().getStringExtra("date");
        // When the extras are missing, sign_id defaults to 0 and type to 1 (sign-in).
        signId = getIntent().getIntExtra("sign_id", 0);
        type = getIntent().getIntExtra("type", 1);

        // Nested scrolling is turned off for the upper grid only; the lower grid keeps the
        // default.
        studentRecycler.setNestedScrollingEnabled(false);

        // The upper grid has 4 columns with 10dp gaps; the lower grid below has 6 columns with 4dp
        // gaps for its smaller items.
        GridLayoutManager studentL = new GridLayoutManager(context, 4);
        studentRecycler.setLayoutManager(studentL);
        studentRecycler.addItemDecoration(new GridSpacingItemDecoration(4, Utils.dip2px(context, 10), false));

        GridLayoutManager nextL = new GridLayoutManager(context, 6);
        nextRecycler.setLayoutManager(nextL);
        nextRecycler.addItemDecoration(new GridSpacingItemDecoration(6, Utils.dip2px(context, 4), false));

        loadSignList();
        // Type 1 labels the screen for sign-in and the lower list as absent students; anything
        // else labels it for sign-out and the lower list as students staying at school.
        if (type == 1) {
            signButton.setText("一键签到");
            titleText.setText("一键签到");
            descText.setText("未到人员");
        } else {
            signButton.setText("一键签退");
            titleText.setText("一键签退");
            descText.setText("留校人员");
        }
    }

    private void loadSignList() {
        // This loading dialog is hidden in onAfter, not in onSuccess or onFail.
        showLoading("请稍后...", (LoadingDialog) null);
        HttpRequests.createSchoolTokenRequest(this, "classcard/attendance_sheet/day_details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("date", date)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DayDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DayDetailModel> o) {
                        handleSuccess(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        showMessage(signButton, result.getMsg());
                    }

                    public void handleSuccess(BaseModel<DayDetailModel> model) {
                        // A response without data or list creates no adapter, so the sign button
                        // later reports that no student is chosen.
                        if (model.getData() == null || model.getData().getList() == null) {
                            return;
                        }
                        List<DayDetailModel.ListBean.SignListBean> datas = new ArrayList<>();
                        // Starts as a fresh ListBean rather than null, so an unmatched sign id
                        // still reaches the getSign_list check below.
                        DayDetailModel.ListBean signBean = new DayDetailModel.ListBean();
                        for (DayDetailModel.ListBean bean : model.getData().getList()) {
                            // The first entry with a matching sign id wins; any later entries with
                            // the same id are ignored.
                            if (bean.getSign_id() == signId) {
                                signBean = bean;
                                break;
                            }
                        }

                        if (signBean.getSign_list() == null) {
                            return;
                        }
                        // Keeps only students whose flag for this action is 0: the sign_in flag
                        // for type 1, otherwise sign_out. Example: three students with sign_in 0,
                        // 1, 0 give a two-item grid on the sign-in screen.
                        for (DayDetailModel.ListBean.SignListBean bean : signBean.getSign_list()) {
                            if (type == 1) {
                                //签到
                                if (bean.getSign_in() == 0) {
                                    datas.add(bean);
                                }
                            } else {
                                //签退
                                if (bean.getSign_out() == 0) {
                                    datas.add(bean);
                                }
                            }
                        }

                        // If a grid already exists, its rows are replaced rather than building a
                        // second adapter and lower grid.
                        if (adapter != null) {
                            adapter.setData(datas);
                        } else {
                            initAdapter(datas);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        super.onNoData(result);
                    }
                });
    }

    private void initAdapter(List<DayDetailModel.ListBean.SignListBean> students) {
        adapter = new CommonAdapter<DayDetailModel.ListBean.SignListBean>(context, R.layout.item_student, students) {
            @Override
            public void convert(ViewHolder holder, final DayDetailModel.ListBean.SignListBean student) {
                holder.setText(R.id.tv_name, student.getStudent_name());

                // State 1 shows the tick image and every other value hides it. Both branches set
                // the visibility because rows are recycled.
                if (student.state == 1) {
                    holder.setVisible(R.id.img, true);
                } else {
                    holder.setVisible(R.id.img, false);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips 1 to 0 and any other value to 1, then redraws the whole grid so
                        // the tick follows the new state.
                        student.state = student.state == 1 ? 0 : 1;
                        notifyDataSetChanged();

                        // A student switched to 0 (unticked) joins the lower list, and one
                        // switched back to 1 leaves it. Example: tapping a ticked student adds
                        // them, and tapping again removes them.
                        if (student.state == 0) {
                            selectedStudents.add(student);
                        } else {
                            selectedStudents.remove(student);
                        }
                        if (selectedStudents == null || selectedStudents.size() == 0) {
                            noDataText.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.GONE);
                        }

                        // initAdapter creates nextAdapter before any row can be tapped, so this
                        // passes the shared list to the existing adapter.
                        if (nextAdapter != null) {
                            nextAdapter.setData(selectedStudents);
                        } else {
                            initNextAdapter(selectedStudents);
                        }
                    }
                });
            }
        };
        studentRecycler.setAdapter(adapter);
        // Creates the lower grid with no data; the first tap supplies selectedStudents.
        initNextAdapter(null);
    }

    private void initNextAdapter(List<DayDetailModel.ListBean.SignListBean> selectedStudents) {
        // The parameter, not the field of the same name, becomes the adapter data, and initAdapter
        // passes null here.
        nextAdapter = new CommonAdapter<DayDetailModel.ListBean.SignListBean>(context, R.layout.item_student_next, selectedStudents) {
            @Override
            public void convert(ViewHolder holder, DayDetailModel.ListBean.SignListBean student) {
                holder.setText(R.id.tv_name, student.getStudent_name());
            }
        };
        nextRecycler.setAdapter(nextAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.normal_topbar_back) {
            finish();
        } else if (v.getId() == R.id.tv_qian_tui) {
            // There is nothing to send when the grid was never built or holds no students.
            if (adapter == null
                    || adapter.getData() == null
                    || adapter.getData().size() == 0) {
                SnackbarUtils.showShortSnackbar(studentRecycler, "请选择学生");
                return;
            }

            StringBuffer idBuffer = new StringBuffer();
            // Only rows with state 1 are sent, so the students shown in the lower list stay out.
            // Example: ticked ids 12 and 15 build "12,15,".
            for (DayDetailModel.ListBean.SignListBean bean : adapter.getData()) {
                if (bean.state == 1) {
                    idBuffer.append(bean.getStudent_id()).append(",");
                }
            }
            // Rows exist, but none of them is ticked.
            if (idBuffer.length() == 0) {
                SnackbarUtils.showShortSnackbar(studentRecycler, "请选择学生");
                return;
            }

            // Drops the trailing comma, so "12,15," becomes "12,15". idBuffer is non-empty here,
            // so the index is valid.
            studentIds = idBuffer.deleteCharAt(idBuffer.length() - 1).toString();
            if (type == 1) {
                showConfirmDialog("确定将所选学生全部上学签到吗", type, signId);
            } else {
                showConfirmDialog("确定将所选学生全部上学签退吗", type, signId);
            }
        }
    }

    /**
     * The confirm button passes type and sign id as strings; for example, 2 and 5 become "2" and
     * "5".
     */
    private void showConfirmDialog(String cont, int type, int signId) {
        CommonDialog
                .with(this)
                .setMessage(cont)
                .setPositiveButton("确定", (dialog, which) -> submitSignIn(type + "", signId + ""))
                .setNegativeButton("取消")
                .create()
                .show();
    }

    /**
     * @param status 1-签到，2-签退
     */
    private void submitSignIn(String status, String signId) {
        Log.i("test3", "student_ids=" + studentIds);
        // This dialog is hidden in onAfter, and onFail and onNoData also hide it directly.
        showLoading("请稍等...", (LoadingDialog) null);
        HttpRequests.createSchoolRequest(this, "classcard/attendance_sheet/one_key_setup")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("date", date)
                .addParams("status", status)
                .addParams("sign_id", signId)
                .addParams("student_ids", studentIds)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DayDetailModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DayDetailModel> o) {
                        handleSuccess(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(studentRecycler, result.getMsg());
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(studentRecycler, result.getMsg());
                        hideLoading();
                    }

                    public void handleSuccess(BaseModel model) {
                        // Only status "2" gives the sign-out message; any other status reports
                        // sign-in. The screen closes in both cases.
                        if (status.equals("2")) {
                            SnackbarUtils.showShortSnackbar(studentRecycler, "签退成功");
                        } else {
                            SnackbarUtils.showShortSnackbar(studentRecycler, "签到成功");
                        }
                        finish();
                    }
                });
    }
}
