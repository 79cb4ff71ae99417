/*
 * Shows one student's answers to an exercise. initData reads the ids and flags from the launching
 * Intent and calls loadAnswers, which sends the student and exercise ids to the my_answers
 * endpoint. The response either reveals the empty view or leads showAnswerFragment to pick one of
 * three fragments by the answer's type, which then fills the frame container. initData writes to
 * the view fields, so initViews must have run before it. The voice fragment is kept in a field so
 * the back button can stop its playback, and it can change the title through setTitle.
 */
package com.elretra.manager.teachermodule.activity;

import android.jiang.com.library.ws_ret;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.fragment.LianXiDaliypiyueFragment;
import com.elretra.manager.teachermodule.fragment.LianxiLimiteTimeFragment;
import com.elretra.manager.teachermodule.fragment.LianxiVoiceFragment;
import com.elretra.manager.teachermodule.response.LianxiStudentAnswerResultModel;

public class DailyActivity extends BaseActivity implements View.OnClickListener, LianxiVoiceFragment.OnTitleSetListener {

    IconTextView backButton;
    MarqueeTextView titleView;
    TextView emptyView;
    IconTextView rightButton;
    FrameLayout fragmentContainer;

    /**
     * Filled from Intent extras in initData and passed unchanged to whichever fragment is created.
     */
    private String exerciseId, studentName, classId, classGroupId, groupId;
    /**
     * status, late, power and answer_show default to -1 when their extra is absent and state
     * defaults to 0, while studentId and teacherType come from getExtras().getInt and so default
     * to 0.
     */
    private int studentId, status = 0, state = 0, answerShow, questionType, late, teacherType, power;
    /**
     * The server result, whose type decides questionType and therefore which fragment
     * showAnswerFragment builds.
     */
    private LianxiStudentAnswerResultModel answerResult;

    private LianXiDaliypiyueFragment dailyFragment;
    private LianxiLimiteTimeFragment limitTimeFragment;
    /**
     * Set only for type-3 results; onClick checks it to stop playback before closing.
     */
    private LianxiVoiceFragment voiceFragment;

    @Override
    public int getLayoutId() {
        return ResourceIds.LayoutRes2.activity_richang_piyue;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ResourceIds.IdRes2.normal_topbar_title);
        rightButton = (IconTextView) findView(ResourceIds.IdRes2.normal_topbar_right2);
        emptyView = (TextView) findView(ResourceIds.IdRes2.nodata);
        fragmentContainer = (FrameLayout) findView(ResourceIds.IdRes2.framlayout);

        backButton.setOnClickListener(this);

    }

    @Override
    public void initData() {
        status = getIntent().getIntExtra("status", -1);
        late = getIntent().getIntExtra("late", -1);

        exerciseId = getIntent().getStringExtra("exercise_id");
        studentName = getIntent().getStringExtra("student_name");
        studentId = getIntent().getExtras().getInt("student_id");
        teacherType = getIntent().getExtras().getInt("mTeacherType");
        classId = getIntent().getStringExtra("class_id");
        classGroupId = getIntent().getStringExtra("class_group_id");
        groupId = getIntent().getStringExtra("group_id");
        power = getIntent().getIntExtra("power", -1);
        answerShow = getIntent().getIntExtra("answer_show", -1);
        state = getIntent().getIntExtra("state", 0);

        // INVISIBLE hides the right button but keeps its space, so the top bar layout does not
        // shift.
        rightButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(this);

        // The voice fragment may later replace this text through setTitle.
        titleView.setText(studentName + "的作答卷");
        loadAnswers();

    }

    public void loadAnswers() {

        // exerciseId goes through String.valueOf, so if the extra is missing the parameter is sent
        // as the text "null".
        HttpRequests.createSchoolTokenRequest(this, "exercise_new/my_answers").addHeader("k12av", "1.1").addParams("student_id", String.valueOf(studentId)).addParams("exercise_id", String.valueOf(exerciseId)).build().execute(new BaseHttpCallback<BaseModel<LianxiStudentAnswerResultModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiStudentAnswerResultModel> o) {
                handleAnswers(o);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Hides the loading indicator in onAfter, so the hiding does not depend on which
                // data branch onSuccess takes.
                hideLoading();
            }

            @Override
            public void onFail(ws_ret ret) {
            }

            @Override
            public void onNoData(ws_ret ret) {
                super.onNoData(ret);
            }

            private void handleAnswers(BaseModel<LianxiStudentAnswerResultModel> element) {
                answerResult = element.getData();

                // No model, null data, a null question list or an empty list all count as no
                // answers: the fragment area is removed from the layout and the empty text is
                // shown instead.
                if (element == null || answerResult == null || answerResult.getQuestion() == null || answerResult.getQuestion().size() <= 0) {
                    fragmentContainer.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Type 1, 2 or 3 selects a fragment. Any other value leaves the container
                    // visible but empty.
                    questionType = answerResult.getType();

                    fragmentContainer.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    showAnswerFragment();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds.IdRes2.normal_topbar_back) {
            if(voiceFragment!=null){
                voiceFragment.stopPlayback();
            }
            finish();
        }
    }

    private void showAnswerFragment() {
        switch (questionType) {
            case 1:
                // Each fragment type receives its own subset of the launch values, in the order
                // its newInstance expects.
                dailyFragment = LianXiDaliypiyueFragment.newInstance(exerciseId, studentId, late, state, answerShow);
                switchFragment(null, dailyFragment);
                break;
            case 2:
                limitTimeFragment = LianxiLimiteTimeFragment.newInstance(exerciseId, studentId, classId, status, power, late, state, groupId, classGroupId, answerShow, teacherType);
                switchFragment(null, limitTimeFragment);
                break;
            case 3:
                voiceFragment = LianxiVoiceFragment.newInstance(exerciseId, studentId, power, classId, classGroupId, teacherType);
                switchFragment(null, voiceFragment);
                break;
        }
    }

    /**
     * With a null from, replace drops whatever is in the container and adds to. With a from, the
     * old fragment is hidden and to is added the first time and shown again later, so its state
     * survives. Every call in this class passes null.
     */
    public void switchFragment(Fragment from, Fragment to) {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (from == null) {
            if (to != null) {
                mFragmentTransaction.replace(ResourceIds.IdRes2.framlayout, to).commit();
            }
        } else {
            if (!to.isAdded()) {
                mFragmentTransaction.hide(from).add(ResourceIds.IdRes2.framlayout, to).commit();
            } else {
                mFragmentTransaction.hide(from).show(to).commit();
            }
        }
    }

    @Override
    public void setTitle(String title) {
        // Called by the voice fragment through OnTitleSetListener and overwrites the title set in
        // initData.
        titleView.setText(title);
    }
}
