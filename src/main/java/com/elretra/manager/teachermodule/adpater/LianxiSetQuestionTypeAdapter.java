/*
 * Adapts the groups list to an expandable list. Each group row shows its numbered heading,
 * question count and edit button, plus a check box in edit mode. Each child row shows the
 * question's title, correct answers and score. Ids are plain positions. setData, setEditMode and
 * setCheckedCount only change fields; the rows change once the list is redrawn.
 */
package com.elretra.manager.teachermodule.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.List;

/**
 * Question groups ("一、单选题") with their questions, each question showing its correct answers and
 * score. A group's edit button is reported to the OnEditGroupListener; in edit mode a group's check
 * box toggles the group and is reported to the OnSelectGroupListener.
 */
public class LianxiSetQuestionTypeAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<LianxiPublishQuestionModel> groups;
    /**
     * Controls whether the group check boxes show; it is read on every group bind.
     */
    private boolean editMode;
    /**
     * Number of checked groups. It moves by one on each check-box tap and can be set from outside
     * through setCheckedCount.
     */
    private int checkedCount;
    private OnEditGroupListener editListener;
    private OnSelectGroupListener selectListener;

    public LianxiSetQuestionTypeAdapter(Context context, List<LianxiPublishQuestionModel> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setData(List<LianxiPublishQuestionModel> groups) {
        this.groups = groups;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setCheckedCount(int checkedCount) {
        this.checkedCount = checkedCount;
    }

    public void setOnEditGroupListener(OnEditGroupListener listener) {
        this.editListener = listener;
    }

    public void setOnSelectGroupListener(OnSelectGroupListener listener) {
        this.selectListener = listener;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as no groups, so the list never asks for a group or child of it.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getQuestionList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getQuestionList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when groups are removed, so they are reported as not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field and listener below is set on each bind, not only at
        // inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_fufen, parent, false);
        }
        final LianxiPublishQuestionModel group = groups.get(groupPosition);
        ((TextView) convertView.findViewById(ResourceIds.id.tv_subject_name)).setText(TeacherUtils.formatTypeNumber(group.getType_number()) + "、" + group.getType_name());
        ((TextView) convertView.findViewById(ResourceIds.id.question_group_count_tv)).setText(String.format(context.getResources().getString(ResourceIds.string.count_question_number), group.getQuestionList().size()));
        View editView = convertView.findViewById(ResourceIds.id.tv_edit);
        editView.setVisibility(View.VISIBLE);
        // The listener is replaced on each bind, so it reports this row's position rather than the
        // recycled row's earlier one.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onEdit(groupPosition);
                }
            }
        });
        ImageView checkView = (ImageView) convertView.findViewById(ResourceIds.id.item_check);
        // Hidden outside edit mode; the image always follows the group's checked flag.
        checkView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        checkView.setImageResource(group.isChecked() ? ResourceIds.drawable.check_box_check : ResourceIds.drawable.check_box_uncheck);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the model, so it survives row recycling. Toggling it moves
                // checkedCount, so checking a third group takes it from 2 to 3.
                group.setIsChecked(!group.isChecked());
                checkedCount += group.isChecked() ? 1 : -1;
                // Redraws all rows so the tapped box shows its new image before the listener runs.
                notifyDataSetChanged();
                if (selectListener != null) {
                    selectListener.onSelect(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIds.layout.item_fufen_child, parent, false);
        }
        LianxiPublishQuestionModel.QuestionModel question = groups.get(groupPosition).getQuestionList().get(childPosition);
        // Joins, with no separator, the text of every option whose is_answer is 1; a missing
        // answer list, or no marked option, gives an empty string.
        StringBuilder answer = new StringBuilder();
        if (question.getAnswer() != null) {
            for (LianxiPublishQuestionModel.AnswerModel option : question.getAnswer()) {
                if (option.getIs_answer() == 1) {
                    answer.append(option.getText());
                }
            }
        }
        ((TextView) convertView.findViewById(ResourceIds.id.tv_subject_name)).setText(question.getTitle());
        TextView answerView = (TextView) convertView.findViewById(ResourceIds.id.tv_answer);
        answerView.setVisibility(View.VISIBLE);
        answerView.setText(answer);
        ((TextView) convertView.findViewById(ResourceIds.id.tv_question_num)).setText(question.getScore());
        // Hides the shared row layout's scoring area and nested list, which this screen does not
        // use.
        convertView.findViewById(ResourceIds.id.fufen_linear).setVisibility(View.GONE);
        convertView.findViewById(ResourceIds.id.rv_list).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnEditGroupListener {
        /**
         * Receives the group position of the tapped edit button.
         */
        void onEdit(int position);
    }

    public interface OnSelectGroupListener {
        void onSelect(int position);
    }
}
