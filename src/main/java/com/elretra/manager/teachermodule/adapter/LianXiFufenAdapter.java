/*
 * Binds a two-level scoring list for a practice's questions. Group rows show a numbered type
 * heading and a question count. Question rows show a score kept in each question model's score
 * string, and in input mode let the teacher change it. Rows with sub-questions hand them to a
 * nested QuestionfufenChildAdapter, while rows without them take edits from plus and minus buttons
 * or a number dialog. The increase, decrease and dialog paths all read and write the shared
 * countView field, so each click handler first points it at its own row, and each accepted edit
 * stores the score on the model and rebinds the list.
 */
package com.elretra.manager.teachermodule.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.util.List;

public class LianXiFufenAdapter extends BaseMultiItemQuickAdapter {

    private Context context;
    /**
     * Reassigned on every bind of a question row that has sub-questions, so it refers only to the
     * nested adapter created most recently.
     */
    private QuestionfufenChildAdapter childAdapter;

    private List<LianxiPublishQuestionModel> questionModels;
    /**
     * 显示分数还是录入分数类型 0代表分数 1代表录入
     */
    private String mode;
    /**
     * mode is compared with "1" to enable score input, and any other value hides the input
     * controls. Type 0 items must be LianxiPublishQuestionModel and type 1 items QuestionModel,
     * because convertItem casts by view type.
     */
    public LianXiFufenAdapter(Context context,List<MultiItemEntity> list, List<LianxiPublishQuestionModel> questionModels, String mode) {
        super(list);
        addItemType(0, ResourceIds.layout.item_fufen);
        addItemType(1, ResourceIds.layout.item_fufen_child);
        this.questionModels = questionModels;
        this.mode = mode;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, Object multiItem) {
        convertItem(holder, (MultiItemEntity) multiItem);
    }


