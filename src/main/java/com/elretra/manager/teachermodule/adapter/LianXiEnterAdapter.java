/*
 * Binds a list of grade entries, each with a nested vertical list of classes or courses supplied
 * by LianXiEnterChildAdapter. teacherType is fixed at construction and controls two things:
 * whether the "all" row of each grade is shown and clickable, and which extras are passed when a
 * child row opens LianxiClassListActivity. A teacherType of 1 opens the course view (type 11), and
 * any other value opens the class view (type 10).
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.activity.LianxiClassListActivity;
import com.elretra.manager.teachermodule.adpater.LianXiEnterChildAdapter;
import com.elretra.manager.teachermodule.response.LianxiEnterResponse;

import java.util.List;

public class LianXiEnterAdapter extends BaseQuickAdapter {

    private LianXiEnterChildAdapter childAdapter;
    /**
     * Set once in the constructor; 0 shows each grade's "all" row, 1 selects the course-based
     * launch, and other values are not given special treatment here.
     */
    private int teacherType = -1;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast assumes every element of the data list is an ItemGradeBean, as the
        // constructor's list type requires.
        bindGradeItem(helper,(LianxiEnterResponse.ItemGradeBean)item);
    }

    public LianXiEnterAdapter(@Nullable List<LianxiEnterResponse.ItemGradeBean> data,int teacherType)
    {
        super(ResourceIds.LayoutRes2.item_lainxi_enter, data);
        this.teacherType = teacherType;
    }

    /**
     * 绑定年级数据
     */
    protected void bindGradeItem(BaseViewHolder holder, final LianxiEnterResponse.ItemGradeBean gradeItem) {

        if(teacherType == 0)  //添加点击全部年级对布局
        {
            holder.setVisible(ResourceIds.IdRes2.ll_all_check,true);
        }
        else
        {
            holder.setVisible(ResourceIds.IdRes2.ll_all_check,false);
        }
        holder.setText(ResourceIds.IdRes2.tv_grade_name, gradeItem.getItem_name());
        // Each bind gives the nested list a new layout manager and child adapter, so the
        // childAdapter field only refers to the most recently bound grade.
        RecyclerView rv = (RecyclerView) holder.getView(ResourceIds.IdRes2.rv_list);
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        childAdapter = new LianXiEnterChildAdapter(gradeItem.getItemLists(), teacherType);
        rv.setAdapter(childAdapter);
        // Clicks on the "all" row are delivered to this adapter's item-child click listener, which
        // is set outside this class.
        holder.addOnClickListener(ResourceIds.IdRes2.ll_all_check);
        //班级或者科目跳转列表页面
        childAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (teacherType==1)
                {
                    Intent intent = new Intent(mContext, LianxiClassListActivity.class);
                    intent.putExtra("type",11);
                    intent.putExtra("grade_id",gradeItem.getGrade_id()+"");
                    intent.putExtra("class_id","0");
                    intent.putExtra("mTeacherType",teacherType);
                    // Position comes from the child adapter, which is built from getItemLists(),
                    // but here it indexes getCourse(), so the two lists are read at the same
                    // index.
                    intent.putExtra("course_id",teacherType==1?(gradeItem.getCourse().get(position).getCourse_id()+""):gradeItem.getCourse_id());
                    intent.putExtra("grade_name",gradeItem.getGrade_name());
                    intent.putExtra("title",gradeItem.getGrade_name()+gradeItem.getCourse().get(position).getCourse_name());
                    intent.putExtra("group_id",gradeItem.getGroup_id());
                    mContext.startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(mContext, LianxiClassListActivity.class);
                    intent.putExtra("type",10);
                    intent.putExtra("grade_id",gradeItem.getGrade_id()+"");
                    intent.putExtra("mTeacherType",teacherType);
                    // The class view passes the clicked class's id, whereas the course view above
                    // always passes "0".
                    intent.putExtra("class_id",gradeItem.getItemLists().get(position).getClass_id()+"");
                    // Group id must be non-null, since equals is called on it directly. Its value
                    // selects both the course id and the title format.
                    intent.putExtra("course_id",gradeItem.getGroup_id().equals("106")?"0":gradeItem.getCourse_id()+""); //106:全部
                    intent.putExtra("title",gradeItem.getGroup_id().equals("106")? gradeItem.getItem_name()+gradeItem.getItemLists().get(position).getClass_name()+"(全部学科)":
                            gradeItem.getGrade_name()+gradeItem.getItemLists().get(position).getClass_name()+"\t"+gradeItem.getCourse_name());
                    intent.putExtra("group_id",gradeItem.getGroup_id());
                    mContext.startActivity(intent);
                }
            }
        });
    }




}
