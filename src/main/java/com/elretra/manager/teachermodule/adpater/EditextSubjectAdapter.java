/*
 * Keeps two lists in step: the flat adapter data of group and question rows, and the questions
 * list of groups that numbering and counting read. Question numbers are recomputed on each bind
 * and written back into each question's title. A delete updates the group's question list, its
 * sub-items and the adapter row. It then drops a group left empty and renumbers the rest before
 * reporting the new total.
 */
package com.elretra.manager.teachermodule.adpater;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.List;

/**
 * Editing of the question groups: type 0 rows are groups (LianxiPublishQuestionModel) with an "add
 * question" button, type 1 rows their questions (QuestionModel), numbered through all groups, with
 * a delete button and their sub-questions. Adding is left to the OnQuestionAddListener; after a
 * delete the OnDataChangedListener gets the number of questions left. A group whose last question
 * is deleted is removed too, and the groups are renumbered.
 */
public class EditextSubjectAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Groups in display order; a group's index here gives both its number on add and the offset
     * for its question numbers.
     */
    private List<LianxiPublishQuestionModel> questions;
    private Context context;
    private OnQuestionAddListener questionAddListener;
    private OnDataChangedListener dataChangedListener;

    public EditextSubjectAdapter(List<MultiItemEntity> data, List<LianxiPublishQuestionModel> questions, Context context) {
        super(data);
        addItemType(0, ResourceIds.layout.item_fufen);
        addItemType(1, ResourceIds.layout.item_editext_subject);
        this.questions = questions;
        this.context = context;
    }

    public void setOnQuestionAddListener(OnQuestionAddListener listener) {
        this.questionAddListener = listener;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        if (helper.getItemViewType() == 0) {
            final LianxiPublishQuestionModel group = (LianxiPublishQuestionModel) item;
            helper.setText(ResourceIds.id.tv_subject_name, TeacherUtils.formatTypeNumber(group.getType_number()) + "、" + group.getType_name())
                    .setText(ResourceIds.id.question_group_count_tv, String.format(context.getResources().getString(ResourceIds.string.count_question_number), group.getQuestionList().size()))
                    .setText(ResourceIds.id.tv_edit, "添加题目")
                    .setVisible(ResourceIds.id.tv_edit, true)
                    .setOnClickListener(ResourceIds.id.tv_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // New questions go right after the group's last question.
                            if (questionAddListener != null) {
                                // The arguments are: one question, the group's 1-based index, and
                                // the adapter position just past its last question, assuming the
                                // questions follow the group row. A group at position 4 with 3
                                // questions gives 8.
                                questionAddListener.onQuestionAdd(1, questions.indexOf(group) + 1,
                                        helper.getAdapterPosition() + group.getQuestionList().size() + 1);
                            }
                        }
                    });
            return;
        }
        final LianxiPublishQuestionModel.QuestionModel question = (LianxiPublishQuestionModel.QuestionModel) item;
        // getParentPosition finds, in the flat data, the group row that holds this question.
        final LianxiPublishQuestionModel group = (LianxiPublishQuestionModel) getData().get(getParentPosition(item));
        int number = group.getQuestionList().indexOf(question) + 1;
        // Adds the sizes of all earlier groups. With groups of 3 and 2 questions, the second
        // question of the second group becomes 2 + 3 = 5.
        for (int i = 0; i < questions.indexOf(group); i++) {
            number += questions.get(i).getQuestionList().size();
        }
        // Written back so the title stored in the model matches the number shown.
        question.setTitle(number + "");
        helper.setText(ResourceIds.id.tv_subject_name, number + "")
                .setVisible(ResourceIds.id.tv_change_name, false)
                .setOnClickListener(ResourceIds.id.tv_subject_delet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteQuestion(group, question, helper.getAdapterPosition());
                    }
                });
        RecyclerView childList = helper.getView(ResourceIds.id.rv_list);
        boolean hasChildren = question.getChild() != null && question.getChild().size() > 0;
        // Visibility is set both ways because rows are recycled; only questions with sub-questions
        // get a nested list.
        childList.setVisibility(hasChildren ? View.VISIBLE : View.GONE);
        if (hasChildren) {
            childList.setLayoutManager(new LinearLayoutManager(context));
            childList.setAdapter(new QuestionChildAdapter(question.getChild(), number + ""));
        }
    }

    private void deleteQuestion(LianxiPublishQuestionModel group, LianxiPublishQuestionModel.QuestionModel question, int position) {
        // The question is removed from the group's question list, which counting and numbering
        // read, and from its sub-items, the children the expandable adapter tracks.
        group.getQuestionList().remove(question);
        group.getSubItems().remove(question);
        remove(position);
        if (group.getQuestionList().size() == 0) {
            // Looked up after the question row is gone, so the index matches the current data.
            int groupPosition = getData().indexOf(group);
            questions.remove(group);
            remove(groupPosition);
            for (int i = 0; i < questions.size(); i++) {
                // Renumbers the remaining groups from 1 so their headings stay consecutive.
                questions.get(i).setType_number(i + 1);
            }
        }
        // The total is summed over the remaining groups rather than tracked, so it stays correct
        // after any number of deletes.
        int count = 0;
        for (LianxiPublishQuestionModel questionGroup : questions) {
            count += questionGroup.getQuestionList().size();
        }
        if (dataChangedListener != null) {
            dataChangedListener.onDataChanged(count);
        }
    }

    public interface OnQuestionAddListener {
        /**
         * count is the number of questions to add, type_id the group's 1-based index, and
         * contentGroupPosition the adapter position for the new rows.
         */
        void onQuestionAdd(int count, int type_id, int contentGroupPosition);
    }

    public interface OnDataChangedListener {
        void onDataChanged(int questionCount);
    }
}
