package com.elretra.manager.teachermodule.adpater;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiEnterResponse;

import java.util.List;

/**
 * The classes (or, for lesson-preparing teachers, the subjects) of one grade on the exercise entry
 * screen; a tap opens that class's exercise list through the item-click listener. The teacher
 * type only matters to the caller.
 */
public class LianXiEnterChildAdapter extends BaseQuickAdapter<LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean, BaseViewHolder> {
    public LianXiEnterChildAdapter(@Nullable List<LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean> data, int teacherType) {
        // Every row uses item_lianxi_enter_child. Only the class name is bound; the screen sets
        // the click handling through setOnItemClickListener.
        super(ResourceIds.layout.item_lianxi_enter_child, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LianxiEnterResponse.TeacherBean.GradeBean.CourseBean.ClassBean item) {
        helper.setText(ResourceIds.id.tv_class_name, item.getClass_name());
    }
}
