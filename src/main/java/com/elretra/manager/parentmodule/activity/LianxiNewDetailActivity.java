/*
 * Shows an exercise's question count, deadline and completion state, and opens the next screen.
 * With from_type 1 (the default) it calls exercise_new/info, and only after that succeeds calls
 * exercise_new/my_answers. After both succeed it fills the text and shows the start button. With
 * from_type 2 it only shows the serialized models it was given. The button goes to answering or to
 * one of two result screens, chosen from the student status. A RESULT_OK from that screen (request
 * 222) is passed on to this activity's caller.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.SessionManager;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.R;
import com.elretra.manager.parentmodule.response.LianXiDetaileModel;
import com.elretra.manager.parentmodule.response.LianxiMyAnswerModel;

/**
 * 练习详情：exercise_id 的练习信息。from_type 1（列表、推送）载入练习和作答，按钮进入作答或结果；
 * from_type 2（作答页）只显示传入的 model。
 */
@Route(path = "/parent/LianxiNewDetailActivity")
public class LianxiNewDetailActivity extends BaseActivity implements View.OnClickListener {
    private IconTextView backButton;
    private MarqueeTextView titleView;
    private TextView infoView;
    private Button startButton;

    /**
     * Read from the intent in both modes; used in both requests and passed to every next screen.
     */
    private String exerciseId;
    /**
     * Null until exercise_new/info returns; showDetail does nothing while it is null.
     */
    private LianXiDetaileModel detailModel;
    private LianxiMyAnswerModel answerModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_new_detail;
    }

    @Override
    public void initView() {
        backButton = findView(R.id.normal_topbar_back);
        titleView = findView(R.id.normal_topbar_title);
        infoView = findView(R.id.lx_detail_info);
        startButton = findView(R.id.lx_detail_start);
        backButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("练习详情");
        exerciseId = getIntent().getStringExtra("exercise_id");
        // An absent from_type counts as 1, so the default path loads from the server.
        if (getIntent().getIntExtra("from_type", 1) == 2) {
            detailModel = (LianXiDetaileModel) getIntent().getSerializableExtra("model");
            answerModel = (LianxiMyAnswerModel) getIntent().getSerializableExtra("modelAnswer");
            showDetail();
        } else {
            loadDetail();
        }
    }

    private void loadDetail() {
        // Loading stays up from here through both requests; it ends in the first request's failure
        // callbacks or in the second's onAfter.
        showLoading();
        HttpRequests.createSchoolRequest(this, "exercise_new/info")
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .addParams("group_id", "102")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianXiDetaileModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianXiDetaileModel> response) {
                        detailModel = response.getData();
                        // Chained here so the answers request only runs once detailModel is set.
                        loadMyAnswers();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(titleView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        hideLoading();
                        SnackbarUtils.showShortSnackbar(titleView, error.getMsg());
                    }
                });
    }

    private void loadMyAnswers() {
        HttpRequests.createSchoolRequest(this, "exercise_new/my_answers")
                .addHeader("k12av", "1.1")
                .addParams("student_id", String.valueOf(SessionManager.getInstance().getPersonalInfo(this).getDetails().getStudent_id()))
                .addParams("exercise_id", exerciseId)
                .addParams("is_student", "1")
                .with(this)
                .build()
                .execute(new BaseHttpCallback<BaseModel<LianxiMyAnswerModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiMyAnswerModel> response) {
                        answerModel = response.getData();
                        showDetail();
                        // The label follows the same status check that onClick uses to choose the
                        // next screen.
                        startButton.setText(isStudentFinished() ? "查看结果" : "开始作答");
                        startButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        SnackbarUtils.showShortSnackbar(titleView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        SnackbarUtils.showShortSnackbar(titleView, error.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }

    private void showDetail() {
        if (detailModel == null) {
            return;
        }
        StringBuilder info = new StringBuilder();
        if (answerModel != null) {
            // The question-count line appears only when answer data is present.
            info.append("共").append(answerModel.getQuestion_count()).append("题\n");
        }
        info.append("截止时间：").append(Utils.formatTime(detailModel.getEnd_time())).append("\n");
        info.append(isStudentFinished() ? "已完成" : "未完成");
        infoView.setText(info.toString());
    }

    private boolean isStudentFinished() {
        // Statuses 1, 4, 5 and 8 count as finished; any other value, e.g. 2, shows 未完成 and the
        // 开始作答 label.
        return detailModel.getStatus_student() == 1 || detailModel.getStatus_student() == 4
                || detailModel.getStatus_student() == 5 || detailModel.getStatus_student() == 8;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            finish();
        } else if (id == R.id.lx_detail_start) {
            Intent intent;
            // Unfinished goes to answering, with both models. Finished goes to the Zipi result
            // screen only when exist_subject and type are both 1; otherwise it goes to the plain
            // result screen.
            if (!isStudentFinished()) {
                intent = new Intent(this, LianxiNewAnswerActivity.class);
                intent.putExtra("modeldetail", detailModel);
                intent.putExtra("model", answerModel);
            } else if (detailModel.getExist_subject() == 1 && detailModel.getType() == 1) {
                intent = new Intent(this, LianxiNewResultZipiActivity.class);
            } else {
                intent = new Intent(this, LianxiNewResultActivity.class);
            }
            // All three targets receive exercise_id and the type as a string in question_type.
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("question_type", String.valueOf(detailModel.getType()));
            openActivityForResult(intent, 222);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 222 && resultCode == RESULT_OK) {
            // Passes the result data on and closes, so the screen that opened this one also gets
            // RESULT_OK.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
