/*
 * Lists subjects. The selected subject gets _D63E3E text on shape_subject_text_bg, and the others
 * get _9b9b9b text on the default shape. Selection is read from each model's isSelect flag.
 * Binding a selected row also stores its adapter position in selectedPosition.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DaoXueAppNaviGationResponse;

import java.util.List;

public class DaoXueSubjectAdapter extends BaseQuickAdapter<DaoXueAppNaviGationResponse.CourseBeanX, BaseViewHolder> {
    /**
     * Stays -1 until a selected row binds or a caller sets it.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public DaoXueSubjectAdapter(@Nullable List<DaoXueAppNaviGationResponse.CourseBeanX> data) {
        super(ResourceIds.layout.item_lianxi_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DaoXueAppNaviGationResponse.CourseBeanX item) {
        convertSubject(helper, item);
    }

    protected void convertSubject(BaseViewHolder helper, DaoXueAppNaviGationResponse.CourseBeanX courseBean) {
        helper.setText(ResourceIds.id.tv_subject_name, courseBean.getCourse_name());
        //是否被选中
        if (courseBean.isSelect()) {
            // Each branch sets both text color and background, so a recycled view never keeps the
            // look of the other state.
            helper.setTextColor(ResourceIds.id.tv_subject_name, mContext.getResources().getColor(ResourceIds.color._D63E3E));
            helper.setBackgroundRes(ResourceIds.id.tv_subject_name, ResourceIds.drawable.shape_subject_text_bg);
            // Holds the position of the selected row bound most recently, which depends on scroll
            // order when several models are selected.
            setSelectedPosition(helper.getAdapterPosition());
        } else {
            helper.setTextColor(ResourceIds.id.tv_subject_name, mContext.getResources().getColor(ResourceIds.color._9b9b9b));
            helper.setBackgroundRes(ResourceIds.id.tv_subject_name, ResourceIds.drawable.shape_subject_text_defualt_bg);
        }
    }
}
