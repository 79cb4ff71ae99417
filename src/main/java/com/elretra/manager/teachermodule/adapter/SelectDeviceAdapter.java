/*
 * Binds one grade per row with a check box, an expand arrow and a nested list of its classes. Taps
 * on the box and the arrow go to the adapter's child-click listener, which the screen sets to
 * change the GradeBean. Taps on a class are handled here: they flip that class and recompute the
 * grade's selection. Each bind builds a new inner adapter over the grade's own class list, so
 * changes made through it land in the model.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.ClassCardObjectModel;

import java.util.List;

/**
 * One grade per row: the grade check box (ll_select) and the expand arrow (itv_export) go to the
 * child-click listener; the expanded row lists the grade's classes, each toggled by a tap.
 */
public class SelectDeviceAdapter extends BaseQuickAdapter<ClassCardObjectModel.GradeBean, BaseViewHolder> {

    public SelectDeviceAdapter(@Nullable List<ClassCardObjectModel.GradeBean> data) {
        super(ResourceIds.layout.item_select_device, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ClassCardObjectModel.GradeBean item) {
        helper.setText(ResourceIds.id.tv_class_name, item.getGrade_name());
        // The arrow shows "up" while the grade is expanded and "down" while it is collapsed.
        helper.setText(ResourceIds.id.itv_export, item.isExport() ? ResourceIds.string.icon_indicator_up : ResourceIds.string.icon_indicator_down);
        helper.setImageResource(ResourceIds.id.cb_select, item.isSelect() ? ResourceIds.drawable.chcke_class_press : ResourceIds.drawable.check_calss_normal);
        // These two views report taps through BaseQuickAdapter's child-click listener rather than
        // handling them here.
        helper.addOnClickListener(ResourceIds.id.itv_export).addOnClickListener(ResourceIds.id.ll_select);

        // The inner list stays bound while hidden; only its visibility follows isExport().
        RecyclerView classList = helper.getView(ResourceIds.id.rv_list);
        classList.setVisibility(item.isExport() ? View.VISIBLE : View.GONE);
        classList.setLayoutManager(new LinearLayoutManager(mContext));
        // The inner adapter wraps the model's own class list, not a copy made here.
        SelectDeviceChildAdapter childAdapter = new SelectDeviceChildAdapter(item.getClass_list());
        classList.setAdapter(childAdapter);
        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ClassCardObjectModel.GradeBean.ClassListBean classBean = item.getClass_list().get(position);
                // Flips only the tapped class; other classes keep their state.
                classBean.setSelect(!classBean.isSelect());
                // The grade counts as selected only while all of its classes are.
                boolean all = true;
                for (ClassCardObjectModel.GradeBean.ClassListBean bean : item.getClass_list()) {
                    all = all && bean.isSelect();
                }
                // Unselecting a class clears the grade's box, and selecting the last unselected
                // one sets it again, e.g. 2 of 3 selected gives false.
                item.setSelect(all);
                // Rebinding the grade row redraws its box and gives the inner list a fresh adapter
                // showing the new class states.
                notifyItemChanged(helper.getAdapterPosition());
            }
        });
    }
}
