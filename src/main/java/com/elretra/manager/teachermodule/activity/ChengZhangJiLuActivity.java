/*
 * Lists growth records from micro_blog_new/list, lets the teacher delete one after a confirm
 * dialog, and opens the publish screen. initData starts three requests at once. The label list and
 * the first class are only cached in fields for the publish intent, while the record list fills
 * records for the adapter. show replaces the records and refreshes the view, and it runs again
 * after a delete succeeds or the publish screen returns RESULT_OK.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.response.DynamicModel;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.CZJLClassListModel;
import com.elretra.manager.teachermodule.response.CzjlBiaoQianModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Growth records, opened from the home screen (app 22, "from_type" "1"): the records of the
 * teacher's classes, each with a delete action; the top-right button opens
 * ChengZhangJiLuFaBuActivity with the labels and the class to pick students from.
 */
public class ChengZhangJiLuActivity extends BaseActivity {
    /**
     * Request code for the publish screen; onActivityResult reloads the list only for this code
     * together with RESULT_OK.
     */
    private static final int PUBLISH = 1;
    private RecyclerView recordList;
    private TextView emptyText;
    private final List<DynamicModel.ListBean> records = new ArrayList<>();
    /**
     * Filled by loadLabels and handed whole to the publish screen; it stays empty until that
     * request answers.
     */
    private ArrayList<CzjlBiaoQianModel.ListEntity> labels = new ArrayList<>();
    /**
     * Stays null until loadClass finds a class, so a publish tapped before that answer, or by a
     * teacher with no class, passes a null ClassId.
     */
    private String classId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_chengzhang_jilu;
    }

    @Override
    public void initData() {
        IconTextView backButton = findView(R.id.normal_topbar_back);
        MarqueeTextView titleView = findView(R.id.normal_topbar_title);
        IconTextView publishButton = findView(R.id.normal_topbar_right2);
        emptyText = findView(R.id.tv_content);
        recordList = findView(R.id.czjl_list);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText("成长记录");
        publishButton.setText("发布");
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChengZhangJiLuActivity.this, ChengZhangJiLuFaBuActivity.class);
                // ChengZhangJiLuFaBuActivity reads its tag list from the extras bundle, and its
                // student picker lists the class named by "ClassId"
                intent.putExtra("mList", labels);
                intent.putExtra("ClassId", classId);
                // The extras are read at tap time, so the publish screen gets whatever labels and
                // class have arrived by then.
                startForResult(intent, PUBLISH);
            }
        });
        recordList.setLayoutManager(new LinearLayoutManager(this));
        recordList.setAdapter(new BaseAdapter() {
            @Override
            protected void onBindItem(BaseViewHolder holder, final int position) {
                // Captured by this row's delete listener; when the holder is bound again, a new
                // listener is set for its new record.
                final DynamicModel.ListBean record = records.get(position);
                ((TextView) holder.getView(R.id.czjl_student)).setText(record.getStudent_name());
                ((TextView) holder.getView(R.id.czjl_text)).setText(record.getContent());
                ((TextView) holder.getView(R.id.czjl_time)).setText(record.getName() + "  " + record.getCreate_time());
                holder.getView(R.id.czjl_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(record);
                    }
                });
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_czjl_record;
            }

            @Override
            public int getItemCount() {
                return records.size();
            }
        });
        // The three requests answer in any order and do not wait for each other; only loadRecords
        // changes what is shown.
        loadLabels();
        loadClass();
        loadRecords();
    }

    private void loadLabels() {
        HttpRequests.createSchoolTokenRequest(this, "micro_blog_new/label_list").addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<CzjlBiaoQianModel>>() {
            @Override
            public void onSuccess(BaseModel<CzjlBiaoQianModel> model) {
                // Cleared first so a later load replaces the labels instead of appending; a null
                // list leaves them empty.
                labels.clear();
                if (model.getData().getList() != null) {
                    labels.addAll(model.getData().getList());
                }
            }

            @Override
            public void onFail(ws_ret ret) {
                showSnackbar(recordList, ret.getMsg());
            }
        });
    }

    /** The class whose students the publish screen offers: the first of the teacher's classes. */
    private void loadClass() {
        HttpRequests.createSchoolTokenRequest(this, "activity/class_course_list").addHeader("k12av", "1.1")
                .addParams("type", "3")
                .build().execute(new BaseHttpCallback<BaseModel<CZJLClassListModel>>() {
            @Override
            public void onSuccess(BaseModel<CZJLClassListModel> model) {
                // Only the first class of the answer is used; an empty or missing list keeps the
                // previous classId.
                if (model.getData().getClass_list() != null && !model.getData().getClass_list().isEmpty()) {
                    classId = model.getData().getClass_list().get(0).getClass_id();
                }
            }

            @Override
            public void onFail(ws_ret ret) {
                showSnackbar(recordList, ret.getMsg());
            }
        });
    }

    private void loadRecords() {
        HttpRequests.createSchoolTokenRequest(this, "micro_blog_new/list").addHeader("k12av", "1.1")
                .build().execute(new BaseHttpCallback<BaseModel<DynamicModel>>() {
            @Override
            public void onSuccess(BaseModel<DynamicModel> model) {
                show(model.getData().getList());
            }

            @Override
            public void onNoData(ws_ret ret) {
                // A no-data answer clears the old rows and shows the empty text.
                show(null);
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failed load leaves the rows already shown in place and reports the server's
                // message.
                showSnackbar(recordList, ret.getMsg());
            }
        });
    }

    private void show(List<DynamicModel.ListBean> list) {
        // Changes the contents of the same list the adapter reads, not the field itself, then
        // tells the adapter; null counts as empty.
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        // The empty text shows only when there are no records and is cleared otherwise.
        emptyText.setText(records.isEmpty() ? "暂无成长记录" : "");
        recordList.getAdapter().notifyDataSetChanged();
    }

    private void confirmDelete(final DynamicModel.ListBean record) {
        new AlertDialog.Builder(this)
                .setMessage("确定删除这条成长记录吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only from the positive button; the cancel button just
                        // closes the dialog.
                        delete(record);
                    }
                })
                .show();
    }

    private void delete(DynamicModel.ListBean record) {
        HttpRequests.createSchoolRequest(this, "micro_blog_new/delete").addHeader("k12av", "1.1")
                .addParams("id", String.valueOf(record.getId()))
                .build().execute(new BaseHttpCallback<ws_ret>() {
            @Override
            public void onSuccess(ws_ret ret) {
                showToast("删除成功");
                // Reloads the whole list from the server instead of removing the row locally, so
                // the list shows what the server kept.
                loadRecords();
            }

            @Override
            public void onFail(ws_ret ret) {
                showSnackbar(recordList, ret.getMsg());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the publish screen, leaves the list as it is.
        if (requestCode == PUBLISH && resultCode == RESULT_OK) {
            loadRecords();
        }
    }
}
