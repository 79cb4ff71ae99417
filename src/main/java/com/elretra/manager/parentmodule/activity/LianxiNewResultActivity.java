/*
 * Shows a student's result for one exercise. It reads the exercise id and question type from the
 * launching intent, fetches the exercise details, and then fetches the student's own answers. Once
 * the answers arrive, it shows either a tip or a statistics panel, chosen by answer status and by
 * whether answers are visible. The two requests are chained: the info callback starts the
 * my_answers request, and only a my_answers success with data triggers rendering. The Next button
 * opens the answer sheet with request code 333. When that returns OK, this screen returns type 777
 * and closes; its own back view returns type 888.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.bundle.EventMessage2;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.LianXiDetaileModel;
import com.elretra.manager.parentmodule.response.LianxiMyAnswerModel;

import org.greenrobot.eventbus.EventBus;

public class LianxiNewResultActivity extends BaseActivity implements View.OnClickListener {
    private String exerciseId;
    private String questionType;
    /**
     * Length of the formatted end time. It is set in showResultByStatus before any setTipText
     * call, so the bold span covers exactly the time inside the tip text.
     */
    private int answerTextLength;

    private IconTextView backButton;
    private MarqueeTextView titleView;
    private TextView timeView;
    private ImageView answerImage;
    private TextView questionCountView;
    private TextView rightCountView;
    private TextView errorCountView;
    private TextView rightRateView;
    private TextView rightRateLabelView;
    private TextView backView;
    private TextView nextView;
    private LinearLayout answerLayout;
    private TextView tipView;

    /**
     * Both models start empty, so rendering reads default values rather than null when a response
     * carries no data. Each is replaced only by non-null response data.
     */
    private LianxiMyAnswerModel answerModel = new LianxiMyAnswerModel();
    private LianXiDetaileModel detailModel = new LianXiDetaileModel();

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_lx_answer_result;
    }

    @Override
    public void initViews() {
        backButton = findView(ParentResources.Id.normal_topbar_back);
        titleView = findView(ParentResources.Id.normal_topbar_title);
        timeView = findView(ParentResources.Id.lx_answer_time);
        answerImage = findView(ParentResources.Id.lx_answer_img);
        questionCountView = findView(ParentResources.Id.lx_answer_num);
        rightCountView = findView(ParentResources.Id.lx_answer_numright);
        errorCountView = findView(ParentResources.Id.lx_answer_numerror);
        rightRateView = findView(ParentResources.Id.lx_answer_numrightlv);
        rightRateLabelView = findView(ParentResources.Id.lx_answer_numrightlvt);
        backView = findView(ParentResources.Id.lx_answer_back);
        nextView = findView(ParentResources.Id.lx_answer_next);
        answerLayout = findView(ParentResources.Id.lx_answer_layout);
        tipView = findView(ParentResources.Id.lx_answer_tishi);
        backView.setOnClickListener(this);
        nextView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Hides the top-bar back icon. The back key is consumed further down, so leaving goes
        // through the back view or through a result from the answer sheet.
        backButton.setVisibility(View.GONE);
        // Both extras are forwarded unchanged to the answer sheet. A missing exercise_id is sent
        // to the server as the text "null" by String.valueOf.
        exerciseId = getIntent().getStringExtra("exercise_id");
        questionType = getIntent().getStringExtra("question_type");
        setupTitle();
    }

    private void setupTitle() {
        // Starts the request chain. The title is set right after the call returns, without waiting
        // for any response.
        loadExerciseInfo();
        titleView.setText("作答结果");
    }

    private void loadExerciseInfo() {
        // The loading indicator stays up across both requests. It is hidden in this callback on
        // failure or no data, and otherwise in the my_answers onAfter.
        showLoading();
        HttpRequests.createSchoolRequest(this, "exercise_new/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianXiDetaileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> response) {
                        handleDetail(response);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        // On failure or no data the chain stops here. my_answers is never
                        // requested, so the page keeps its layout defaults and only the server
                        // message appears.
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(titleView, error.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(titleView, error.getMsg());
                    }

                    private void handleDetail(BaseModel<LianXiDetaileModel> model) {
                        // The second request starts even when the info response has no data;
                        // detailModel then keeps its empty default for rendering.
                        loadMyAnswers();
                        if (model.getData() != null) {
                            detailModel = model.getData();
                        }
                    }
                });
    }

    private void loadMyAnswers() {
        HttpRequests.createSchoolRequest(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiMyAnswerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> response) {
                        handleMyAnswers(response);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        // On this path the result panel is never rendered; onAfter still hides the
                        // loading indicator.
                        SnackbarUtils.showShortSnackbar(timeView, error.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        SnackbarUtils.showShortSnackbar(timeView, error.getMsg());
                    }

                    private void handleMyAnswers(BaseModel<LianxiMyAnswerModel> model) {
                        // Rendering runs only when answer data is present; otherwise nothing on
                        // the page beyond the title changes.
                        if (model.getData() != null) {
                            answerModel = model.getData();
                            showResultByStatus();
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Hides the indicator that loadExerciseInfo showed, once this second
                        // request has finished.
                        hideLoading();
                    }
                });
    }

    private void showResultByStatus() {
        // Sets the duration with a label prefix. showStats later overwrites it with the bare
        // duration whenever the stats panel is shown.
        timeView.setText("作答用时：" + Utils.formatDuration(answerModel.getSize()));
        answerImage.setBackground(getResources().getDrawable(ParentResources.Drawable3.lxyiwancheng));
        // The tip texts place endTimeStr right after the four-character prefix 答案将在, which is why
        // those setTipText calls pass startIndex 4.
        String endTimeStr = Utils.formatTime(String.valueOf(detailModel.getEnd_time()), 11);
        // Must be set before setTipText, which uses it as the span length. Example: a 16-character
        // end time gives a bold span over indexes 4 to 20.
        answerTextLength = endTimeStr.length();
        // Statuses other than 1, 4, 5 and 8, and status 1 with a type other than 2, change only
        // the time and image. The tip, the Next label and the panel visibility then stay as the
        // layout defines them.
        switch (answerModel.getStatus()) {
            case 1:
                if (detailModel.getType() == 2) {
                    toggleAnswerLayout(true);
                    setNextButtonText("查看我的作答卷");
                    if (isAnswerVisible()) {
                        setTipText("答案已公布，可进行查看", 0, false);
                    } else {
                        setTipText("答案将在" + endTimeStr + "公布，需要教师批阅，届时可得到最终结果（若无主观题系统将帮助教师进行批阅）", 4, true);
                    }
                }
                break;
            case 4:
                // With answers visible, the stats panel replaces the tip and the label offers
                // correction. onClick still opens the answer sheet for this label.
                if (isAnswerVisible()) {
                    setNextButtonText("立即订正");
                    toggleAnswerLayout(false);
                    answerImage.setBackground(getResources().getDrawable(ParentResources.Drawable3.lxmubiao));
                } else {
                    setNextButtonText("查看我的作答卷");
                    setTipText("答案将在" + endTimeStr + "公布，届时才可进行查看", 4, true);
                    toggleAnswerLayout(true);
                }
                break;
            case 5:
                if (isAnswerVisible()) {
                    toggleAnswerLayout(false);
                    setNextButtonText("查看我的作答卷");
                    answerImage.setBackground(getResources().getDrawable(ParentResources.Drawable3.lxmubiao));
                } else {
                    setTipText("答案将在" + endTimeStr + "公布，届时才可进行查看", 4, true);
                    setNextButtonText("查看我的作答卷");
                    toggleAnswerLayout(true);
                }
                break;
            case 8:
                // Status 8 keeps the tip shown in both branches; only the label and the tip
                // wording follow answer visibility.
                toggleAnswerLayout(true);
                if (isAnswerVisible()) {
                    setNextButtonText("开始自批");
                    setTipText("本次练习存在主观题需要自批，自批后才可得到最终结果。答案已公布可进行自批", 0, false);
                } else {
                    setNextButtonText("查看我的作答卷");
                    setTipText("答案将在" + endTimeStr + "公布，需要自批，届时可得到最终结果（若无主观题系统将自动批阅）", 4, true);
                }
                break;
        }
    }

    /**
     * startIndex + answerTextLength must not exceed text.length(); SpannableString.setSpan
     * throws if it does. When bold is false, startIndex is ignored.
     */
    private void setTipText(String text, int startIndex, boolean bold) {
        SpannableString span = new SpannableString(text);
        if (bold) {
            // Both spans cover [startIndex, startIndex + answerTextLength), enlarging the end time
            // by 1.1 and making it bold. The exclusive flags stop the spans from spreading over
            // text inserted at their edges.
            span.setSpan(new RelativeSizeSpan(1.1f), startIndex, startIndex + answerTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + answerTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tipView.setText(span);
    }

    private void setNextButtonText(String text) {
        nextView.setText(text);
    }

    /**
     * true shows the tip and hides the stats panel. false does the reverse and also fills the
     * panel through showStats, so callers never call showStats themselves.
     */
    private void toggleAnswerLayout(boolean showTip) {
        if (showTip) {
            answerLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
        } else {
            answerLayout.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.GONE);
            showStats();
        }
    }

    private boolean isAnswerVisible() {
        // Example: status_student 4, answer_show 0 and exercise status 3 give true. Any
        // status_student outside 1, 4, 5 and 8 gives false, whatever the other two fields hold.
        return isStudentFinished() && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 3);
    }

    private boolean isStudentFinished() {
        return detailModel.getStatus_student() == 1 || detailModel.getStatus_student() == 4
                || detailModel.getStatus_student() == 5 || detailModel.getStatus_student() == 8;
    }

    private void showStats() {
        timeView.setText(Utils.formatDuration(answerModel.getSize()));
        questionCountView.setText(answerModel.getQuestion_count() + "");
        rightCountView.setText(answerModel.getRight_count() + "");
        errorCountView.setText(answerModel.getErr_count() + "");
        // is_score 0 shows the correct rate with a percent sign; any other value shows the student
        // score with the 分 suffix.
        if (answerModel.getIs_score() == 0) {
            rightRateLabelView.setText("正确率");
            rightRateView.setText(answerModel.getPercentage() + "%");
        } else {
            rightRateLabelView.setText("得分");
            rightRateView.setText(answerModel.getStudent_score() + "分");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ParentResources.Id.lx_answer_back) {
            // Posts EventMessage2 with -999 on the default EventBus before returning type 888.
            // Subscribers elsewhere are notified as well as this screen's caller.
            EventBus.getDefault().post(new EventMessage2(-999));
            setResult(RESULT_OK, new Intent().putExtra("type", 888));
            finish();
        } else if (id == ParentResources.Id.lx_answer_next) {
            Intent intent = new Intent(this, LianxiNewAnswerSheetActivity.class);
            intent.putExtra("question_type", questionType);
            intent.putExtra("exercise_id", exerciseId);
            // Request code 333 is matched in onActivityResult. Whatever label the Next button
            // shows, it opens the answer sheet.
            openForResult(intent, 333);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the answer sheet closes this screen, passing type 777 up; any
        // other result leaves the result page open.
        if (resultCode == RESULT_OK && requestCode == 333) {
            setResult(RESULT_OK, new Intent().putExtra("type", 777));
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the default back handling never finishes
        // the activity from here.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every back key event, both down and up, before normal dispatch, so onKeyUp and
        // the default back handling are not reached for them.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }
}
