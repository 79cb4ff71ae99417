/*
 * Edits one question section before publishing: its name, capped at 15 characters, and how many
 * questions it holds. initData takes the section model and the overall question total from the
 * Intent and sums the section's existing questions. computeMaxSelectable turns the total and that
 * sum into an upper bound for the count picker. The add row opens the picker in add mode, where
 * the pick appends or trims blank questions at the tail of the list. A question row opens it in
 * edit mode, where the pick is stored as that row's added count. Confirm checks the name, clears
 * every row's added count and returns the model as the "model" extra with RESULT_OK.
 */
package com.elretra.manager.teachermodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.ItemClickListener;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;

import java.util.ArrayList;
import java.util.List;

public class LianxiSetChildQuestionActivity extends BaseActivity implements View.OnClickListener {

    IconTextView backButton;
    MarqueeTextView titleText;
    IconTextView rightButton;
    EditText titleEdit;
    RelativeLayout addQuestionLayout;
    TextView addQuestionCountText;
    RecyclerView recyclerView;
    /**
     * Section being edited, taken from the "model" extra and returned on confirm; questionList is
     * its question list, or a new empty list when it has none.
     */
    private LianxiPublishQuestionModel publishModel;
    private List<LianxiPublishQuestionModel.QuestionModel> questionList;
    private BaseAdapter questionAdapter;
    /**
     * %1$s is filled with a row's added-question count in onBindItem.
     */
    private String addQuestionFormat = "新增 %1$s题";
    /**
     * Row tapped last; edit mode stores its pick there, and after the first pick showCountPicker
     * subtracts this row's share from the used count.
     */
    private int selectedQuestionPosition;
    private com.bigkoo.pickerview.OptionsPickerView optionPicker;
    /**
     * Picker labels are decimal strings counting up from 0, so the selected index parses back to
     * the number shown.
     */
    ArrayList<String> optionItems = new ArrayList<>();
    /**
     * True when the picker was opened from a question row and false when opened from the add row;
     * onOptionsSelect and showCountPicker branch on it.
     */
    private boolean editingExisting;
    /**
     * currentSelectCount and lastSelectCount hold the latest and previous add-mode picks; their
     * difference is how many blank questions applySelectedCount adds or removes.
     */
    private int currentSelectCount = 0;
    private int lastSelectCount = 0;
    /**
     * List size at load time; rows below this index are the section's original questions and rows
     * from it onward were appended on this screen.
     */
    private int initialQuestionCount = 0;
    private int selectedCount = 0;
    /**
     * Overall question total from the "question_count" extra, -1 when the caller omits it.
     */
    private int questionCount = 0;
    /**
     * Upper bound from computeMaxSelectable, used to size the picker's option list.
     */
    private int maxSelectable = 0;
    /**
     * Cleared after the first showCountPicker call in either mode; it widens the first range and
     * skips the per-row subtraction.
     */
    private boolean isFirstPick = true;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes2.add_question_lt) {
            editingExisting = false;
            showCountPicker();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            // Trimming first rejects names made only of spaces, though the name stored below keeps
            // its original spacing.
            if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                SnackbarUtils.showShortSnackbar(titleEdit, "题型名称不能为空");
                return;
            }
            if (TextUtils.isEmpty(titleEdit.getText().toString())) {
                SnackbarUtils.showShortSnackbar(titleEdit, "题型名称不能为空");
                return;
            }
            publishModel.setType_name(titleEdit.getText().toString());
            // Every row's added count is reset to 0 before the model is returned, so edit-mode
            // picks do not travel back with it.
            for (int i = 0; i < questionList.size(); i++) {
                for (int j = 0; j < questionList.get(i).getAddQuestionCount(); j++) {
                }
                questionList.get(i).setAddQuestionCount(0);
            }
            Intent intent = new Intent();
            // The model goes back whole, including any blank questions appended in add mode.
            intent.putExtra("model", publishModel);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_change_question_title;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);

        titleEdit = (EditText) findView(ResourceIds.IdRes2.change_question_title_edit);
        addQuestionLayout = (RelativeLayout) findView(ResourceIds.IdRes2.add_question_lt);
        addQuestionCountText = (TextView) findView(ResourceIds.IdRes2.add_question_count_tv);

        recyclerView = (RecyclerView) findView(ResourceIds.IdRes2.add_child_question_recyclerview);

        addQuestionLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("修改");
        rightButton.setText("确定");
        rightButton.setVisibility(View.VISIBLE);

        publishModel = (LianxiPublishQuestionModel) getIntent().getSerializableExtra("model");
        // A missing extra gives -1, which computeMaxSelectable handles like any total of 100 or
        // less.
        this.questionCount = getIntent().getIntExtra("question_count", -1);
        questionList = publishModel.getQuestionList();
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
        // A question with no children counts as one, otherwise as its number of children. Example:
        // three questions, one with four children, give 1 + 1 + 4 = 6.
        int questionSum = 0;
        for (int i = 0; i < questionList.size(); i++) {
            if (questionList.get(i).getChild() == null || questionList.get(i).getChild().size() == 0) {
                questionSum += 1;
            } else {
                questionSum += questionList.get(i).getChild().size();
            }
        }
        maxSelectable = computeMaxSelectable(questionSum);
        initialQuestionCount = questionList.size();
        titleEdit.setText(publishModel.getType_name());
        // The watcher is attached after the saved name is set, so loading that name does not run
        // the length check.
        titleEdit.addTextChangedListener(new LengthLimitWatcher());
        initPicker();
        initAdapter();
    }

    // Largest count offered by the picker, derived from the total question count passed in and this section's sum
    private int computeMaxSelectable(int questionSum) {
        // A total of 200 or a section sum of exactly 100 gives 0. A total up to 100 with a sum
        // under 100 gives 100. A total over 100 gives 100 when total − sum + 100 stays within 200,
        // else 200 − total + sum. Example: total 150, sum 20 gives 230 > 200, so the bound is 200
        // − 150 + 20 = 70. -1 results only from a total of at most 100 with a sum above 100.
        if (questionCount == 200) {
            return 0;
        }
        if (questionSum == 100) {
            return 0;
        }
        if (questionCount <= 100 && questionSum < 100) {
            return 100;
        }
        if (questionCount > 100 && questionCount - questionSum + 100 <= 200) {
            return 100;
        }
        if (questionCount > 100 && 100 + (questionCount - questionSum) > 200) {
            return 200 - questionCount + questionSum;
        }
        return -1;
    }

    private void initPicker() {
        optionPicker = new com.bigkoo.pickerview.OptionsPickerView<>(this);
        optionPicker.setOnoptionsSelectListener(new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int op, int option2, int options3) {
                // Edit mode only records the pick on the tapped row and redraws; the list length
                // stays the same.
                if (editingExisting) {
                    selectedCount = Integer.parseInt(optionItems.get(op));
                    questionList.get(selectedQuestionPosition).setAddQuestionCount(selectedCount);
                    questionAdapter.notifyDataSetChanged();
                } else {
                    Logger.logMessage("lastSelectQuestionCount = " + lastSelectCount);
                    // The previous pick is kept so applySelectedCount can act on the difference
                    // rather than on the absolute number.
                    lastSelectCount = currentSelectCount;
                    currentSelectCount = Integer.parseInt(optionItems.get(op));
                    applySelectedCount(currentSelectCount);
                }
            }
        });
    }

    /**
     * Acts on the difference between the new and previous add-mode picks. Example: going from 3 to
     * 1 removes the last two rows; going from 1 to 4 appends three blank questions. Because rows
     * are taken from the end, the original questions below initialQuestionCount stay in place.
     */
    private void applySelectedCount(int currentSelectCount) {
        if (currentSelectCount < lastSelectCount) {
            for (int i = lastSelectCount; i > currentSelectCount; i--) {
                questionList.remove(questionList.size() - 1);
            }
        } else {
            for (int i = 0; i < currentSelectCount - lastSelectCount; i++) {
                addEmptyQuestion();
            }
        }
        questionAdapter.notifyDataSetChanged();
        // The label shows how many rows this screen has added in total: the current list size
        // minus the size at load.
        addQuestionCountText.setText((questionList.size() - initialQuestionCount) + "题");
    }

    private void addEmptyQuestion() {
        LianxiPublishQuestionModel.QuestionModel questionModel = createQuestion(false);
        questionList.add(questionModel);
    }

    /**
     * Builds a blank question: empty title and weike, unchecked, hidden, added count 0. Answers
     * follow the section's type_id: type 1 gets four unmarked options labelled from
     * AppConstants.optionLabels, type 2 gets the unmarked options "√" and "X", types 3 and 4 get
     * an empty list, and any other type gets no answer list.
     */
    private LianxiPublishQuestionModel.QuestionModel createQuestion(boolean keepChild) {
        LianxiPublishQuestionModel.QuestionModel questionModel = new LianxiPublishQuestionModel.QuestionModel();
        questionModel.setAddQuestionCount(0);
        questionModel.setIsChecked(false);
        questionModel.setIsShow(false);
        questionModel.setTitle("");
        questionModel.setWeike("");
        List<LianxiPublishQuestionModel.QuestionModel> child;
        if (!keepChild) {
            child = new ArrayList<>();
        }
        switch (publishModel.getType_id()) {
            case 1:
                List<LianxiPublishQuestionModel.AnswerModel> optionList = new ArrayList<>();
                for (int i = 0; i < 4; i++) {
                    LianxiPublishQuestionModel.AnswerModel answerModel = new LianxiPublishQuestionModel.AnswerModel();
                    answerModel.setIs_answer(0);
                    answerModel.setText(AppConstants.optionLabels[i]);
                    optionList.add(answerModel);
                }
                questionModel.setAnswer(optionList);
                break;
            case 2:
                List<LianxiPublishQuestionModel.AnswerModel> judgeList = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    LianxiPublishQuestionModel.AnswerModel answerModel = new LianxiPublishQuestionModel.AnswerModel();
                    answerModel.setIs_answer(0);
                    if (i == 0) {
                        answerModel.setText("√");
                    } else {
                        answerModel.setText("X");
                    }
                    judgeList.add(answerModel);
                }
                questionModel.setAnswer(judgeList);
                break;
            case 3:
            case 4:
                questionModel.setAnswer(new ArrayList<LianxiPublishQuestionModel.AnswerModel>());
                break;
        }
        return questionModel;
    }

    /**
     * Rebuilds optionItems from the questions already used and maxSelectable, loads them into the
     * picker and shows it.
     */
    private void showCountPicker() {
        optionItems.clear();
        // Each question adds 1 when it has no children and no added count, otherwise its children
        // plus its added count. Edit mode counts the whole list; add mode counts only the original
        // rows, leaving out blank rows appended here.
        int count = 0;
        if (editingExisting) {
            for (int j = 0; j < questionList.size(); j++) {
                if (questionList.get(j).getChild().size() == 0 && questionList.get(j).getAddQuestionCount() == 0) {
                    count = count + 1;
                } else {
                    count = count + questionList.get(j).getChild().size() + questionList.get(j).getAddQuestionCount();
                }
            }
        } else {
            for (int j = 0; j < initialQuestionCount; j++) {
                if (questionList.get(j).getChild().size() == 0 && questionList.get(j).getAddQuestionCount() == 0) {
                    count = count + 1;
                } else {
                    count = count + questionList.get(j).getChild().size() + questionList.get(j).getAddQuestionCount();
                }
            }
        }
        // After the first pick, and only while the stored row still exists, that row's share is
        // taken off count: 1 when its added count is 0, else its added count.
        if (selectedQuestionPosition >= questionList.size() || isFirstPick) {

        } else {
            if (questionList.get(selectedQuestionPosition).getAddQuestionCount() == 0) {
                count -= 1;
            } else {
                count -= questionList.get(selectedQuestionPosition).getAddQuestionCount();
            }
        }
        Logger.logMessage("count = " + count);
        Logger.logMessage("maxSelectQuestionCount = " + maxSelectable + " selectQuestionPosition = " + selectedQuestionPosition);
        // Options always start at "0". In edit mode a zero bound offers only "0" for a row with
        // children and "0" and "1" otherwise. Any other bound lists 0 to maxSelectable − count,
        // with one extra option on the first pick. Example: bound 100 and count 6 give 0–94, or
        // 0–95 on the first pick.
        if (editingExisting) {
            if (maxSelectable == 0) {
                if (questionList.get(selectedQuestionPosition).getChild() != null && questionList.get(selectedQuestionPosition).getChild().size() > 0) {
                    optionItems.add("0");
                } else {
                    optionItems.add("0");
                    optionItems.add("1");
                }
            } else if (isFirstPick) {
                for (int j = 0; j <= maxSelectable - count + 1; j++) {
                    optionItems.add(String.valueOf(j));
                }
            } else {
                for (int j = 0; j <= maxSelectable - count; j++) {
                    optionItems.add(String.valueOf(j));
                }
            }
        } else {
            // Add mode with a zero bound offers only "0". Otherwise it lists 0 up to maxSelectable
            // − count, inclusive on the first pick and exclusive afterwards. Example: bound 70 and
            // count 10 give 61 options on the first pick and 60 later.
            if (maxSelectable == 0) {
                optionItems.add("0");
            }  else {
                if (isFirstPick) {
                    for (int j = 0; j <= maxSelectable-count; j++) {
                        optionItems.add(String.valueOf(j));
                    }
                } else {
                    for (int j = 0; j < maxSelectable-count; j++) {
                        optionItems.add(String.valueOf(j));
                    }
                }
            }
        }
        Logger.logMessage("optionItems size = " + optionItems.size());
        optionPicker.setPicker(optionItems);
        // Cycling is turned off for fewer than 7 options and on otherwise.
        if (optionItems.size() < 7) {
            optionPicker.setCyclic(false);
        } else {
            optionPicker.setCyclic(true);
        }
        optionPicker.show();
        // Cleared in either mode, so every later opening uses the narrower ranges above.
        isFirstPick = false;
    }

    /**
     * The adapter is created once; later calls only redraw. Each row shows its 1-based number and
     * its added count through addQuestionFormat.
     */
    void initAdapter() {
        if (questionAdapter == null) {
            questionAdapter = new BaseAdapter() {
                @Override
                protected void onBindItem(BaseViewHolder baseHolder, int position) {
                    TextView number = baseHolder.getView(ResourceIds.IdRes2.question_number_tv);
                    TextView countText = baseHolder.getView(ResourceIds.IdRes2.question_count_tv);
                    number.setText((position + 1) + ".");
                    countText.setText(String.format(addQuestionFormat, questionList.get(position).getAddQuestionCount()));
                }

                @Override
                protected int getLayoutId(int position) {
                    return ResourceIds.LayoutRes2.item_add_child_question;
                }

                @Override
                public int getItemCount() {
                    return questionList.size();
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            recyclerView.setAdapter(questionAdapter);
            questionAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Remembers the tapped row and switches the picker to edit mode before opening
                    // it.
                    selectedQuestionPosition = position;
                    editingExisting = true;
                    showCountPicker();
                }
            });
        } else {
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Caps the section name at 15 characters by deleting the excess characters just before the cursor and
     * then restoring the cursor.
     */
    private class LengthLimitWatcher implements TextWatcher {
        /**
         * The CharSequence passed to beforeTextChanged; afterTextChanged tests its length against
         * the 15-character cap.
         */
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 15) {
                SnackbarUtils.showShortSnackbar(titleEdit, "你输入的字数超过了15个限制");
                Utils.deleteOverLimit(s, 15, titleEdit.getSelectionEnd());
                // setText replaces the whole content, so the cursor position read after trimming
                // is put back once the text is reset.
                int tempSelection = titleEdit.getSelectionStart();
                titleEdit.setText(s);
                titleEdit.setSelection(tempSelection);
            }
        }
    }
}
