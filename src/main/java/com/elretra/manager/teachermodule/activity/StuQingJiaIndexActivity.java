/*
 * Lists students' leave requests from the school server and lets the teacher confirm the pending
 * ones. initData sets the row tap handler and then calls loadLeaves. The loadLeaves callback
 * refills the shared leaves list and calls showLeaves, which rebuilds the adapter in list order,
 * so a row position is also an index into leaves. Tapping a row with status 0 sends the handle
 * request. On success that entry's status is set to 1 locally and the rows are redrawn, with no
 * second list request.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.StudentQingJiaModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 学生请假: the students' leave requests; tapping an unconfirmed one confirms it.
 */
public class StuQingJiaIndexActivity extends BaseActivity {
    /**
     * Backing data for the rows, with one row per entry in this order. It is only cleared and
     * refilled, never reassigned, so the tap listener and callbacks always see the same list.
     */
    private final List<StudentQingJiaModel.ListEntity> leaves = new ArrayList<>();
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_plain_list;
    }

    @Override
    public void initData() {
        ((TextView) findView(R.id.plain_title)).setText("学生请假");
        listView = findView(R.id.plain_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Status 0 is shown as 待确认, and only those rows react to a tap; taps on confirmed
                // rows do nothing.
                if (leaves.get(position).getStatus() == 0) {
                    confirmLeave(leaves.get(position));
                }
            }
        });
        loadLeaves();
    }

    private void loadLeaves() {
        HttpRequests.createSchoolTokenRequest(this, "student_leave/list").addHeader("k12av", "1.1").with(this).build()
                .execute(new BaseHttpCallback<BaseModel<StudentQingJiaModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StudentQingJiaModel> response) {
                        // Cleared before adding so that a repeated load never duplicates entries.
                        // A null data or null list leaves the screen empty instead of failing.
                        leaves.clear();
                        if (response.getData() != null && response.getData().getList() != null) {
                            leaves.addAll(response.getData().getList());
                        }
                        showLeaves();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // An empty reply also empties the list, so rows left over from an earlier
                        // load disappear.
                        leaves.clear();
                        showLeaves();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // On failure the rows already shown stay as they were.
                        showToast(ret.getMsg());
                    }
                });
    }

    private void showLeaves() {
        // Begin and end times are read as seconds and multiplied by 1000 into the milliseconds
        // that Date expects.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        List<String> rows = new ArrayList<>();
        for (StudentQingJiaModel.ListEntity leave : leaves) {
            // Each row shows the class name, then start and end as MM-dd HH:mm, then on a second
            // line the remark and the status label.
            rows.add(leave.getClass_name() + "  " + format.format(new Date(leave.getBegin_time() * 1000)) + " - "
                    + format.format(new Date(leave.getEnd_time() * 1000)) + "\n" + leave.getRemark()
                    + "  " + (leave.getStatus() == 0 ? "待确认" : "已确认"));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void confirmLeave(final StudentQingJiaModel.ListEntity leave) {
        // The loading view shown here is hidden in onAfter below.
        showLoading();
        HttpRequests.createSchoolRequest(this, "student_leave/handle")
                .addHeader("k12av", "1.1")
                .addParams("student_leave_id", leave.getStudent_leave_id() + "")
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret response) {
                        showToast("确认成功");
                        // The same object held in leaves is updated, so showLeaves redraws it as
                        // 已确认 and later taps on that row are ignored.
                        leave.setStatus(1);
                        showLeaves();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showToast(ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }
}
