/*
 * Shows each sub-question of a question by its number, using a row layout that has a check box.
 * The check box is hidden on every row, so this adapter only displays numbers and keeps no
 * selection state.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiDetailNetModel;

import java.util.List;

/**
 * Lists the sub-questions of a question by number.
 */
public class SelectSubjectAdapter extends BaseQuickAdapter<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity, BaseViewHolder> {

    public SelectSubjectAdapter(@Nullable List<LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity> data) {
        super(ResourceIds.layout.item_select_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LianxiDetailNetModel.QuestionEntity.ListEntity.ChildEntity item) {
        // getNumber() is shown as it is, with no prefix or reformatting.
        helper.setText(ResourceIds.id.tv_subject_name, item.getNumber());
        // Hidden on every bind, so recycled rows never show it.
        helper.setVisible(ResourceIds.id.cb_select, false);
    }
}
