/*
 * Multi-select list of devices from the DeviceListBean in the "class_card_object" extra; it
 * returns the chosen device ids and names. Each row's check image shows the item's state field,
 * where 1 means selected, and tapping the row flips it. Confirm reads the adapter's data, joins
 * ids with commas and names with "·", and returns them together with the list model.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DeviceListBean;

import java.util.List;

/**
 * 寝室选择设备
 */
public class SelectHostelDeviceActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MarqueeTextView titleView;
    private IconTextView backView;
    private IconTextView confirmView;
    private CommonAdapter<DeviceListBean.Info> deviceAdapter;

    /**
     * Set only by collectSelection when at least one device has state 1; both fields start as
     * null.
     */
    private String selectedNames;
    private String selectedIds;
    private DeviceListBean deviceList;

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
        deviceList = (DeviceListBean) getIntent().getSerializableExtra("class_card_object");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        setupAdapter(deviceList.getList());
    }


    private void setupAdapter(final List<DeviceListBean.Info> data) {

        // convert runs each time a row is bound. A state of 1 picks the pressed check image, and
        // any other value picks the normal one.
        deviceAdapter = new CommonAdapter<DeviceListBean.Info>(context, ResourceIds.LayoutRes2.item_select_device_child, data) {
            @Override
            public void convert(ViewHolder h, final DeviceListBean.Info info) {
                if (info.state == 1) {
                    h.setImageResource(ResourceIds.IdRes2.cb_select, ResourceIds.DrawableRes.chcke_class_press);
                } else {
                    h.setImageResource(ResourceIds.IdRes2.cb_select, ResourceIds.DrawableRes.check_calss_normal);
                }
                h.setText(ResourceIds.IdRes2.tv_subject_name,info.getName());

                // The listener is set again on each bind, so it toggles the item the row currently
                // shows.
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches between 1 and 0; any state other than 1 becomes 1.
                        info.state = info.state == 1 ? 0 : 1;
                        notifyDataSetChanged();
                    }
                });
            }

        };

        recyclerView.setAdapter(deviceAdapter);
    }

    /**
     * 收集id  /name
     */
    private void collectSelection() {
        StringBuffer idSb = new StringBuffer();
        StringBuffer nameSb = new StringBuffer();

        // Selection is read from the adapter's data, where the row toggles were made.
        List<DeviceListBean.Info> list = deviceAdapter.getData();
        for (DeviceListBean.Info listBean : list){
            if (listBean.state == 1){
                // Each device's classcard id is what the caller receives as its id.
                idSb.append(listBean.getClasscard_id());
                idSb.append(",");
                nameSb.append(listBean.getName());
                nameSb.append("·");
            }


        }

        // Returns early when nothing is selected, leaving the fields as they were.
        if (TextUtils.isEmpty(idSb)) {//未选择数据
            return;
        }
        // Removes the trailing "," and "·", so ids "5,9," become "5,9".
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

            if (TextUtils.isEmpty(selectedIds)) {
                SnackbarUtils.showShortSnackbar(recyclerView, "请选择设备");
            } else {
                Intent intent = new Intent();
                intent.putExtra("class_name", selectedNames);
                intent.putExtra("id", selectedIds);
                // The list model goes back under the same key that SelectDeviceActivity uses for
                // its model.
                intent.putExtra("mClassCardObjectModel", deviceList);
                setResult(RESULT_OK, intent);
                finish();
            }

        }
    }

}
