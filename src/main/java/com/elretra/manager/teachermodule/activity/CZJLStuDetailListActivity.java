/*
 * Shows the students of one class in a three-column grid for multi-selection, pre-checks the ids
 * passed in, and returns the class id with the new selection. initData runs refreshAll, which
 * reads the intent, sets up the top bar, then requests the students. On success, handleData
 * appends them, applies the incoming ids through fillChecked, refreshes the "selected" count and
 * builds the grid. The checked flag on each student is the shared state: item taps, the select-all
 * row and the confirm button all read or write it. The count label is recomputed after each
 * change.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.CZJLClassStuModel;

import java.util.ArrayList;
import java.util.List;

public class CZJLStuDetailListActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    TextView countText;
    ImageView chooseIcon;
    RecyclerView recyclerView;
    LinearLayout chooseView;
    private IconTextView backButton;
    private IconTextView confirmButton;
    private String classId;
    private String className;
    private BaseAdapter adapter;
    /**
     * Starts empty, and handleData appends to it rather than replacing it. selectAll relies on the
     * empty check to avoid touching the adapter before setupList has created it.
     */
    private List<CZJLClassStuModel.ListEntity> students = new ArrayList<>();
    /**
     * Toggle state of the select-all row. fillChecked sets it to true when the incoming id count
     * equals the student count. Individual item taps do not change it.
     */
    private boolean allSelected = false;
    /**
     * Comma-separated student ids, for example "3,9". It is read from the intent and rebuilt from
     * the checked flags on confirm.
     */
    private String stuIds = "";
    /**
     * Only the value "1" makes requestStudents send an is_xuanxiu parameter.
     */
    private String isXuanxiu = "0";

    @Override
    public int getLayout() {
        return ResourceIds.LayoutRes2.activity_czjl_stu_detail_list;
    }

    @Override
    public void initViews() {
        countText = (TextView) findView(ResourceIds.IdRes2.num);
        chooseIcon = (ImageView) findView(ResourceIds.IdRes2.img);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.recycler);
        chooseView = (LinearLayout) findView(ResourceIds.IdRes2.view_choose);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (TextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        confirmButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        chooseView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        refreshAll();
    }

    void refreshAll() {
        readIntent();
        setupTopbar();
        requestStudents();
    }

    private void readIntent() {
        classId = getIntent().getStringExtra("class_id");
        className = getIntent().getStringExtra("class_name");
        isXuanxiu = getIntent().getStringExtra("is_xuanxiu");
        // A null or empty extra becomes "", so fillChecked skips splitting.
        stuIds = TextUtils.isEmpty(getIntent().getStringExtra("stu_id")) ? "" : getIntent().getStringExtra("stu_id");
    }

    private void setupTopbar() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText.setText(className);
        confirmButton.setText("确认");
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void requestStudents() {
        OkHttpRequest.Builder builder = HttpRequests.createSchoolTokenRequest(this, "school/setting/get_class_students")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId);
        // Any value other than "1" sends only class_id.
        if (isXuanxiu.equals("1")) {
            builder.addParams("is_xuanxiu",isXuanxiu);
        }
        builder.build()
                .execute(new BaseHttpCallback<BaseModel<CZJLClassStuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CZJLClassStuModel> data) {
                        handleData(data);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // Both failure and no-data show the server message anchored to the list.
                        // No grid is built, and the count label keeps its layout text.
                        showMessage(recyclerView,error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        showMessage(recyclerView,error.getMsg());
                    }
                });
    }

    public void handleData(BaseModel<CZJLClassStuModel> baseModel) {
        students.addAll(baseModel.getData().getList());
        fillChecked();
        updateCount();
        setupList();
    }

    private void fillChecked() {
        if (!TextUtils.isEmpty(stuIds)) {
            String[] ids = stuIds.split(",");
            // The select-all icon is turned on by comparing counts only. For example, "3,7,9"
            // against three students turns it on, whether or not those ids match the students.
            if (ids.length == students.size()) {
                allSelected = true;
                chooseIcon.setBackground(getResources().getDrawable(ResourceIds.DrawableRes2.choose));
            }
            // Each id is parsed with Integer.parseInt, which throws NumberFormatException on a
            // non-numeric piece. A student is checked whenever its student_id equals the parsed
            // id, and ids with no match are ignored.
            for (int i = 0; i < ids.length; i++) {
                for (int j = 0; j < students.size(); j++) {
                    if (Integer.parseInt(ids[i]) == students.get(j).getStudent_id()) {
                        students.get(j).setChecked(true);
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupList() {
        // Three columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseAdapter() {
            @Override
            @SuppressLint("SetTextI18n")
            protected void onBindItem(BaseViewHolder holder, int position) {
                RelativeLayout relativeLayout = (RelativeLayout) holder.getView(ResourceIds.IdRes2.item_linear);
                TextView text = (TextView) holder.getView(ResourceIds.IdRes2.text);
                ImageView mark = (ImageView) holder.getView(ResourceIds.IdRes2.jiaobiao);
                // The label is the sequence number, a space, then the name, for example "12 Li".
                text.setText(students.get(position).getSequence_no() + " " + students.get(position).getStudent_name());
                // Both branches set the background and the corner mark, because grid cells are
                // recycled.
                if (students.get(position).isChecked()) {
                    relativeLayout.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes._FFD4D2));
                    mark.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes._f9f9f9));
                    mark.setVisibility(View.GONE);
                }
            }

            @Override
            protected int getLayoutId(int position) {
                return ResourceIds.LayoutRes2.item_czjl_class_stu;
            }

            @Override
            public int getItemCount() {
                return students.size();
            }
        };
        recyclerView.setAdapter(adapter);

        // Flips the tapped student, redraws the whole grid and recounts. allSelected and its icon
        // stay as they were.
        adapter.setItemClickListener(i -> {
            if (students.get(i).isChecked()) {
                students.get(i).setChecked(false);
            } else {
                students.get(i).setChecked(true);
            }
            adapter.notifyDataSetChanged();
            updateCount();
        });
    }

    @SuppressLint("SetTextI18n")
    private void updateCount() {
        countText.setText("已选择" + countChecked() + "名学生");
    }

    /**
     * Counts the checked students and returns the count as text, ready to be joined into the
     * label.
     */
    private String countChecked() {
        int count = 0;
        for (CZJLClassStuModel.ListEntity bean : students) {
            if (bean.isChecked()) {
                count++;
            }
        }
        return String.valueOf(count);
    }

    private void selectAll(boolean choose) {
        // An empty list returns early. This also covers the time before any data has loaded, when
        // the adapter is still null.
        if (students == null || students.size() == 0) {
            return;
        }
        for (CZJLClassStuModel.ListEntity bean : students) {
            bean.setChecked(choose);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.IdRes2.view_choose) {
            // Each tap flips the flag, then the icon, every student's checked state and the count
            // follow it.
            allSelected = !allSelected;
            if (allSelected) {
                chooseIcon.setBackground(getResources().getDrawable(ResourceIds.DrawableRes2.choose));
            } else {
                chooseIcon.setBackground(null);
            }
            selectAll(allSelected);
            updateCount();
        } else if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            // Rebuilt from the checked flags in list order, with a trailing comma. For example,
            // students 3 and 9 give "3,9,", and the substring below trims it to "3,9". If nothing
            // is checked, the result is "".
            stuIds = "";
            for (CZJLClassStuModel.ListEntity bean : students) {
                if (bean.isChecked()) {
                    stuIds = stuIds + bean.getStudent_id() + ",";
                }
            }
            // class_id is sent back with the ids so the caller can tell which class the selection
            // belongs to.
            setResult(RESULT_OK, new Intent().putExtra("class_id", classId).putExtra("stu_id", TextUtils.isEmpty(stuIds) ? "" : stuIds.substring(0, stuIds.length() - 1)));
            finish();
        }
    }
}
