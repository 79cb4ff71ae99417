/*
 * Binds course entries to rows of the item_select_subject_popuwindow layout. Each row shows the
 * course name and starts unchecked. The base adapter calls convert for each visible row, and
 * convert hands the work to convertCourse.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.CourseNameCCModel;

import java.util.List;

public class CeyanPopAdapter extends BaseQuickAdapter<CourseNameCCModel.CourseBean, BaseViewHolder> {
    /**
     * Only the data list reaches the base adapter, and the annotation allows it to be null.
     */
    public CeyanPopAdapter(@Nullable List<CourseNameCCModel.CourseBean> data,String from,String to) {
        super(ResourceIds.layout.item_select_subject_popuwindow, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CourseNameCCModel.CourseBean item) {
        convertCourse(helper, item);
    }

    protected void convertCourse(BaseViewHolder helper, CourseNameCCModel.CourseBean courseBean) {
        // The text and the checked state go to the same view id. Each bind resets the check to
        // false, so a recycled row never keeps an earlier check.
        helper.setText(ResourceIds.id.name, courseBean.getName());
        //先置否
        helper.setChecked(ResourceIds.id.name, false);
    }

}
