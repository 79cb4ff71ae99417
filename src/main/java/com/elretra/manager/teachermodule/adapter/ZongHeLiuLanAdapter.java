/*
 * Binds one row per status section. The title joins the status name with its head count, and both
 * the title text and the marker view take the section's colour. A nested four-column grid then
 * lists that section's students.
 */
package com.elretra.manager.teachermodule.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiStudentModel;

import java.util.List;

/**
 * One section per submission status: a coloured title with the head count, then a grid of the
 * students in it.
 */
public class ZongHeLiuLanAdapter extends BaseQuickAdapter<LianxiStudentModel, BaseViewHolder> {

    public ZongHeLiuLanAdapter(@Nullable List<LianxiStudentModel> data) {
        super(ResourceIds.layout.item_student_status, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LianxiStudentModel item) {
        // The name and count are tab-separated, so three students give the name, a tab, then "3人";
        // an empty list shows 0.
        helper.setText(ResourceIds.id.tv_type_anme, item.getTypeNmae() + "\t" + item.getList().size() + "人");
        // getColor() holds a colour resource id, which is resolved here against the context.
        helper.setTextColor(ResourceIds.id.tv_type_anme, mContext.getResources().getColor(item.getColor()));
        helper.setBackgroundColor(ResourceIds.id.view, mContext.getResources().getColor(item.getColor()));

        RecyclerView recyclerView = helper.getView(ResourceIds.id.rv_list);
        // The nested list gets a fresh layout manager and adapter on every bind, because a
        // recycled row may have shown another section.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        recyclerView.setAdapter(new LianxiStudentsChildAdapter(item.getList()));
    }
}
