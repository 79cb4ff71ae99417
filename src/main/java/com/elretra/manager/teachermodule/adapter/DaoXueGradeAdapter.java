/*
 * Lists the grades of a course and colors the selected grade's text. Selection is read from each
 * model's isSelect flag. When a selected row binds, its adapter position is written to
 * selectedPosition, so the field holds the last selected row bound rather than the result of
 * scanning the data.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.DaoXueAppNaviGationResponse;
import com.elretra.manager.teachermodule.widget.ClassTextView;

import java.util.List;

public class DaoXueGradeAdapter extends BaseQuickAdapter<DaoXueAppNaviGationResponse.CourseBeanX.GradeBean, BaseViewHolder> {
    /**
     * Stays -1 until a selected row binds, and callers can also set it directly.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public DaoXueGradeAdapter(@Nullable List<DaoXueAppNaviGationResponse.CourseBeanX.GradeBean> data) {
        super(ResourceIds.layout.item_lianxi_grade_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DaoXueAppNaviGationResponse.CourseBeanX.GradeBean item) {
        convertGrade(helper, item);
    }

    protected void convertGrade(BaseViewHolder helper, DaoXueAppNaviGationResponse.CourseBeanX.GradeBean gradeBean) {
        ((ClassTextView) helper.getView(ResourceIds.id.tv_grade_name)).setTextNumber(getData().size());
        // Before this line, the grade view receives the total item count through setTextNumber.
        helper.setText(ResourceIds.id.tv_grade_name, gradeBean.getGrade_name());
        //是否被选中
        if (gradeBean.isSelect()) {
            // Selected grades use font_color and unselected grades use _D63E3E. Both branches set
            // a color, so recycled rows do not keep an old color.
            helper.setTextColor(ResourceIds.id.tv_grade_name, mContext.getResources().getColor(ResourceIds.color.font_color));
            // getAdapterPosition is the row's position at bind time. If several models are
            // selected, the one bound last wins.
            setSelectedPosition(helper.getAdapterPosition());
        } else {
            helper.setTextColor(ResourceIds.id.tv_grade_name, mContext.getResources().getColor(ResourceIds.color._D63E3E));
        }
    }
}
