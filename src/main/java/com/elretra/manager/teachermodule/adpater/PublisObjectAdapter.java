/*
 * Renders a three-level checkable tree for choosing publish targets: grade rows (type 0), class
 * rows (type 1) under each grade, and group rows (type 2) under each class. The tree is flattened
 * into one list, and rows are shown or hidden by expand and collapse. Each bind sets a row's text,
 * its checkbox image from the bean's select flag, and its click handlers. A click changes select
 * flags on the beans, then deselectOtherGrades clears every other grade's whole subtree, and
 * notifyDataSetChanged rebinds all rows. As a result, selection stays inside one grade at a time,
 * and each bind of a selected row reports to the listener.
 */
package com.elretra.manager.teachermodule.adpater;

import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.GradeClassListBean;
import com.elretra.manager.teachermodule.response.PublishObejectModel;

import java.util.List;

public class PublisObjectAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Called without a null check whenever a selected row is bound, so it must be set before data
     * with any selected bean is shown.
     */
    private SelectionListener listener;

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        bindItem(holder, item);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public PublisObjectAdapter(List data) {
        super(data);
        // The numbers must match each entity's getItemType; class and group rows share one layout
        // and differ only in the binding below.
        addItemType(0, ResourceIds.LayoutRes2.item_expandable_subject);
        addItemType(1, ResourceIds.LayoutRes2.item_expandable_class);
        addItemType(2, ResourceIds.LayoutRes2.item_expandable_class);
    }

    protected void bindItem(final BaseViewHolder holder, final MultiItemEntity item) {
        switch (holder.getItemViewType()) {

            case 0: {
                final GradeClassListBean grade = (GradeClassListBean) item;

                holder.setText(ResourceIds.IdRes2.item_target_parent_title, grade.title);

                holder.getView(ResourceIds.IdRes2.item_target_parent_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, not bind time, because expanding or
                        // collapsing rows above shifts this row.
                        int pos = holder.getAdapterPosition();

                        if (grade.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }

                    }
                });


                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deselecting a grade clears its classes but leaves their groups
                        // untouched. Selecting it selects every class and clears each class's
                        // groups. For example, a grade with 2 classes of 3 groups each ends with 3
                        // selected flags and 6 cleared ones.
                        if (((GradeClassListBean) item).isSelect) {
                            ((GradeClassListBean) item).setSelect(false);
                            for (int i = 0; i < grade.getSubItems().size(); i++) {
                                grade.getSubItems().get(i).setSelect(false);
                            }
                        } else {
                            ((GradeClassListBean) item).setSelect(true);
                            for (int i = 0; i < grade.getSubItems().size(); i++) {
                                grade.getSubItems().get(i).setSelect(true);
                                if (grade.getSubItems().get(i).getSubItems() != null && grade.getSubItems().get(i).getSubItems().size() > 0) {
                                    for (int j = 0; j < grade.getSubItems().get(i).getSubItems().size(); j++) {
                                        grade.getSubItems().get(i).getSubItems().get(j).setSelect(false);
                                    }
                                }
                            }
                        }
                        // Grades are matched by title, so two grades with equal titles are treated
                        // as one and neither is cleared.
                        deselectOtherGrades(grade, getData());
                        // A full refresh is needed because flags in other grades' rows, even
                        // off-screen ones, may have changed.
                        PublisObjectAdapter.this.notifyDataSetChanged();
                    }
                });
                if (grade.isExpanded()) {
                    holder.setText(ResourceIds.IdRes2.item_target_parent_indicator, ResourceIds.StringRes.icon_indicator_down);
                } else {
                    holder.setText(ResourceIds.IdRes2.item_target_parent_indicator, ResourceIds.StringRes.icon_indicator_up);
                }
                if (grade.isSelect()) {
                    holder.setImageResource(ResourceIds.IdRes2.select_group_checkbox, ResourceIds.DrawableRes2.check_box_check);
                    // This fires once per selected row each time rows are rebound, so one refresh
                    // can call it many times.
                    listener.onItemSelected();

                } else {
                    holder.setImageResource(ResourceIds.IdRes2.select_group_checkbox, ResourceIds.DrawableRes2.check_box_uncheck);
                }
                break;
            }

            case 1: {
                final PublishObejectModel.GradeBean.CourseBean.ClassListBean classBean = (PublishObejectModel.GradeBean.CourseBean.ClassListBean) item;

                // The grade's position is captured when the row is bound, so the checkbox click
                // uses the list layout as of the last bind.
                final int gradePosition = getParentPosition(classBean);
                holder.setText(ResourceIds.IdRes2.select_group_class, classBean.getClass_name());
                holder.getView(ResourceIds.IdRes2.select_group_checkbox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Unchecking a class also unchecks its grade. Checking a class leaves the
                        // grade as it is, even when every class is now checked, and clears the
                        // class's groups so a class and its groups are not selected together.
                        if (classBean.isSelect) {
                            classBean.setSelect(false);
                            ((GradeClassListBean) getData().get(gradePosition)).setSelect(false);
                        } else {
                            classBean.setSelect(true);
                            if (classBean.getGroup_list() != null && classBean.getGroup_list().size() > 0) {
                                for (PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean bean :
                                        classBean.getGroup_list()) {
                                    bean.setSelect(false);
                                }
                            }

                        }
                        deselectOtherGrades((GradeClassListBean) getData().get(gradePosition), getData());
                        PublisObjectAdapter.this.notifyDataSetChanged();
                    }
                });
                // A tap on the row body only expands or collapses the class's groups; selection
                // goes through the checkbox handler above.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        int pos = holder.getAdapterPosition();
                        Log.d(TAG, "Level 1 item pos: " + pos);
                        if (classBean.isExpanded()) {
                            collapse(pos, false);
                        } else {
                            expand(pos, false);
                        }

                    }
                });

                if (classBean.isSelect()) {
                    holder.setImageResource(ResourceIds.IdRes2.select_group_checkbox, ResourceIds.DrawableRes2.check_box_check);
                    listener.onItemSelected();

                } else {
                    holder.setImageResource(ResourceIds.IdRes2.select_group_checkbox, ResourceIds.DrawableRes2.check_box_uncheck);
                }
                // Class rows remove this view entirely, while group rows below keep its space with
                // INVISIBLE, and that is the only layout difference between the two.
                holder.getView(ResourceIds.IdRes2.iv_defualt).setVisibility(View.GONE);
                break;
            }


            case 2: {
                final PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean bean = (PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean) item;
                final int classPosition = getParentPosition(bean);
                // The group's parent is a class, so a second getParentPosition call on that class
                // finds the grade.
                final int gradePosition = getParentPosition(getData().get(classPosition));

                holder.setText(ResourceIds.IdRes2.select_group_class, bean.getClass_group_name());
                holder.getView(ResourceIds.IdRes2.iv_defualt).setVisibility(View.INVISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Checking a group clears its class and its grade, so a selection sits at
                        // the finer level only. Unchecking a group changes nothing else.
                        if (bean.isSelect) {
                            bean.setSelect(false);
                        } else {
                            bean.setSelect(true);
                            ((PublishObejectModel.GradeBean.CourseBean.ClassListBean) getData().get(classPosition)).setSelect(false);
                            ((GradeClassListBean) getData().get(gradePosition)).setSelect(false);
                        }
                        deselectOtherGrades((GradeClassListBean) getData().get(gradePosition), getData());
                        PublisObjectAdapter.this.notifyDataSetChanged();
                    }
                });

                if (bean.isSelect()) {
                    holder.setImageResource(ResourceIds.IdRes2.select_group_checkbox, ResourceIds.DrawableRes2.check_box_check);
                    listener.onItemSelected();

                } else {
                    holder.setImageResource(ResourceIds.IdRes2.select_group_checkbox, ResourceIds.DrawableRes2.check_box_uncheck);
                }
                break;
            }
        }
    }

    /**
     * Walks the flat list, which holds only expanded children, but acts only on grade rows and
     * reaches collapsed children through getSubItems. A grade's class list is read without a null
     * check, so every grade must carry a non-null list, while a class's group list may be null or
     * empty.
     */
    private void deselectOtherGrades(GradeClassListBean grade, List<MultiItemEntity> items) {
        GradeClassListBean gradeClassListBean;
        for (MultiItemEntity entity : items) {
            if (entity.getItemType() == 0) {
                gradeClassListBean = (GradeClassListBean) entity;
                if (!gradeClassListBean.getTitle().equals(grade.getTitle())) {
                    gradeClassListBean.setSelect(false);
                    for (int i = 0; i < gradeClassListBean.getSubItems().size(); i++) {
                        gradeClassListBean.getSubItems().get(i).setSelect(false);
                        if (gradeClassListBean.getSubItems().get(i).getSubItems() != null && gradeClassListBean.getSubItems().get(i).getSubItems().size() > 0) {
                            for (int j = 0; j < gradeClassListBean.getSubItems().get(i).getSubItems().size(); j++) {
                                gradeClassListBean.getSubItems().get(i).getSubItems().get(j).setSelect(false);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * The callback carries no argument; receivers must read the beans themselves to learn what is
     * selected.
     */
    public interface SelectionListener {
        void onItemSelected();
    }
}
