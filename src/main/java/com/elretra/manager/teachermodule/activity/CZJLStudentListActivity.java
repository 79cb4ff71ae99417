/*
 * Lists classes with a count of selected students for each, opens the per-class student picker for
 * a tapped class, and returns all selections on submit. readIntent takes the class to show, any
 * earlier selection and the class it belongs to. requestClasses fetches the class list, and
 * handleData keeps the class whose id equals "ClassId", seeds its stu_id and calls setupList.
 * selectedStuId and classId together lock selection to one class: taps on other rows are refused
 * while a selection exists. onActivityResult writes the picker's ids into the tapped row, and
 * onClick joins the rows' ids into the returned string.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.CZJLClassListModel;

import java.util.ArrayList;

public class CZJLStudentListActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    private BaseAdapter adapter;
    private IconTextView backButton;
    private TextView titleText;
    private IconTextView submitButton;
    /**
     * Holds at most one entry, because handleData adds only the first class whose id equals
     * targetClassId.
     */
    private ArrayList<CZJLClassListModel.ClassListEntity> classList = new ArrayList<>();
    private String targetClassId;
    private String[] stuIds;
    /**
     * Passed to openForResult and checked again in onActivityResult to recognise the picker's
     * reply.
     */
    private int requestCode = 100;
    private String stuIdText = "";
    private String classId = "";
    /**
     * The selection currently in effect. While it is non-empty, only the row whose id equals
     * classId can be opened.
     */
    private String selectedStuId;
    /**
     * The row last tapped. onActivityResult writes the returned ids into this row.
     */
    private int selectedPosition;

    @Override
    public int getLayout() {
        return ResourceIds.LayoutRes2.activity_czjl_stu_list;
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.recycler);
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (TextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        submitButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);

    }

    @Override
    public void initData() {
        refreshAll();
    }

    void refreshAll() {
        readIntent();
        setupTopbar();
        requestClasses();
    }

    private void readIntent() {
        // "ClassId" chooses which class is shown, "stuId" is an earlier selection, and "class_id"
        // is the class that selection belongs to.
        targetClassId = getIntent().getStringExtra("ClassId");
        stuIdText = getIntent().getStringExtra("stuId");
        selectedStuId = stuIdText;
        classId = getIntent().getStringExtra("class_id");
        if (!TextUtils.isEmpty(stuIdText)) {
            stuIds = null;
        }
        // The dot is escaped because split takes a regular expression. For example, "3,9.4" gives
        // ["3,9", "4"].
        stuIds = stuIdText.split("\\.");
    }

    private void setupTopbar() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText.setText("选择学生");
        submitButton.setText("提交");
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(this);
    }

    private void requestClasses() {
        // The request sends type "3" with the school token and version header.
        HttpRequests.createSchoolTokenRequest(this, "activity/class_course_list")
                .addHeader("k12av", "1.1")
                .addParams("type", "3")
                .build()
                .execute(new BaseHttpCallback<BaseModel<CZJLClassListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CZJLClassListModel> data) {
                        handleData(data);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(recyclerView,error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        showMessage(recyclerView,error.getMsg());
                    }
                });
    }

    public void handleData(BaseModel<CZJLClassListModel> body) {
        for (CZJLClassListModel.ClassListEntity classListEntity : body.getData().getClass_list()) {
            if (classListEntity.getClass_id().equals(targetClassId)) {
                classList.add(classListEntity);
                break;
            }
        }

        // With an earlier selection, only the class whose id equals classId gets it as stu_id, and
        // other classes keep what the server sent. Without one, every kept class is cleared.
        if (!TextUtils.isEmpty(stuIdText)) {
            for (int i=0;i<classList.size();i++) {
                if (classId.equals(classList.get(i).getClass_id())) {
                    classList.get(i).setStu_id(stuIdText);
                }
            }
        } else {
            for (int i=0;i<classList.size();i++) {
                classList.get(i).setStu_id("");
            }

        }

        setupList();
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created once, but the layout manager, the adapter binding and the click
        // listener are set again on each call.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                @SuppressLint("SetTextI18n")
                protected void onBindItem(BaseViewHolder holder, int position) {
                    TextView className = (TextView) holder.getView(ResourceIds.IdRes2.tv_class);
                    TextView num = (TextView) holder.getView(ResourceIds.IdRes2.tv_num);
                    className.setText(classList.get(position).getClass_name());
                    int selectedCount = 0;
                    // Only the class that owns the current selection shows a real count: the
                    // number of comma-separated ids, so "3,9" shows 2. Every other row shows 0.
                    if (!TextUtils.isEmpty(selectedStuId) && classId.equals(classList.get(position).getClass_id())) {
                        selectedCount = TextUtils.isEmpty(classList.get(position).getStu_id()) ? 0 : classList.get(position).getStu_id().split(",").length;
                        num.setText("已选择" + selectedCount + "名学生");
                    } else {
                        num.setText("已选择" + selectedCount + "名学生");
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_czjl_stu_list;
                }

                @Override
                public int getItemCount() {
                    return classList.size();
                }
            };
        } else {
            adapter.notifyDataSetChanged();
        }
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener((ItemClickListener) i -> {
            selectedPosition = i;
            // This blocks opening a second class while students are chosen in another one. The
            // message asks the user to clear that class first.
            if (!TextUtils.isEmpty(selectedStuId) && !classId.equals(classList.get(selectedPosition).getClass_id())) {
                SnackbarUtils.showShortSnackbar(recyclerView,"当前已选择学生，请取消其他已选班级学生");
                return;
            }
            Intent intent = createIntent(CZJLStuDetailListActivity.class);
            // Passes the row's current ids so the picker can pre-check them, plus the row's
            // is_xuanxiu flag.
            intent.putExtra("class_id", classList.get(i).getClass_id())
                    .putExtra("class_name", classList.get(i).getClass_name())
                    .putExtra("stu_id", classList.get(selectedPosition).getStu_id())
                    .putExtra("is_xuanxiu", classList.get(i).getIs_xuanxiu());
            openForResult(intent, requestCode);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are applied. A back press in the picker leaves the current
        // selection unchanged.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            selectedStuId = "";
            // The picker returns a comma-joined id string, which may be empty, plus its class_id.
            // An empty string clears selectedStuId and so unlocks other rows.
            selectedStuId = data.getStringExtra("stu_id");
            classId = data.getStringExtra("class_id");

            // For each row whose id differs from the returned class, the tapped row's ids are
            // cleared. The following assignment then sets the tapped row to the returned ids
            // either way.
            for (int i = 0; i < classList.size(); i++) {
                if (!classId.equals(classList.get(i).getClass_id())) {
                    if (!TextUtils.isEmpty(classList.get(selectedPosition).getStu_id())) {
                        classList.get(selectedPosition).setStu_id("");
                    }
                }
            }
            classList.get(selectedPosition).setStu_id(selectedStuId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            // classes are joined with '.', the student ids of one class with ','
            stuIdText = "";
            // Rows with "3,9" and "4" give "3,9.4.", and the trailing dot is trimmed below to
            // "3,9.4". Rows with empty ids are skipped.
            for (int i=0;i<classList.size();i++) {
                if (!TextUtils.isEmpty(classList.get(i).getStu_id())) {
                    stuIdText = stuIdText + classList.get(i).getStu_id() + ".";
                }
            }
            stuIdText = TextUtils.isEmpty(stuIdText) ? "" : stuIdText.substring(0,stuIdText.length() - 1);
            // The returned key "stuId" is the same one readIntent reads, so the caller can pass
            // this string straight back in.
            setResult(RESULT_OK, new Intent().putExtra("class_id",classId).putExtra("stuId", stuIdText));
            finish();
        }
    }
}
