/*
 * Builds a question set as an ordered list of question groups, where each group has one question
 * type and a number of blank questions, and returns the whole list to the caller. The starting
 * list comes from the intent extra "lists". Groups are added in one of two ways: pick a type from
 * an action sheet and enter a count in a dialog, or use an inline form in the list footer. Both
 * paths fill the shared type fields and call addQuestionGroup, which appends a group and rebuilds
 * the list through refreshList. Other activities do the editing: request code 1 replaces one group
 * and request code 2 replaces the whole list. In edit mode the confirm button checks that every
 * choice question has a marked answer, then sends the list back with RESULT_OK.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.AppConstants;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.MultiStateView;
import com.elretra.manager.teachermodule.adpater.LianxiSetQuestionTypeAdapter;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.response.LianxiPublishQuestionModel;
import com.elretra.manager.teachermodule.utils.TeacherUtils;
import com.elretra.manager.teachermodule.widget.ActionSheet;
import com.elretra.manager.teachermodule.widget.ConfirmDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the top bar and the add buttons, and as the ActionSheet
 * listener that receives the chosen question type.
 */
public class LianxiSetQuestionTypeActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

    IconTextView backButton, confirmButton;
    MarqueeTextView titleText;
    MultiStateView stateView;
    ExpandableListView questionListView;

    /**
     * addTypeButton opens the type picker, addManualButton hands the list to
     * EditextSubjectActivity, and finishAddButton opens the footer form; addLayout is the row that
     * holds them.
     */
    Button addManualButton, finishAddButton, addTypeButton;
    LinearLayout addLayout;
    private ConfirmDialog dialogBuilder;
    private AlertDialog countDialog;
    /**
     * This list is both shown by the adapter and returned as the result. It is replaced wholesale
     * in initData and on request code 2, so the adapter must always be rebuilt over the current
     * reference.
     */
    private List<LianxiPublishQuestionModel> questionGroups = new ArrayList<>();
    /**
     * questionType, questionTypeIndex and questionTypeName hold the type being added; onItemClick
     * or the footer radios write them and addQuestionGroup reads them. pendingCount is the
     * question count for that group. groupCount tracks the number of groups, is capped at 30, and
     * its value after the increment becomes the new group's 1-based type_number.
     */
    private int questionType, questionTypeIndex, pendingCount, groupCount = 0;
    private String questionTypeName;
    private LianxiSetQuestionTypeAdapter adapter;
    /**
     * Starts true and decides what the right top-bar button does; in this mode it validates the
     * list and returns it.
     */
    private boolean editMode = true;
    private View footView;
    /**
     * Binds the footer form; it is created with the footer and recreated each time the finish
     * button is pressed.
     */
    private FootViewController footController;
    private String deleteLabelFormat = "删除选择(%1$s)";
    /**
     * Holds the total from the last countQuestions call. The count checks add the requested number
     * to this value, so countQuestions must have run since the list last changed.
     */
    private int questionTotal = 0;


    @Override
    public void onClick(View v) {
        // Back closes without calling setResult, so the caller gets no new list.
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            finish();
        } else if (v.getId() == ResourceIds.IdRes2.normal_topbar_right2) {
            // Walks every group. For the choice types (ids 1 and 2), each question, or each child
            // of a question that has children, needs at least one answer with is_answer 1. The
            // first failure names the group as a Chinese numeral and ends the whole walk through
            // the labelled break.
            if (editMode) {
                boolean isAllSet = true;
                int questionCount = 0;
                groupFor:
                for (int j = 0; j < questionGroups.size(); j++) {
                    if (questionGroups.get(j).getType_id() == 1 || questionGroups.get(j).getType_id() == 2) {//选择题
                        for (int k = 0; k < questionGroups.get(j).getQuestionList().size(); k++) {
                            questionCount++;

                            // isAllSet is reset for each question, and every failure breaks out at
                            // once. If the walk finishes, every checked question passed; a
                            // question without children is judged by its own answers.
                            if (questionGroups.get(j).getQuestionList().get(k).getChild() == null || questionGroups.get(j).getQuestionList().get(k).getChild().size() == 0) {
                                //无 需判断自己
                                isAllSet = false;
                                for (int i = 0; i < questionGroups.get(j).getQuestionList().get(k).getAnswer().size(); i++) {
                                    if (questionGroups.get(j).getQuestionList().get(k).getAnswer().get(i).getIs_answer() == 1) {
                                        isAllSet = true;
                                        break;
                                    }
                                }
                                if (!isAllSet) {
                                    // Example: when the third group fails, j is 2 and
                                    // toChineseNumber(3) produces the group name in the message.
                                    SnackbarUtils.showShortSnackbar(questionListView, "第" + TeacherUtils.toChineseNumber(j + 1) + "大题有题目未设置答案");
                                    int finalJ = j;
                                    // The scroll is posted so it runs as a later message on the UI
                                    // thread. finalJ copies j because an anonymous Runnable can
                                    // only capture an effectively final local.
                                    questionListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            questionListView.clearFocus();
                                            questionListView.setItemChecked(finalJ, true);
                                            questionListView.setSelection(finalJ + 1);
                                            questionListView.smoothScrollToPosition(finalJ + 1);
                                        }
                                    });
                                    break groupFor;
                                }

                            } else {
                                //有 需判断子题
                                for (int i = 0; i < questionGroups.get(j).getQuestionList().get(k).getChild().size(); i++) {
                                    // Each child is checked like a standalone question; a failure
                                    // here reports the group but does not scroll the list to it.
                                    isAllSet = false;
                                    for (int m = 0; m < questionGroups.get(j).getQuestionList().get(k).getChild().get(i).getAnswer().size(); m++) {
                                        if (questionGroups.get(j).getQuestionList().get(k).getChild().get(i).getAnswer().get(m).getIs_answer() == 1) {
                                            isAllSet = true;
                                            break;
                                        }
                                    }
                                    if (!isAllSet) {
                                        SnackbarUtils.showShortSnackbar(questionListView, "第" + TeacherUtils.toChineseNumber(j + 1) + "大题有题目未设置答案");
                                        break groupFor;
                                    }
                                }
                            }
                        }
                    } else {
                        //非选择
                        for (int k = 0; k < questionGroups.get(j).getQuestionList().size(); k++) {
                            // Non-choice groups need no marked answers and only add to
                            // questionCount.
                            questionCount++;
                        }
                    }
                }
                if (!isAllSet) {
                    return;
                }
                // questionCount counts top-level questions only, unlike countQuestions, which
                // counts each child. For example, one choice question with three children adds 1
                // here and 3 there.
                Intent intent = new Intent();
                // The cast needs a Serializable list at runtime; this holds for the ArrayList
                // built in this class and for lists read back from intent extras.
                intent.putExtra("lists", (Serializable) questionGroups);
                intent.putExtra("question_count", questionCount);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                //进入编辑模式
                if (adapter != null) {
                    editMode = true;
                    confirmButton.setText("确定");
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setClickable(true);
                    //大题选中改为false
                    for (int j = 0; j < questionGroups.size(); j++) {
                        questionGroups.get(j).setIsChecked(false);
                        for (int i = 0; i < questionGroups.get(j).getQuestionList().size(); i++) {
                            questionGroups.get(j).getQuestionList().get(i).setIsChecked(false);
                            for (int k = 0; k < questionGroups.get(j).getQuestionList().get(i).getChild().size(); k++) {
                                questionGroups.get(j).getQuestionList().get(i).getChild().get(k).setIsChecked(false);
                            }
                        }
                    }
                    adapter.setEditMode(false);
                    adapter.setCheckedCount(0);
                    addLayout.setVisibility(View.VISIBLE);
                    addTypeButton.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == ResourceIds.IdRes2.add_question_btn_one) {
            // Checked before the picker opens. The countQuestions call inside also refreshes
            // questionTotal, which the count dialog reads later.
            if (isQuestionLimitReached()) {
                SnackbarUtils.showShortSnackbar(questionListView, "题目总数已满200，不能再添加题目");
                return;
            }
            showTypePicker();
        } else if (v.getId() == ResourceIds.IdRes2.add_question_btn_two) {
            // Hands the whole list to EditextSubjectActivity; its result comes back under request
            // code 2 and replaces the list.
            Intent intent = new Intent(this, EditextSubjectActivity.class);
            intent.putExtra("lists", (Serializable) questionGroups);
            startActivityForResult(intent, 2);
        } else if (v.getId() == ResourceIds.IdRes2.add_question_btn_finish) {
            // Building a new controller over the same footer view re-registers its listeners,
            // empties the count field and unchecks every radio before the form is shown.
            footController = new FootViewController(footView, this);
            footController.footLayout.setVisibility(View.VISIBLE);

            addLayout.setVisibility(View.GONE);
            // Posted so the selection is applied after the layout pass caused by the visibility
            // changes above.
            questionListView.post(new Runnable() {
                @Override
                public void run() {
                    questionListView.setSelection(countQuestions() + 1);
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return, or one with no data, leaves the list untouched.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // Request 1 comes from LianxiSetChildQuestionActivity with one edited group.
                    // Its 1-based type_number picks the slot, e.g. type_number 2 replaces index 1,
                    // so it must match the group's position in the list.
                    LianxiPublishQuestionModel groupData = (LianxiPublishQuestionModel) data.getSerializableExtra("model");
                    int position = groupData.getType_number();
                    questionGroups.set(position - 1, groupData);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The old list object is cleared before the returned one takes its place.
                    // groupCount follows the new size, so the 30-group cap and the next
                    // type_number are based on the returned list.
                    questionGroups.clear();
                    questionGroups = (List<LianxiPublishQuestionModel>) data.getSerializableExtra("lists");
                    groupCount = questionGroups.size();
                    adapter.setData(questionGroups);
                    adapter.notifyDataSetChanged();
                    // refreshList builds a new adapter over the returned list and expands every
                    // group. The confirm button shows only when there is at least one group or one
                    // question.
                    refreshList();
                    if (countQuestions() <= 0 && groupCount <= 0) {
                        confirmButton.setVisibility(View.GONE);
                    } else {
                        confirmButton.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_lianxi_set_question_type;
    }

    /**
     * Looks up the top bar, the list and the add buttons, and routes all of their clicks to
     * onClick.
     */
    @Override
    public void initView() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleText = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        confirmButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        stateView = (MultiStateView) findView(ResourceIds.IdRes2.lianxi_set_question_multistateview);
        questionListView = (ExpandableListView) findView(ResourceIds.IdRes2.question_expandable_listview);
        addManualButton = (Button) findView(ResourceIds.IdRes2.add_question_btn_two);
        finishAddButton = (Button) findView(ResourceIds.IdRes2.add_question_btn_finish);
        addTypeButton = (Button) findView(ResourceIds.IdRes2.add_question_btn_one);
        addLayout = (LinearLayout) findView(ResourceIds.IdRes2.add_question_lt);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        addTypeButton.setOnClickListener(this);
        addManualButton.setOnClickListener(this);
        finishAddButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleText.setText("题型");
        confirmButton.setText("确定");
        // Switches the activity to the style the ActionSheet picker uses, before the picker can be
        // opened.
        setTheme(ResourceIds.StyleIds.ActionSheetStyleIOS7);
        questionGroups = (List<LianxiPublishQuestionModel>) getIntent().getSerializableExtra("lists");
        // A missing extra starts an empty set.
        if (questionGroups == null) {
            questionGroups = new ArrayList<>();
        }
        groupCount = questionGroups.size();
        refreshList();
        if (countQuestions() <= 0 && groupCount <= 0) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new adapter over questionGroups on every call, so the group listeners and the
     * scroll position are set again each time. The footer is inflated and added once, guarded by
     * both footView and the footer count.
     */
    void refreshList() {
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        adapter = new LianxiSetQuestionTypeAdapter(LianxiSetQuestionTypeActivity.this, questionGroups);
        questionListView.setAdapter(adapter);
        if (footView == null && questionListView.getFooterViewsCount() <= 0) {
            // With a non-null root, this two-argument inflate attaches the layout to the new
            // LinearLayout and returns that wrapper, which becomes the footer view.
            footView = LayoutInflater.from(this).inflate(ResourceIds.LayoutRes2.foot_view_add_question, new LinearLayout(this));
            footController = new FootViewController(footView, this);
            questionListView.addFooterView(footView);
        }

        // When groups exist, the footer form starts hidden, its add section is shown without the
        // first-time button, and the activity's type-picker button stays hidden.
        if (questionGroups != null && questionGroups.size() != 0) {
            addLayout.setVisibility(View.VISIBLE);
            addTypeButton.setVisibility(View.GONE);
            if (questionListView.getFooterViewsCount() > 0) {
                footController.footLayout.setVisibility(View.GONE);
                footController.addQuestionLayout.setVisibility(View.VISIBLE);
                footController.firstButton.setVisibility(View.GONE);

            }
            // Editing a group opens LianxiSetChildQuestionActivity with that group and the current
            // total; the result comes back under request code 1.
            adapter.setOnEditGroupListener(new LianxiSetQuestionTypeAdapter.OnEditGroupListener() {
                @Override
                public void onEdit(int position) {
                    Intent intent = new Intent(LianxiSetQuestionTypeActivity.this, LianxiSetChildQuestionActivity.class);
                    intent.putExtra("model", (Serializable) questionGroups.get(position));
                    intent.putExtra("question_count", countQuestions());
                    startActivityForResult(intent, 1);
                }
            });

            adapter.setOnSelectGroupListener(new LianxiSetQuestionTypeAdapter.OnSelectGroupListener() {
                @Override
                public void onSelect(int position) {
                }
            });
            adapter.notifyDataSetChanged();
            questionListView.clearFocus();
            // Posted so the selection applies after the new adapter has laid out its rows.
            questionListView.post(new Runnable() {
                @Override
                public void run() {
                    questionListView.setSelection(questionGroups.size());
                }
            });

        } else {
            addTypeButton.setVisibility(View.GONE);
        }
        // Every group is expanded on each rebuild, because a newly set adapter starts with all
        // groups collapsed.
        for (int i = 0; i < questionGroups.size(); i++) {
            questionListView.expandGroup(i);
        }
    }

    @Override
    public void onItemClick(ActionSheet actionSheet, int index) {
        // index is a position in AppConstants.questionTypes, the list showTypePicker displays, so
        // it also indexes questionTypeIds. At 30 groups the choice is refused before any dialog
        // opens.
        if(groupCount==30){
            SnackbarUtils.showShortSnackbar(questionListView,"大题最多能设置30题");
        }else {
            questionType = AppConstants.questionTypeIds[index];
            questionTypeName = AppConstants.questionTypes[index];
            questionTypeIndex = index;
            Logger.logMessage("choseQuestionType = " + questionType + " questionType = " + questionTypeName + " index = " + index);
            showCountDialog();
        }

    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
    }

    /**
     * Lists every name in AppConstants.questionTypes; a tap comes back through onItemClick because
     * this activity is the listener.
     */
    private void showTypePicker() {
        ActionSheet.createBuilder(this, getFragmentManager())
                .setCancelButtonTitle(getString(ResourceIds.StringRes.cancel))
                .setOtherButtonTitles(AppConstants.questionTypes)
                .setCancelableOnTouchOutside(true)
                .setListener(this)
                .show();
    }

    /**
     * Asks how many questions the new group should have, prefilled with 10; the number input type
     * limits typing to digits.
     */
    private void showCountDialog() {
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setBackgroundColor(getResources().getColor(ResourceIds.ColorRes.white));
        input.setHint("输入题目数量");
        input.setText("10");
        dialogBuilder = ConfirmDialog.with(this);
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rules, in order: empty or "0" asks again, more than 100 is refused, and
                // questionTotal plus the count above 200 is refused. Example: with 150 questions
                // already, 60 is refused (210) and 50 is accepted (200).
                if (!TextUtils.isEmpty(input.getText().toString()) && !"0".equals(input.getText().toString())) {
                    if (Integer.parseInt(input.getText().toString()) > 100) {
                        SnackbarUtils.showShortSnackbar(addTypeButton, "每大题下的题目数量最多为100，请重新选择");
                    } else if (questionTotal + Integer.parseInt(input.getText().toString()) > 200) {
                        SnackbarUtils.showShortSnackbar(addTypeButton, "题目数量总和不能超过200题");
                    } else {
                        pendingCount = Integer.parseInt(input.getText().toString());
                        // groupCount goes up before addQuestionGroup so the new group's
                        // type_number is its 1-based position; for example, the fourth group gets
                        // 4.
                        groupCount++;
                        addQuestionGroup();
                    }
                    return;
                } else {
                    SnackbarUtils.showShortSnackbar(addTypeButton, "请输入题目数量");
                    return;
                }
            }
        });
        dialogBuilder.setNegativeButton("取消");
        dialogBuilder.setTitle("添加" + questionTypeName);
        dialogBuilder.setMessage("请输入添加题目数量");
        dialogBuilder.create();
        countDialog = dialogBuilder.getDialog();

        // Adds 80-pixel left and right spacing. The AlertDialog is only available from getDialog
        // after create() has run.
        countDialog.setView(input, 80, 0, 80, 0);
        dialogBuilder.show();
    }

    /**
     * Builds one group of pendingCount blank questions of the current type, appends it, and lets
     * refreshList rebuild the list view.
     */
    private void addQuestionGroup() {
        LianxiPublishQuestionModel pendingModel = new LianxiPublishQuestionModel();
        pendingModel.setType_name(questionTypeName);
        pendingModel.setType_id(AppConstants.questionTypeIds[questionTypeIndex]);
        pendingModel.setType_number(groupCount);
        List<LianxiPublishQuestionModel.QuestionModel> questionModelList = new ArrayList<>();
        for (int i = 0; i < pendingCount; i++) {
            LianxiPublishQuestionModel.QuestionModel questionModel = new LianxiPublishQuestionModel.QuestionModel();
            questionModel.setChild(new ArrayList<LianxiPublishQuestionModel.QuestionChildModel>());
            questionModel.setWeike("");
            // The new questions join questionGroups only after the loop, so countQuestions() keeps
            // returning the old total. With 12 existing questions and pendingCount 3, the titles
            // are 13, 14 and 15.
            questionModel.setTitle((countQuestions() + i + 1) + "");//题目标题从最大值处添加
            questionModel.setIsShow(true);
            questionModel.setRole(0);
            questionModel.setIsChecked(false);
            // Type 1 gets four unmarked options labelled optionLabels[0] to optionLabels[3]. Type
            // 2 gets two unmarked options with texts "1" and "0". Types 3 and 4 get an empty
            // answer list, and any other type gets no answer list from this code.
            switch (questionType) {
                case 1:
                    List<LianxiPublishQuestionModel.AnswerModel> answer1List = new ArrayList<>();
                    for (int j = 0; j < 4; j++) {
                        LianxiPublishQuestionModel.AnswerModel answerModel = new LianxiPublishQuestionModel.AnswerModel();
                        answerModel.setIs_answer(0);
                        answerModel.setText(AppConstants.optionLabels[j]);
                        answer1List.add(answerModel);
                    }
                    questionModel.setAnswer(answer1List);
                    break;
                case 2:
                    List<LianxiPublishQuestionModel.AnswerModel> answer2List = new ArrayList<>();
                    for (int j = 0; j < 2; j++) {
                        LianxiPublishQuestionModel.AnswerModel answerModel = new LianxiPublishQuestionModel.AnswerModel();
                        answerModel.setIs_answer(0);
                        if (j == 0) {
                            answerModel.setText("1");
                        } else {
                            answerModel.setText("0");
                        }
                        answer2List.add(answerModel);
                    }
                    questionModel.setAnswer(answer2List);
                    break;
                case 3:
                case 4:
                    List<LianxiPublishQuestionModel.AnswerModel> answerModelList = new ArrayList<>();
                    questionModel.setAnswer(answerModelList);
                    break;
            }
            questionModelList.add(questionModel);
        }
        pendingModel.setQuestionList(questionModelList);
        questionGroups.add(pendingModel);
        refreshList();
    }

    /**
     * Drives the inline add form in the list footer. Radio buttons choose the type, nameEdit holds
     * an editable group name and countEdit the question count. Both add buttons run
     * submitQuestions, which shares the activity's type fields and addQuestionGroup with the
     * dialog path.
     */
    class FootViewController implements View.OnClickListener {

        private boolean ready = true;
        private Context context;
        private RadioButton oneRadio, twoRadio, threeRadio, fourRadio;
        private EditText nameEdit;
        private TextView countEdit;
        private Button firstButton, addButton, cancelButton;
        private LinearLayout footLayout;
        private LinearLayout addQuestionLayout;

        public FootViewController(View view, final Context context) {
            this.context = context;
            footLayout = (LinearLayout) view.findViewById(ResourceIds.IdRes2.ll_foot_view);
            addQuestionLayout = (LinearLayout) view.findViewById(ResourceIds.IdRes2.ll_add_question);
            oneRadio = (RadioButton) view.findViewById(ResourceIds.IdRes2.rb_one);
            twoRadio = (RadioButton) view.findViewById(ResourceIds.IdRes2.rb_two);
            threeRadio = (RadioButton) view.findViewById(ResourceIds.IdRes2.rb_three);
            fourRadio = (RadioButton) view.findViewById(ResourceIds.IdRes2.rb_four);
            nameEdit = (EditText) view.findViewById(ResourceIds.IdRes2.tv_question_name);
            countEdit = (TextView) view.findViewById(ResourceIds.IdRes2.tv_question_num);
            firstButton = (Button) view.findViewById(ResourceIds.IdRes2.bt_add_question_first);
            addButton = (Button) view.findViewById(ResourceIds.IdRes2.bt_add_question);
            cancelButton = (Button) view.findViewById(ResourceIds.IdRes2.bt_add_question_cancel);

            addButton.setOnClickListener(this);
            firstButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

            countEdit.setText("");
            // 0 matches no radio id, so this call unchecks all four radios and leaves the type
            // fields as they were.
            selectType(0);

            // Only the checked event reacts; the unchecks that selectType makes arrive with b
            // false and are ignored.
            oneRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectType(compoundButton.getId());
                    }
                }
            });
            twoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectType(compoundButton.getId());
                    }
                }
            });
            threeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectType(compoundButton.getId());
                    }
                }
            });
            fourRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectType(compoundButton.getId());
                    }
                }
            });

            // Any change to the name or the count re-evaluates whether both add buttons are
            // enabled.
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshButtonState(firstButton);
                    refreshButtonState(addButton);
                }
            });
            countEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    refreshButtonState(firstButton);
                    refreshButtonState(addButton);
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Both add buttons submit the same way; the confirm button appears once at least one
            // question exists.
            if (v.getId() == ResourceIds.IdRes2.bt_add_question_first) {
                submitQuestions();
                if (countQuestions() > 0) {
                    confirmButton.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == ResourceIds.IdRes2.bt_add_question) {
                submitQuestions();
                if (countQuestions() > 0) {
                    confirmButton.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == ResourceIds.IdRes2.bt_add_question_cancel) {
                // Every controller is built over the shared footView, so footController's
                // footLayout is the same view as this controller's.
                footController.footLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Unchecks all four radios, checks the one whose view id matches, and copies that slot of
         * AppConstants into the type fields. The radio label prefills nameEdit, and the user can
         * still change it.
         */
        private void selectType(int type) {
            oneRadio.setChecked(false);
            twoRadio.setChecked(false);
            threeRadio.setChecked(false);
            fourRadio.setChecked(false);
            if (type == ResourceIds.IdRes2.rb_one) {
                oneRadio.setChecked(true);
                questionTypeName = AppConstants.questionTypes[0];
                questionType = AppConstants.questionTypeIds[0];
                questionTypeIndex = 0;
                nameEdit.setText(oneRadio.getText());
            } else if (type == ResourceIds.IdRes2.rb_two) {
                twoRadio.setChecked(true);
                questionTypeName = AppConstants.questionTypes[1];
                questionType = AppConstants.questionTypeIds[1];
                questionTypeIndex = 1;
                nameEdit.setText(twoRadio.getText());
            } else if (type == ResourceIds.IdRes2.rb_three) {
                threeRadio.setChecked(true);
                questionTypeName = AppConstants.questionTypes[2];
                questionType = AppConstants.questionTypeIds[2];
                questionTypeIndex = 2;
                nameEdit.setText(threeRadio.getText());
            } else if (type == ResourceIds.IdRes2.rb_four) {
                fourRadio.setChecked(true);
                questionTypeName = AppConstants.questionTypes[3];
                questionType = AppConstants.questionTypeIds[3];
                questionTypeIndex = 3;
                nameEdit.setText(fourRadio.getText());
            }
        }

        /**
         * The button is disabled and greyed while the name or the count is empty, no type name is
         * set, or the count is not positive. The empty checks come first, so parseInt only sees
         * non-empty text.
         */
        private void refreshButtonState(Button finishBtn) {
            if (TextUtils.isEmpty(nameEdit.getText()) || TextUtils.isEmpty(countEdit.getText()) || TextUtils.isEmpty(questionTypeName) || Integer.parseInt(countEdit.getText().toString()) <= 0) {
                finishBtn.setClickable(false);
                finishBtn.setBackground(context.getResources().getDrawable(ResourceIds.DrawableRes.bg_add_question_off));
                finishBtn.setTextColor(context.getResources().getColor(ResourceIds.ColorRes._979797));
            } else {
                Logger.logObject(questionTypeName);
                finishBtn.setClickable(true);
                finishBtn.setBackground(context.getResources().getDrawable(ResourceIds.DrawableRes.bg_add_question_on));
                finishBtn.setTextColor(context.getResources().getColor(ResourceIds.ColorRes.white));
            }
        }

        /**
         * Checks, in order: the 200-question total, the 30-group cap, an empty or "0" count, more
         * than 100 in the group, and the total plus the count above 200. The typed name replaces
         * questionTypeName, so the group carries that name while its type id and index still come
         * from the radio choice.
         */
        private void submitQuestions() {
            if (isQuestionLimitReached()) {
                SnackbarUtils.showShortSnackbar(questionListView, "题目总数已满200，不能再添加题目");
            } else if (groupCount == 30) {
                SnackbarUtils.showShortSnackbar(questionListView,"大题最多能设置30题");
            } else if (!TextUtils.isEmpty(countEdit.getText().toString()) && !"0".equals(countEdit.getText().toString())) {
                if (Integer.parseInt(countEdit.getText().toString()) > 100) {
                    SnackbarUtils.showShortSnackbar(addTypeButton, "每大题下的题目数量最多为100，请重新选择");
                } else if (questionTotal + Integer.parseInt(countEdit.getText().toString()) > 200) {
                    SnackbarUtils.showShortSnackbar(addTypeButton, "题目数量总和不能超过200题");
                } else {
                    pendingCount = Integer.parseInt(countEdit.getText().toString());
                    questionTypeName = nameEdit.getText().toString();
                    groupCount++;
                    addQuestionGroup();
                }
                return;
            } else {
                SnackbarUtils.showShortSnackbar(addTypeButton, "请输入题目数量");
                return;
            }
        }
    }

    /**
     * Recounts on every call, which also refreshes questionTotal; 200 or more blocks any further
     * adding.
     */
    private boolean isQuestionLimitReached(){
        return countQuestions()>=200;
    }

    /**
     * A question with children counts once per child, and one without children counts once. For
     * example, a plain question plus a question with four children totals 5.
     */
    private int countQuestions() {
        questionTotal = 0;
        for (int j = 0; j < questionGroups.size(); j++) {
            if (questionGroups.get(j).getQuestionList() == null) {
                return 0;
            } else {
                for (int k = 0; k < questionGroups.get(j).getQuestionList().size(); k++) {
                    if (questionGroups.get(j).getQuestionList().get(k).getChild() == null || questionGroups.get(j).getQuestionList().get(k).getChild().size() == 0) {
                        //无 需判断自己
                        questionTotal++;
                    } else {
                        //有 需判断子题
                        for (int i = 0; i < questionGroups.get(j).getQuestionList().get(k).getChild().size(); i++) {
                            questionTotal++;
                        }
                    }
                }
            }
        }
        return questionTotal;
    }
}
