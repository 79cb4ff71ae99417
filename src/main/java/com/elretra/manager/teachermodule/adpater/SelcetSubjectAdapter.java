/*
 * Lists subjects with a checkbox image taken from each CourseBean's select flag, and remembers the
 * adapter position of the selected bean while binding so that callers can read it through
 * getSelectedPosition.
 */
package com.elretra.manager.teachermodule.adpater;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.CourseNameModel;

import java.util.List;

public class SelcetSubjectAdapter extends BaseQuickAdapter {

    /**
     * Starts at 0 and is only overwritten when a selected bean is bound, so it holds the position
     * of the last selected row bound, not necessarily one that is still selected.
     */
    private int selectedPosition;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (CourseNameModel.CourseBean) item);
    }

    public SelcetSubjectAdapter(@Nullable List data) {
        super(ResourceIds.LayoutRes2.item_select_subject, data);
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    protected void bindItem(BaseViewHolder holder, CourseNameModel.CourseBean item) {
        holder.setText(ResourceIds.IdRes2.tv_subject_name, item.getName());
        if (item.isSelect()) {
            selectedPosition = holder.getAdapterPosition();
            holder.setImageResource(ResourceIds.IdRes2.cb_select, ResourceIds.DrawableRes2.check_box_check);
        } else {

            holder.setImageResource(ResourceIds.IdRes2.cb_select, ResourceIds.DrawableRes2.check_box_uncheck);
        }
    }
}