    protected void convertItem(BaseViewHolder holder, final MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case 0:
                LianxiPublishQuestionModel groupModel = (LianxiPublishQuestionModel) item;
                final String questionNum = TeacherUtils.formatTypeNumber(groupModel.getType_number())+"、" + groupModel.getType_name();

                // Fills the localized count string with the number of questions in this group.
                holder.setText(ResourceIds.id.question_group_count_tv, String.format(context.getResources().getString(ResourceIds.string.count_question_number), groupModel.getQuestionList().size()));
                holder.setText(ResourceIds.id.tv_subject_name, questionNum);
                break;
            case 1:
                final LianxiPublishQuestionModel.QuestionModel question = (LianxiPublishQuestionModel.QuestionModel) item;

                // The group row that owns this question; its type number and type id drive the
                // numbering and default scores below.
                int parentPosition = getParentPosition(item);
                LianxiPublishQuestionModel parentModel = (LianxiPublishQuestionModel) getData().get(parentPosition);
                // Question number is the adapter position minus the group's type number plus one;
                // e.g. position 3 in a group with type number 1 gives "3". It is also stored on
                // the model as its title.
                final String title = (holder.getAdapterPosition() - parentModel.getType_number() + 1) + "";
                    question.setTitle(title);

                holder.setText(ResourceIds.id.tv_subject_name, title);
                final TextView rowCountView = holder.getView(ResourceIds.id.tv_question_num);
                // Binding points the shared countView at this row; click handlers re-point it
                // before use, otherwise they would edit whichever row was bound last.
                countView=rowCountView;
               //如果题型id大于3的话找出主题下的所有小题然后乘于5
                if(!TextUtils.isEmpty(question.getScore())){
                    countView.setText(question.getScore());
                }else if(parentModel.getType_id()>3){
                    if(question.getChild().size()>0){
                        countView.setText(5*question.getChild().size()+"");
                    }else{
                        countView.setText(5+"");
                    }

                }else {
                    if(question.getChild().size()>0){
                        countView.setText(3*question.getChild().size()+"");
                    }else{
                        countView.setText(3+"");
                    }
                }

                if(mode.equals("1")){
                    holder.getView(ResourceIds.id.fufen_linear).setVisibility(View.VISIBLE);
                }else{
                    holder.getView(ResourceIds.id.fufen_linear).setVisibility(View.GONE);
                }


                // Both buttons re-point countView to this row first, because increaseScore and
                // decreaseScore read the current value from it.
                holder.setOnClickListener(ResourceIds.id.question_Number_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        countView = rowCountView;
                        increaseScore(question);


                    }
                }).setOnClickListener(ResourceIds.id.question_Number_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        countView = rowCountView;
                        decreaseScore(question);

                    }
                });

                //列表 在编辑状态 会直接 指定 子标的 默认分值可以 直接改, 是多少就是多少
                if (question.getChild().size() > 0) {

                    if(mode.equals("1")){

                        holder.getView(ResourceIds.id.question_Number_delete).setVisibility(View.GONE);
                        holder.getView(ResourceIds.id.question_Number_add).setVisibility(View.GONE);
                        holder.setText(ResourceIds.id.tv_question_num, getTotalScore(question) + "");
                    }
                    holder.getView(ResourceIds.id.rv_list).setVisibility(View.VISIBLE);

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                    RecyclerView recyclerView = holder.getView(ResourceIds.id.rv_list);
                    recyclerView.setLayoutManager(layoutManager);
                    // The nested adapter gets the children, this row's number, the mode and the
                    // group's type id.
                    childAdapter= new QuestionfufenChildAdapter(question.getChild(), title, mode, parentModel.getType_id(),context);
                    recyclerView.setAdapter(childAdapter);

                } else {
                    // Only rows without sub-questions open the score dialog when the number is
                    // tapped, seeded with the value currently shown.
                    countView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            countView = rowCountView;
                            showScoreDialog(countView.getText().toString(), question);
                        }
                    });

                    holder.getView(ResourceIds.id.rv_list).setVisibility(View.GONE);
                }


                break;
        }
    }

    /**
     * Sums the children's score strings; a null model, a null child list or an empty list gives 0.
     * E.g. child scores "2" and "4" give 6. Each score is parsed with Integer.valueOf, so a null
     * or non-numeric child score throws NumberFormatException.
     */
    public int getTotalScore(LianxiPublishQuestionModel.QuestionModel questionModel) {
        int totalScore = 0;
        if (questionModel == null)
            return totalScore;

        if (questionModel.getChild() == null)
            return totalScore;


        if (questionModel.getChild().size() > 0) {
            for (int i = 0; i < questionModel.getChild().size(); i++) {
                totalScore = totalScore + Integer.valueOf(questionModel.getChild().get(i).getScore());
            }
        }


        return totalScore;
    }

    /**
     * Shared pointer to the score text view of the row being edited; set during binding and by
     * each click handler before the edit methods run.
     */
    private TextView countView;

    /**
     * 降低分数
     * @param question
     */
    private void decreaseScore(LianxiPublishQuestionModel.QuestionModel question) {
        // Lower bound is 1: at 1 a snackbar is shown and nothing changes; otherwise, e.g., 4
        // becomes 3 on both the view and the model.
        int count = Integer.valueOf(countView.getText().toString());
        if (count == 1) {
            SnackbarUtils.showShortSnackbar(countView, "题目分数不能小于1");
        } else {
            count--;
            countView.setText(count + "");
            question.setScore(count + "");
            // Rebinding shows the stored score, since convertItem prefers a non-empty score over
            // any default.
            notifyDataSetChanged();
        }
    }

    /**
     * 增加分数
     * @param question
     */
    private void increaseScore(LianxiPublishQuestionModel.QuestionModel question) {
        // Upper bound is 100: from 100 the incremented 101 is rejected with a snackbar and the
        // value stays; e.g. 99 becomes 100.
        int count = Integer.valueOf(countView.getText().toString());
        count++;
        if (count > 100) {
            SnackbarUtils.showShortSnackbar(countView, "题目分数不能大于100");
        } else {
            countView.setText(count + "");
            question.setScore(count + "");
            notifyDataSetChanged();
        }
    }

    /**
     * 显示分数输入dialog
     * @param count
     * @param questionModel
     */
    private void showScoreDialog(String count, final LianxiPublishQuestionModel.QuestionModel questionModel) {
        // The number input type and the three-character filter limit entry to at most three
        // unsigned digits, so 999 is the largest typed value before the range checks.
        final EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        LinearLayout.LayoutParams linearParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(linearParams);
        editText.setText(count);

        // The builder's positive listener does nothing; the real handler is attached to the button
        // after show.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(editText).setCancelable(false).setTitle("请填写题分").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create();

        // Together with setCancelable(false), this means only the buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // getButton returns the button only after the dialog is shown. A listener set directly on
        // the button replaces the automatic dismiss, so invalid input keeps the dialog open.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Editable editable = editText.getText();
                // Checks run in this order: empty, parse, below 1, above 100. Each failure shows a
                // snackbar on the row and returns without dismissing; e.g. "0" is rejected and
                // "100" accepted.
                if (TextUtils.isEmpty(editable)) {
                    SnackbarUtils.showShortSnackbar(countView, "题目分数不能为空");
                    return;
                }
                try {
                    int count = Integer.valueOf(editable.toString());
                    if (count <= 0) {
                        SnackbarUtils.showShortSnackbar(countView, "题目分数不能小于1");
                        return;
                    }

                    if (count > 100) {
                        SnackbarUtils.showShortSnackbar(countView, "题目分数不能大于100");
                        return;
                    }

                    countView.setText(count+"");
                    questionModel.setScore(count + "");

                    dialog.dismiss();
                    notifyDataSetChanged();
                } catch (Exception e) {
                    SnackbarUtils.showShortSnackbar(countView, "题目分数违法");
                    return;
                }
            }
        });
    }

}
