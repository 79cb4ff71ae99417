/*
 * Shows grades as expandable sections, each holding a three-column grid of its classes, and opens
 * ElectronClassActivity when a class is tapped. convertBoard sets the header text and the arrow
 * from the grade's isExport flag and shows or hides the nested list. It also builds a new
 * ElectronBoardChildAdapter over the grade's class list and gives it a click handler. The click
 * passes the class id, the class card id, and the grade name joined to the class name as string
 * extras.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.ElectronClassActivity;
import com.elretra.manager.teachermodule.response.ClassCardMenuModel;

import java.util.List;

public class ElectronBoardAdapter extends BaseQuickAdapter<ClassCardMenuModel.ClassBeanX, BaseViewHolder> {
    /**
     * Replaced on every bind, so it refers to the child adapter of the row bound last, not of any
     * particular grade.
     */
    private ElectronBoardChildAdapter childAdapter;

    public ElectronBoardAdapter(@Nullable List<ClassCardMenuModel.ClassBeanX> data) {
        super(ResourceIds.layout.item_electron_board, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassCardMenuModel.ClassBeanX item) {
        convertBoard(helper, item);
    }

    protected void convertBoard(BaseViewHolder helper, final ClassCardMenuModel.ClassBeanX classBean) {
        helper.setText(ResourceIds.id.tv_class_name, classBean.getGrade_name());
        //展开和收起图片切换
        helper.setText(ResourceIds.id.itv_export, classBean.isExport() ? ResourceIds.string.icon_indicator_up : ResourceIds.string.icon_indicator_down);
        //展开时显示班级列表
        helper.getView(ResourceIds.id.rv_list).setVisibility(classBean.isExport() ? View.VISIBLE : View.GONE);



        // A new layout manager and child adapter are set on every bind, even for collapsed rows
        // whose grid is hidden.
        RecyclerView rv_list = helper.getView(ResourceIds.id.rv_list);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        rv_list.setLayoutManager(layoutManager);
        childAdapter = new ElectronBoardChildAdapter(classBean.getClassX());
        rv_list.setAdapter(childAdapter);

        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(mContext, ElectronClassActivity.class);
                // position indexes the class list captured in classBean, which is the same list
                // the child adapter shows. The ids are turned into strings by appending "".
                intent.putExtra("class_id",classBean.getClassX().get(position).getClass_id()+"");
                intent.putExtra("classcard_id",classBean.getClassX().get(position).getClasscard_id()+"");
                // The grade name is followed directly by the class name, so "G1" and "A" give
                // "G1A".
                intent.putExtra("class_name",classBean.getGrade_name()+""+classBean.getClassX().get(position).getClass_name());
                mContext.startActivity(intent);
            }
        });
    }
}
