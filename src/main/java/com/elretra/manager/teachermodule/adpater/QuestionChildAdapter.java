/*
 * Shows sub-question rows labelled with the prefix, a dot and the 1-based row position, so prefix
 * "3" gives "3.1", "3.2" and so on. Binding also writes that label into the model as its title,
 * and each row's delete button removes that row from the list.
 */
package com.elretra.manager.teachermodule.adpater;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;

import java.util.List;

public class QuestionChildAdapter extends BaseQuickAdapter {
    private String prefix;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (LianxiPublishQuestionModel.QuestionChildModel) item);
    }

    public QuestionChildAdapter(@Nullable List<LianxiPublishQuestionModel.QuestionChildModel> data,String prefix) {
        super(ResourceIds.LayoutRes2.item_editext_subject, data);
        this.prefix=prefix;
    }

    protected void bindItem(final BaseViewHolder holder,  LianxiPublishQuestionModel.QuestionChildModel item) {
        // The label comes from the row's position, so a model's stored title matches its place
        // only as of its latest bind.
        item.setTitle(prefix+"."+(holder.getAdapterPosition()+1));
        holder.setText(ResourceIds.IdRes2.tv_subject_name,prefix+"."+(holder.getAdapterPosition()+1))
                .setVisible(ResourceIds.IdRes2.tv_change_name,false)
                .setOnClickListener(ResourceIds.IdRes2.tv_subject_delet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time so that the removed row is the one on
                        // screen after earlier deletions.
                        remove(holder.getAdapterPosition());
                    }
                });
    }
}
