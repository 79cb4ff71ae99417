/*
 * Lists grades or classes from the "class_card_object" extra for multi-selection and returns the
 * chosen class ids and names. The "publish_type" extra chooses the list. Type 1 shows grades,
 * where a grade's toggle sets all of its classes. Type 2 shows a flat class list with each name
 * prefixed by its grade name; any other type shows no list. Selection state is stored on the
 * model's beans, so confirm walks cardModel to build the result and returns it together with the
 * model.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.adapter.SelectDeviceAdapter;
import com.elretra.manager.teachermodule.adapter.SelectDeviceChildAdapter;
import com.elretra.manager.teachermodule.response.ClassCardObjectModel;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备
 */
public class SelectDeviceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MarqueeTextView titleView;
    private IconTextView backView;
    private IconTextView confirmView;
    private SelectDeviceAdapter deviceAdapter;
    private SelectDeviceChildAdapter childAdapter;
    /**
     * Read from the intent; it is 0 when the extra is absent.
     */
    private int publishType;
    /**
     * Set only by collectSelection, and only when at least one class is selected. Both fields
     * start as null.
     */
    private String selectedNames;
    private String selectedIds;
    /**
     * Its beans are changed in place by the toggles and by the name prefixing in
     * setupClassAdapter.
     */
    private ClassCardObjectModel cardModel;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.actitivy_select_recycle_comment;
    }

    @Override
    public void initView() {
        confirmView = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        backView = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.rv_list);
        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("选择设备");
        confirmView.setText("确定");
        confirmView.setVisibility(View.VISIBLE);
        setupList();
    }

    private void setupList() {
        publishType = getIntent().getIntExtra("publish_type", 0);
        cardModel = (ClassCardObjectModel) getIntent().getSerializableExtra("class_card_object");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        if (publishType == 1) {
            setupGradeAdapter();
        } else if (publishType == 2) {
            setupClassAdapter();
        }

    }

    /**
     * 年级 adapter
     */
    private void setupGradeAdapter() {
        // The adapter is given the model's own grade list, so flags set through it are what
        // collectSelection reads.
        deviceAdapter = new SelectDeviceAdapter(cardModel.getGrade());
        recyclerView.setAdapter(deviceAdapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        recyclerView.addItemDecoration(decoration);
        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ClassCardObjectModel.GradeBean gradeBean = (ClassCardObjectModel.GradeBean) adapter.getData().get(position);
                if (view.getId() == ResourceIds.IdRes2.itv_export) {//导出
                    // Only the grade's export flag changes. It is not read by collectSelection,
                    // but it travels back inside the returned model.
                    gradeBean.setExport(!gradeBean.isExport());
                    adapter.notifyDataSetChanged();
                } else if (view.getId() == ResourceIds.IdRes2.ll_select) {//全选
                    // The grade's new flag is copied to every class in that grade. Selecting a
                    // grade therefore selects all its classes, and deselecting it clears them,
                    // whatever their earlier state.
                    gradeBean.setSelect(!gradeBean.isSelect());
                    for (ClassCardObjectModel.GradeBean.ClassListBean classListBean : gradeBean.getClass_list()) {
                        classListBean.setSelect(gradeBean.isSelect());
                    }
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * 班级adapter
     */
    private void setupClassAdapter() {
        // Flattens the classes of all grades, in grade order, into one list. The prefix is written
        // into the beans themselves, so a class "1" in grade "G" becomes "G1" in the returned
        // model as well.
        final List<ClassCardObjectModel.GradeBean.ClassListBean> classList = new ArrayList<>();
        List<ClassCardObjectModel.GradeBean> datas = cardModel.getGrade();
        for (ClassCardObjectModel.GradeBean gradeBean : datas) {
            if (gradeBean.getClass_list().size() > 0) {
                for (ClassCardObjectModel.GradeBean.ClassListBean classBean : gradeBean.getClass_list()) {
                    classBean.setClass_name(gradeBean.getGrade_name() + classBean.getClass_name());
                }
                classList.addAll(gradeBean.getClass_list());
            }
        }


        childAdapter = new SelectDeviceChildAdapter(classList);
        recyclerView.setAdapter(childAdapter);
        childAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // classList holds the same beans as the grades, so this toggle is what
                // collectSelection sees.
                ClassCardObjectModel.GradeBean.ClassListBean bean = classList.get(position);
                bean.setSelect(!bean.isSelect());
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * 收集id  /name
     */
    private void collectSelection() {
        // Both branches walk every class of every grade and keep the selected ones. Type 1 builds
        // each name from the grade name plus the class name. Other types use the class name alone,
        // because setupClassAdapter already prefixed it.
        StringBuffer idSb = new StringBuffer();
        StringBuffer nameSb = new StringBuffer();
        if (publishType == 1) {
            for (ClassCardObjectModel.GradeBean gradeBean : cardModel.getGrade()) {
                for (ClassCardObjectModel.GradeBean.ClassListBean classListBean : gradeBean.getClass_list()) {
                    if (classListBean.isSelect()) {
                        idSb.append(classListBean.getClass_id());
                        idSb.append(",");
                        nameSb.append(gradeBean.getGrade_name() + classListBean.getClass_name());
                        nameSb.append("·");
                    }
                }
            }
        } else {
            for (ClassCardObjectModel.GradeBean gradeBean : cardModel.getGrade()) {
                for (ClassCardObjectModel.GradeBean.ClassListBean classListBean : gradeBean.getClass_list()) {
                    if (classListBean.isSelect()) {
                        idSb.append(classListBean.getClass_id());
                        idSb.append(",");
                        nameSb.append(classListBean.getClass_name());
                        nameSb.append("·");
                    }
                }
            }
        }

        // Returns early when no class is selected, leaving the fields as they were.
        if (TextUtils.isEmpty(idSb)) {//未选择数据
            return;
        }
        // Drops the trailing separator, so "3,7," becomes "3,7". The "·" separator is also one
        // character, so the same trim works for names.
        selectedIds = idSb.substring(0, idSb.length() - 1);
        selectedNames = nameSb.substring(0, nameSb.length() - 1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.IdRes2.normal_topbar_back) {//返回
            onBackPressed();
        } else if (id == ResourceIds.IdRes2.normal_topbar_right2) {
            collectSelection();

            // An empty id string means nothing was collected. A snackbar then asks for a choice
            // instead of returning a result.
            if (TextUtils.isEmpty(selectedIds)) {
                SnackbarUtils.showShortSnackbar(recyclerView, "请选择设备");
            } else {
                Intent intent = new Intent();
                intent.putExtra("class_name", selectedNames);
                intent.putExtra("id", selectedIds);
                // The model is returned so the caller gets the updated select flags and names.
                intent.putExtra("mClassCardObjectModel", cardModel);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

}
