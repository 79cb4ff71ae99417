/*
 * Shows a student's exercise result. It fetches the student's answers first and the exercise
 * details second, and can route the Next button to a self-marking screen. The my_answers success
 * handler starts the info request, and rendering runs only when the info response carries data, so
 * both models are in place when showResultByStatus reads them. No loading indicator is shown on
 * this path. Both follow-up screens use request code 333: an OK result from either returns type
 * 777 and closes this screen, while the back view returns type 888.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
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

/**
 * 练习作答结果页面
 */
public class LianxiNewResultZipiActivity extends BaseActivity implements View.OnClickListener {

    /**
     * exerciseId and questionType come from the launching intent and are forwarded unchanged to
     * whichever screen Next opens.
     */
    private String exerciseId;
    private String questionType;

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
     * Length of the formatted end time. It is set in showResultByStatus and read by setTipText as
     * the length of the bold span.
     */
    private int answerTextLength;
    /**
     * Both models start empty, so rendering can proceed when a response has no data. Each is
     * replaced only by non-null response data.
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
        // Top-bar back icon hidden. With the back key consumed below, the ways out are the back
        // view and OK results from the follow-up screens.
        backButton.setVisibility(View.GONE);
        exerciseId = getIntent().getStringExtra("exercise_id");
        questionType = getIntent().getStringExtra("question_type");

        setupTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds no behavior beyond the base class onCreate.
        super.onCreate(savedInstanceState);

    }

    private void setupTitle() {
        // Starts the chain with the student's answers. The title is set at once, not after any
        // response.
        loadMyAnswers();
        titleView.setText("作答结果");
    }

    private void loadMyAnswers() {
        HttpRequests.createSchoolRequest(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("is_student", "1")//是我的作答详情
                .with(this).build()
                .execute(new BaseHttpCallback<BaseModel<LianxiMyAnswerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> response) {
                        handleMyAnswers(response);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        // A failure here ends the chain before the info request, so nothing beyond
                        // the title is rendered.
                        SnackbarUtils.showShortSnackbar(timeView, error.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        SnackbarUtils.showShortSnackbar(timeView, error.getMsg());
                    }

                    private void handleMyAnswers(BaseModel<LianxiMyAnswerModel> model) {
                        // The info request starts even when answer data is null; answerModel then
                        // keeps its default for rendering.
                        loadExerciseInfo();
                        if (model.getData() != null) {
                            answerModel = model.getData();
                        }
                    }
                });
    }

    private void loadExerciseInfo() {
        HttpRequests.createSchoolRequest(this, "exercise_new/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", String.valueOf(exerciseId))
                .addParams("group_id", "102")
                .with(this).build()
                .execute(new BaseHttpCallback<BaseModel<LianXiDetaileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> response) {
                        handleDetail(response);
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        // A failure of the info request leaves the page unrendered even when
                        // answers arrived.
                        SnackbarUtils.showShortSnackbar(timeView, error.getMsg());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        SnackbarUtils.showShortSnackbar(timeView, error.getMsg());
                    }

                    private void handleDetail(BaseModel<LianXiDetaileModel> model) {
                        // Rendering waits for detail data because visibility, exercise type and
                        // end time all come from detailModel.
                        if (model.getData() != null) {
                            detailModel = model.getData();
                            showResultByStatus();
                        }
                    }
                });
    }


    private void showResultByStatus() {
        // The labelled duration is replaced by the bare duration when toggleAnswerLayout(false)
        // calls showStats.
        timeView.setText("作答用时：" + Utils.formatDuration(answerModel.getSize()));
        answerImage.setBackground(getResources().getDrawable(ParentResources.Drawable3.lxyiwancheng));

        // The tip texts put endTimeStr right after the four-character prefix 答案将在, hence
        // startIndex 4 in those setTipText calls.
        String endTimeStr = Utils.formatTime(String.valueOf(detailModel.getEnd_time()), 11);
        // Set before any setTipText call, which uses it as the span length. For a 16-character
        // time, the bold span covers indexes 4 to 20.
        answerTextLength = endTimeStr.length();
        // Only 1, 4, 5 and 8 are handled. Other values, and status 1 with a type other than 2,
        // leave the tip, the Next label and the panel visibility as the layout defines them.
        int status = answerModel.getStatus();
        if (status == 1) {
            if (detailModel.getType() == 2) {  // 老师批阅结果页面
                toggleAnswerLayout(true);
                setNextButtonText("查看我的作答卷");
                if (isAnswerVisible()) {
                    setTipText("答案已公布，可进行查看", 0, false);
                } else {
                    setTipText("答案将在" + endTimeStr + "公布，需要教师批阅，届时可得到最终结果（若无主观题系统将帮助教师进行批阅）", 4, true);
                }


            }
        } else if (status == 4) {
            if (isAnswerVisible()) { //答案公布
                setNextButtonText("立即订正");
                // Shows the stats panel instead of the tip. The correction label leads to the
                // answer sheet in onClick, since status 4 never opens self-marking.
                toggleAnswerLayout(false);
                answerImage.setBackground(getResources().getDrawable(ParentResources.Drawable3.lxmubiao));
            } else {
                setNextButtonText("查看我的作答卷");
                setTipText("答案将在" + endTimeStr + "公布，届时才可进行查看", 4, true);
                toggleAnswerLayout(true);
            }
        } else if (status == 5) {
            if (isAnswerVisible()) {  //答案公布
                toggleAnswerLayout(false);
                setNextButtonText("查看我的作答卷");
                answerImage.setBackground(getResources().getDrawable(ParentResources.Drawable3.lxmubiao));
            } else {
                setTipText("答案将在" + endTimeStr + "公布，届时才可进行查看", 4, true);
                setNextButtonText("查看我的作答卷");
                toggleAnswerLayout(true);
            }
        } else if (status == 8) {
            // Status 8 keeps the tip shown in both branches; only the label and the tip wording
            // follow answer visibility.
            toggleAnswerLayout(true);
            if (isAnswerVisible()) { //答案公布
                setNextButtonText("开始自批");
                setTipText("本次练习存在主观题需要自批，自批后才可得到最终结果。答案已公布可进行自批", 0, false);
            } else {
                setNextButtonText("查看我的作答卷");
                setTipText("答案将在" + endTimeStr + "公布，需要自批，届时可得到最终结果（若无主观题系统将自动批阅）", 4, true);
            }
        }
    }

    /**
     * startIndex + answerTextLength must stay within text, or setSpan throws. When bold is false,
     * startIndex is unused.
     */
    private void setTipText(String text, int startIndex, boolean bold) {
        SpannableString spannableString = new SpannableString(text);
        if (bold) {
            // Enlarges the end time by 1.1 and makes it bold over [startIndex, startIndex +
            // answerTextLength). The exclusive flags stop the spans from spreading over text
            // inserted at their edges.
            spannableString.setSpan(new RelativeSizeSpan(1.1f), startIndex, startIndex + answerTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置倍数
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + answerTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置粗体
        }
        tipView.setText(spannableString);
    }

    private void setNextButtonText(String text) {
        nextView.setText(text);
    }

    /**
     * true shows the tip and hides the stats panel. false does the reverse and fills the panel
     * through showStats.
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

    private boolean isAnswerVisible() {  //是否得到答案
        // Example: status_student 8 with answer_show 1 gives true. status_student 2 gives false,
        // whatever answer_show and the exercise status hold.
        return isStudentFinished() && (detailModel.getAnswer_show() == 1 || detailModel.getStatus() == 3);
    }

    private boolean isStudentFinished() { //是否看到结果
        return detailModel.getStatus_student() == 1 || detailModel.getStatus_student() == 4 ||
                detailModel.getStatus_student() == 5 || detailModel.getStatus_student() == 8;
    }

    private void showStats() {
        timeView.setText(Utils.formatDuration(answerModel.getSize()));
        questionCountView.setText(answerModel.getQuestion_count() + "");
        rightCountView.setText(answerModel.getRight_count() + "");
        errorCountView.setText(answerModel.getErr_count() + "");
        // is_score 0 shows the correct rate with a percent sign; any other value shows the student
        // score with 分.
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
        if (v.getId() == ParentResources.Id.lx_answer_back) {
            // Posts EventMessage2(-999) on the default EventBus, then returns type 888 to the
            // caller before closing.
            EventBus.getDefault().post(new EventMessage2(-999));
            setResult(RESULT_OK, new Intent().putExtra("type", 888));
            finish();
        } else if (v.getId() == ParentResources.Id.lx_answer_next) {
            // Self-marking opens only for status 8, in one of two cases: answers are shown, or the
            // exercise is type 1, answers are not shown and the end time has passed. The end time
            // is compared in seconds, hence the division by 1000. In every other case for status
            // 1, 4, 5 or 8 the Next button opens the answer sheet.
            if ((answerModel.getStatus() == 8 && detailModel.getAnswer_show() == 1)
                    || (answerModel.getStatus() == 8 && detailModel.getType() == 1 && detailModel.getAnswer_show() == 0 && System.currentTimeMillis() / (long) 1000 > detailModel.getEnd_time())) {
                // Example: at 5,000,500 ms the integer division gives 5000 seconds. An end_time of
                // 4999 therefore opens this screen, while an end_time of 5000 does not.
                Intent intent = new Intent(this, LianxiNewSelfAnswerActivity.class);
                intent.putExtra("question_type", questionType);
                intent.putExtra("exercise_id", exerciseId);
                openForResult(intent, 333);
            } else if (answerModel.getStatus() == 1 || answerModel.getStatus() == 4
                    || answerModel.getStatus() == 5 || answerModel.getStatus() == 8) { //作答卷
                // Reached for statuses 1, 4, 5 or 8 that did not qualify for self-marking above.
                // With any other status the click opens nothing.
                Intent intent = new Intent(this, LianxiNewAnswerSheetActivity.class);
                intent.putExtra("question_type", questionType);
                intent.putExtra("exercise_id", exerciseId);
                openForResult(intent, 333);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the self-marking screen and the answer sheet are requested with 333. An OK result
        // from either closes this page and passes type 777 up; other results keep it open.
        if (resultCode == RESULT_OK && requestCode == 333) {
            setResult(resultCode, new Intent().putExtra("type", 777));
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the default handling never finishes the
        // activity from here.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both down and up back key events before normal dispatch, so onKeyUp is not
        // reached for them.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }
}
