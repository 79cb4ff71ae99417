/*
 * Binds the sub-questions of one question and keeps each one's score as a string in its model.
 * Binding also writes data back: each item gets its numbered title and, if it has no score, a
 * default based on typeId. In mode "1" the plus and minus buttons change the score by one within 1
 * to 100 and rebind the row. Because the model is changed in place, the screen can read the titles
 * and scores straight from the list it passed in.
 */
package com.elretra.manager.teachermodule.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;

import java.util.List;

/**
 * Sub-questions of one question with their scores, numbered after the question ("3.1", "3.2").
 * In mode "1" each score can be raised or lowered between 1 and 100.
 */
public class QuestionfufenChildAdapter extends BaseQuickAdapter<LianxiPublishQuestionModel.QuestionChildModel, BaseViewHolder> {
    /**
     * Number of the parent question, used as the prefix of each sub-question's title.
     */
    private String title;
    /**
     * Only "1" shows the score buttons.
     */
    private String mode;
    /**
     * Question type that picks the default score.
     */
    private int typeId;
    private Context context;

    public QuestionfufenChildAdapter(@Nullable List<LianxiPublishQuestionModel.QuestionChildModel> data, String title, String mode, int typeId, Context context) {
        super(ResourceIds.layout.item_fufen_child, data);
        this.title = title;
        this.mode = mode;
        this.typeId = typeId;
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final LianxiPublishQuestionModel.QuestionChildModel item) {
        // Built from the row's position, e.g. title "3" at position 0 gives "3.1", and at position
        // 1 gives "3.2".
        String childTitle = title + "." + (helper.getAdapterPosition() + 1);
        // The title is stored in the model, so it is renumbered whenever the row is bound at a new
        // position.
        item.setTitle(childTitle);
        // A sub-question without a score yet takes the default of its question type: 5 for the
        // types above 3, otherwise 3.
        if (item.getScore() == null || item.getScore().length() == 0) {
            item.setScore(typeId > 3 ? "5" : "3");
        }
        final TextView scoreView = helper.getView(ResourceIds.id.tv_question_num);
        helper.setText(ResourceIds.id.tv_subject_name, childTitle)
                .setText(ResourceIds.id.tv_question_num, item.getScore())
                .setVisible(ResourceIds.id.rv_list, false);
        // In other modes the buttons are hidden, so the score cannot be changed from this row.
        helper.getView(ResourceIds.id.fufen_linear).setVisibility(mode.equals("1") ? View.VISIBLE : View.GONE);
        helper.setOnClickListener(ResourceIds.id.question_Number_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The score is read from the model at tap time, not from the bound text, so fast
                // taps build on each other.
                int count = Integer.valueOf(item.getScore()) + 1;
                // A score of 100 would become 101, so a message is shown instead and the score
                // stays 100.
                if (count > 100) {
                    SnackbarUtils.showShortSnackbar(scoreView, "题目分数不能大于100");
                } else {
                    item.setScore(count + "");
                    // The row is rebound to show the new score; the position is read again at tap
                    // time because it may have changed since binding.
                    notifyItemChanged(helper.getAdapterPosition());
                }
            }
        }).setOnClickListener(ResourceIds.id.question_Number_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.valueOf(item.getScore()) - 1;
                // A score of 1 would become 0, so it stays 1 and a message is shown.
                if (count < 1) {
                    SnackbarUtils.showShortSnackbar(scoreView, "题目分数不能小于1");
                } else {
                    item.setScore(count + "");
                    notifyItemChanged(helper.getAdapterPosition());
                }
            }
        });
    }
}
