/*
 * Lets a student self-mark the subjective questions of one exercise as right or wrong and submit
 * the marks. initData starts a chain: the answer-picture request, then from its onAfter the
 * question request, whose result is flattened into one row per question or sub-question and shown
 * in a list. flatQuestionList and markDataList stay index-aligned, so an adapter position reads a
 * row from the first and writes its mark into the second. Submitting is blocked while any row is
 * still -1; otherwise the marks are serialised into errorDataJson, confirmed in a dialog and
 * posted, after which an EventBus message is sent and the screen closes.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.adapter.NormalAdapter;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources.Color2;
import com.elretra.manager.parentmodule.ParentResources.Drawable2;
import com.elretra.manager.parentmodule.ParentResources.Id;
import com.elretra.manager.parentmodule.ParentResources.Layout;
import com.elretra.manager.parentmodule.response.ExerciseZipiDetailModel;
import com.elretra.manager.parentmodule.response.LianXiDaAnModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LianXiZipiNotItemActivity extends BaseActivity implements View.OnClickListener {
    IconTextView backButton;
    MarqueeTextView titleView;
    IconTextView finishButton;
    RecyclerView recyclerView;
    RelativeLayout answerLayout;
    private NormalAdapter adapter;
    /**
     * Read from the "exercise_id" extra, defaulting to -1 when absent, and sent as a parameter on
     * all three requests.
     */
    private int exerciseId;
    // Self-marking state per question: -1 unmarked, 1 wrong, 3 right
    private List<ExerciseZipiDetailModel.DataEntity> markDataList = new ArrayList<>();
    private List<ExerciseZipiDetailModel.QuestionEntity> questionList = new ArrayList<>();
    /**
     * Rows actually displayed; filled by flattenQuestions from questionList.
     */
    private List<ExerciseZipiDetailModel.QuestionEntity> flatQuestionList = new ArrayList<>();
    /**
     * Rebuilt from markDataList each time showSubmitDialog passes its check, and read by
     * submitMarking.
     */
    private String errorDataJson = "";
    /**
     * Answer picture identifiers from the first request; the same list object is handed to
     * LianXiDaAnActivity.
     */
    private ArrayList<String> answerPics = new ArrayList<>();

    @Override
    public void onClick(View v) {
        if (v.getId() == Id.normal_topbar_back) {
            finish();
        }

    }

    @Override
    public int getLayoutId() {
        return Layout.activity_lian_xi_zipi_not_item;
    }

    @Override
    public void initViews() {
        answerLayout = findView(Id.rl_answer);
        recyclerView = findView(Id.recycler_zipi);
        backButton = findView(Id.normal_topbar_back);
        titleView = findView(Id.normal_topbar_title);
        finishButton = findView(Id.normal_topbar_right2);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The question title and the finish button's text, size and visibility are set before any
        // request runs, so the top bar is ready while data loads.
        exerciseId = getIntent().getIntExtra("exercise_id",-1);
        titleView.setText("主观题");
        finishButton.setText("完成自批");
        finishButton.setTextSize(16);
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubmitDialog();
            }
        });
        // Only the answer request is started here; the question request follows from its onAfter.
        requestAnswers();
    }


    private void requestAnswers() {
        HttpRequests.createSchoolTokenRequest(this, "exercise/answer_pic")
                .with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addHeader("k12av", "1.1")
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianXiDaAnModel>>() {
                    @Override
                    public void onFail(ws_ret result) {

                    }

                    @Override
                    public void onAfter() {
                        // The answer entry is hidden when no pictures were added, so it stays
                        // hidden if onSuccess never ran.
                        if (answerPics == null || answerPics.size() == 0) {
                            answerLayout.setVisibility(View.GONE);
                        } else {
                            answerLayout.setVisibility(View.VISIBLE);
                        }
                        // The click handler passes the answerPics list as the "list" extra that
                        // LianXiDaAnActivity requires.
                        answerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(LianXiZipiNotItemActivity.this, LianXiDaAnActivity.class);
                                intent.putStringArrayListExtra("list", answerPics);
                                startActivity(intent);
                            }
                        });
                        // Chaining here makes the two requests run one after the other rather than
                        // in parallel.
                        requestQuestions();
                    }

                    @Override
                    public void onSuccess(BaseModel<LianXiDaAnModel> baseModel) {
                        addAnswers(baseModel);

                    }

                    @Override
                    public void onNoData(ws_ret result) {
                    }


                    public void addAnswers(BaseModel<LianXiDaAnModel> baseModel) {
                        // Appends rather than replaces, so a second successful call would add the
                        // pictures again.
                        answerPics.addAll(baseModel.getData().getAnswer());

                    }
                });
    }


    private void requestQuestions() {
        // Same exercise_id as the answer request, plus a "type" header of "0"; hideLoading is
        // called from this request's onAfter.
        HttpRequests.createSchoolTokenRequest(this, "exercise/student_marking_question")
                .addHeader("k12av", "1.1")
                .with(this)
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addHeader("type", "0")
                .build()
                .execute(new BaseHttpCallback<BaseModel<ExerciseZipiDetailModel>>() {
                    @Override
                    public void onFail(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(recyclerView, result.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(recyclerView, result.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(BaseModel<ExerciseZipiDetailModel> baseModel) {
                        handleQuestions(baseModel);
                    }

                    public void handleQuestions(BaseModel<ExerciseZipiDetailModel> baseModel) {
                        // The old questions are cleared before the null check on the new data, so
                        // an empty response leaves the list empty and no rows are added.
                        if (null != questionList) {
                            questionList.clear();
                        }
                        // With no questions a snackbar is shown and flattenQuestions is not
                        // called, so the adapter is never created.
                        if (baseModel.getData().getQuestion() == null || baseModel.getData().getQuestion().size() == 0) {
                            SnackbarUtils.showShortSnackbar(recyclerView, "暂无数据");
                        } else {
                            questionList.addAll(baseModel.getData().getQuestion());
                            flattenQuestions();
                        }
                    }

                });
    }
   // Questions with sub-questions are replaced by their children
   public void flattenQuestions() {
       // flatQuestionList is cleared here, but markDataList is not, so each call appends a further
       // set of -1 marks.
       if (null != flatQuestionList) {
           flatQuestionList.clear();
       }
       for (int i = 0; i < questionList.size(); i++) {
           // A question with a non-empty child list contributes one row per child; any other
           // question contributes itself.
           if (questionList.get(i).getChild() != null && questionList.get(i).getChild().size() != 0) {
               for (int j = 0; j < questionList.get(i).getChild().size(); j++) {
                   // A child row takes number, title, parse, weike, answer and if_right from the
                   // child but is_subject from its parent, and gets a null child list. Example:
                   // question A with two children and question B with none give three rows, A's
                   // two children followed by B.
                   flatQuestionList.add(new ExerciseZipiDetailModel.QuestionEntity(questionList.get(i).getChild().get(j).getNumber(),
                           questionList.get(i).getIs_subject(), questionList.get(i).getChild().get(j).getTitle(),
                           questionList.get(i).getChild().get(j).getParse(), questionList.get(i).getChild().get(j).getWeike(),
                           questionList.get(i).getChild().get(j).getAnswer(), questionList.get(i).getChild().get(j).getIf_right(),
                           null));
               }
           } else {
               flatQuestionList.add(questionList.get(i));
           }

       }
       // One mark per displayed row, all starting at -1, which is what keeps the two lists
       // index-aligned.
       for (ExerciseZipiDetailModel.QuestionEntity entity : flatQuestionList) {
           markDataList.add(new ExerciseZipiDetailModel.DataEntity(entity.getNumber(), -1));
       }
       Logger.logObject("listsir+ zipilist222 = " + questionList.size());
       Logger.logObject("listsir+ afterlList = " + flatQuestionList.size());
       Logger.logObject("listsir+ jsonList = " + markDataList.size());
       // The first call creates the adapter and sets up the RecyclerView; later calls only notify
       // it of the changed data.
       setupAdapter();
    }

    private void setupAdapter() {
        // The adapter keeps a reference to flatQuestionList, so notifyDataSetChanged is enough
        // once it exists.
        if (adapter == null) {
            adapter = new NormalAdapter<ExerciseZipiDetailModel.QuestionEntity>(flatQuestionList, Layout.item_lianxi_zipi_wu) {
                @Override
                protected void onBindItem(BaseViewHolder helper, final int position) {
                    final TextView numberView = helper.getView(Id.lianxi_zipi_number);
                    final TextView rightView = helper.getView(Id.lianxi_zipi_dadui);
                    final TextView wrongView = helper.getView(Id.lianxi_zipi_dacuo);
                    numberView.setText(flatQuestionList.get(position).getNumber());
                    // Colour 1 highlights the wrong button, 3 highlights the right button, and any
                    // other value (including -1) leaves both plain.
                    if (1 == markDataList.get(position).getColor()) {
                        rightView.setBackgroundResource(Drawable2.item_zipi_bg);
                        rightView.setTextColor(getResources().getColor(Color2.font_color));
                        wrongView.setBackgroundResource(Drawable2.item_zipi_dacuo);
                        wrongView.setTextColor(getResources().getColor(Color2.white));
                    } else if (3 == markDataList.get(position).getColor()) {
                        rightView.setBackgroundResource(Drawable2.item_zipi_dadui);
                        rightView.setTextColor(getResources().getColor(Color2.white));
                        wrongView.setBackgroundResource(Drawable2.item_zipi_bg);
                        wrongView.setTextColor(getResources().getColor(Color2.font_color));
                    } else {
                        rightView.setBackgroundResource(Drawable2.item_zipi_bg);
                        rightView.setTextColor(getResources().getColor(Color2.font_color));
                        wrongView.setBackgroundResource(Drawable2.item_zipi_bg);
                        wrongView.setTextColor(getResources().getColor(Color2.font_color));
                    }
                    // position is captured as final at bind time, and the listeners are replaced
                    // on each bind, so a click always writes the mark for the row currently shown.
                    rightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rightView.setBackgroundResource(Drawable2.item_zipi_dadui);
                            rightView.setTextColor(getResources().getColor(Color2.white));
                            wrongView.setBackgroundResource(Drawable2.item_zipi_bg);
                            wrongView.setTextColor(getResources().getColor(Color2.font_color));
                            // The view is restyled directly and the mark is replaced with a new
                            // DataEntity carrying the row's number and 3, without rebinding the
                            // item.
                            markDataList.set(position, new ExerciseZipiDetailModel.DataEntity(flatQuestionList.get(position).getNumber(), 3));
                        }
                    });
                    wrongView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rightView.setBackgroundResource(Drawable2.item_zipi_bg);
                            rightView.setTextColor(getResources().getColor(Color2.font_color));
                            wrongView.setBackgroundResource(Drawable2.item_zipi_dacuo);
                            wrongView.setTextColor(getResources().getColor(Color2.white));

                            // Same as the right button but stores 1.
                            markDataList.set(position, new ExerciseZipiDetailModel.DataEntity(flatQuestionList.get(position).getNumber(), 1));
                        }
                    });
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            // setHasFixedSize tells the RecyclerView that data changes do not alter its own size.
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

   private void showSubmitDialog() {
        // Any row still at -1 stops the submit with a snackbar, before the JSON is built or the
        // dialog shown.
        for (int i = 0; i < markDataList.size(); i++) {
            if (-1 == markDataList.get(i).getColor()) {
                SnackbarUtils.showShortSnackbar(recyclerView, "还有主观题未进行自批，请全部完成后再提交。");
                return;
            }
        }
        // Reset first so an earlier attempt's JSON is not extended.
        errorDataJson = "";
        errorDataJson = errorDataJson + "[";
        // Every entry but the last ends with a comma and the last closes the array. For marks
        // ("1", 3) and ("2", 1) the result is [{"number": "1","color":3},{"number":
        // "2","color":1}], with each number quoted as a string.
        for (int i = 0; i < markDataList.size(); i++) {
            if (i < markDataList.size() - 1) {
                errorDataJson = errorDataJson + "{\"number\": \"" + markDataList.get(i).getNumber() + "\"," +
                        "\"color\":" + markDataList.get(i).getColor() + "},";
            } else {
                errorDataJson = errorDataJson + "{\"number\": \"" + markDataList.get(i).getNumber() + "\"," +
                        "\"color\":" + markDataList.get(i).getColor() + "}]";
            }

        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("请仔细检查，自批后将不许允许修改，是否提交？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The JSON string is built before the dialog is shown, so confirming submits the
                // marks as they stood when the finish button was tapped.
                submitMarking();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }

   private void submitMarking() {
        // error_data carries the whole marks array as a string; the callback is typed on ws_ret
        // directly rather than a BaseModel.
        HttpRequests.createSchoolRequest(this, "exercise/marking_myself")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("error_data", errorDataJson)
                .build()
                .execute(new BaseHttpCallback<ws_ret>() {
                    @Override
                    public void onFail(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(recyclerView, result.getMsg());
                    }

                    @Override
                    public void onSuccess(ws_ret result) {
                        handleSubmitResult(result);
                    }

                    public void handleSubmitResult(ws_ret result) {
                        SnackbarUtils.showShortSnackbar(recyclerView, result.getMsg());
                        // A successful submit shows the server message, posts EventMessage2(10008)
                        // and closes the screen.
                        EventBus.getDefault().post(new EventMessage2(10008));
                        finish();
                    }
                });
    }

    @Override
   public void onBackPressed() {
        // Back always asks for confirmation, whether or not any marks were made.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("主观题还未批完，返回将清空本次自批，是否返回？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming leaving posts the same EventMessage2(10008) as a successful submit,
                // then closes without sending the marks.
                EventBus.getDefault().post(new EventMessage2(10008));
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();

    }
}
