/*
 * Shows students grouped by submission type, one row per LianxiStudentModel with a colored header
 * and the group's head count. Each row nests a four-column grid of LianxiStudentsChildAdapter
 * cells. Tapping a student opens LianxiStudentAnsDetailActivity with that student, the exercise
 * and class ids and the power and needCorrect flags given to the constructor; the "未提交" group
 * ignores taps.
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
import com.elretra.manager.teachermodule.activity.LianxiStudentAnsDetailActivity;
import com.elretra.manager.teachermodule.response.LianxiStudentModel;
import com.elretra.manager.teachermodule.widget.SpacesItemDecoration;

import java.util.List;

public class LianxiStudentsFragmentAdapter extends BaseQuickAdapter {

    /**
     * Passed unchanged to every detail screen this adapter opens.
     */
    private String exerciseId, classId;

    /**
     * Replaced on every row bind, so it refers only to the grid bound last.
     */
    private LianxiStudentsChildAdapter childAdapter;

    private int power;
    private int needCorrect;

    /**
     * power and needCorrect are passed through to the detail screen for every student.
     */
    public LianxiStudentsFragmentAdapter(@Nullable List<LianxiStudentModel> data, String exerciseId, String classId, int power, int needCorrect) {
        super(ResourceIds.LayoutRes2.item_student_status, data);
        this.needCorrect = needCorrect;
        this.exerciseId = exerciseId;
        this.classId = classId;
        this.power = power;

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertType(helper, (LianxiStudentModel) item);
    }

    protected void convertType(BaseViewHolder helper, final LianxiStudentModel item) {
        // Header text is the type name, a tab, the group size and "人"; e.g. a group of 5 shows
        // "<name>\t5人".
        helper.setText(ResourceIds.IdRes2.tv_type_anme, item.getTypeNmae() + "\t" + item.getList().size() + "人");
        // getColor on the item is used as a color resource id for both the header text and the
        // marker view.
        helper.setTextColor(ResourceIds.IdRes2.tv_type_anme, mContext.getResources().getColor(item.getColor()));
        helper.setBackgroundColor(ResourceIds.IdRes2.view, mContext.getResources().getColor(item.getColor()));

        RecyclerView recyclerView = helper.getView(ResourceIds.IdRes2.rv_list);
        // The spacing decoration is added only once per list, so recycled rows keep the same spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        }
        // A new layout manager and child adapter are set on every bind, so a recycled row's grid
        // shows only this group.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 4));
        childAdapter = new LianxiStudentsChildAdapter(item.getList());
        recyclerView.setAdapter(childAdapter);

        // The listener captures this row's group, so the tapped position indexes into that group's
        // list.
        childAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // Students in the "未提交" group cannot be opened.
                if (item.getTypeNmae().equals("未提交")) {
                    return;
                }
                Intent intent = new Intent(mContext, LianxiStudentAnsDetailActivity.class);
                intent.putExtra("student_id",  item.getList().get(position).getStudent_id());
                intent.putExtra("student_name", item.getList().get(position).getStudent_name());
                intent.putExtra("exercise_id", exerciseId);
                intent.putExtra("class_id", classId);
                // The student's own status goes under "state"; the detail screen receives it as
                // its status.
                intent.putExtra("state", item.getList().get(position).getStatus());
                intent.putExtra("power", power);
                intent.putExtra("need_correct", needCorrect);
                mContext.startActivity(intent);
            }
        });

        // An empty group keeps its header but hides the grid.
        if (item.getList().size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }
}
