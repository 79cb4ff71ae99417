/*
 * Binds each class of one grade to an item_electron_board_child cell that shows the class name.
 * ElectronBoardAdapter creates one of these for each grade row and attaches its item click
 * listener.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ClassCardMenuModel;

import java.util.List;

public class ElectronBoardChildAdapter extends BaseQuickAdapter<ClassCardMenuModel.ClassBeanX.ClassBean, BaseViewHolder> {
    public ElectronBoardChildAdapter(@Nullable List<ClassCardMenuModel.ClassBeanX.ClassBean> data) {
        super(ResourceIds.layout.item_electron_board_child, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassCardMenuModel.ClassBeanX.ClassBean item) {
        convertChild(helper, item);
    }

    protected void convertChild(BaseViewHolder helper, ClassCardMenuModel.ClassBeanX.ClassBean classBean) {
        // Only the name is bound here. Click handling is added by the owning adapter.
        helper.setText(ResourceIds.id.tv_class_name, classBean.getClass_name());
    }
}
