/*
 * Expandable group row for the com.chad.library adapter; its sub-items are
 * PublishObejectModel.GradeBean.CourseBean.ClassListBean entries, stored by
 * AbstractExpandableItem.
 */
package com.elretra.manager.teachermodule.response;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class GradeClassListBean extends AbstractExpandableItem<PublishObejectModel.GradeBean.CourseBean.ClassListBean> implements MultiItemEntity {
    public String title;
    public boolean isSelect;

    public GradeClassListBean(String title) {
        this.title = title;
    }

    public String getTitle() { return title; }
    public boolean isSelect() { return isSelect; }
    public void setSelect(boolean isSelect) { this.isSelect = isSelect; }

    /**
     * Always returns 0, so every instance uses whatever layout the adapter registers for item type
     * 0.
     */
    @Override
    public int getItemType() { return 0; }
}
