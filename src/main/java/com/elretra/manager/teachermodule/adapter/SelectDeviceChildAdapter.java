/*
 * Shows a class name and a check box whose image follows isSelect(). Taps are not handled here:
 * SelectDeviceAdapter sets this adapter's item-click listener, flips the class and rebinds the
 * grade row, and that rebind redraws the box.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ClassCardObjectModel;

import java.util.List;

/**
 * One class card device per row with its check box.
 */
public class SelectDeviceChildAdapter extends BaseQuickAdapter<ClassCardObjectModel.GradeBean.ClassListBean, BaseViewHolder> {

    /**
     * The list passed in is the grade's own class list, so this adapter shows the current model
     * state.
     */
    public SelectDeviceChildAdapter(@Nullable List<ClassCardObjectModel.GradeBean.ClassListBean> data) {
        super(ResourceIds.layout.item_select_device_child, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassCardObjectModel.GradeBean.ClassListBean item) {
        helper.setText(ResourceIds.id.tv_subject_name, item.getClass_name());
        // The image is the only sign of selection; it is picked again on every bind.
        helper.setImageResource(ResourceIds.id.cb_select, item.isSelect() ? ResourceIds.drawable.chcke_class_press : ResourceIds.drawable.check_calss_normal);
    }
}
