/*
 * Shows the summary page after an exercise is published. initData copies the launching intent's
 * extras into fields, then updateTips builds a coloured notice line and fills the detail views
 * from those fields. The notice wording depends on kind, and the tag style depends on type. Both
 * bottom buttons post event code 10122 before finishing, and the type-choice page finishes when it
 * receives that code. The detail button first opens the class detail page with the same fields
 * passed on.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.bundle.EventMessage;
import com.elretra.manager.teachermodule.R;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 描述：练习发布结果页
 */

public class LianXiFaBuFinishActivity extends BaseActivity implements View.OnClickListener {

    TextView tvTitle;

    TextView tvDescription;

    TextView tvInfo;

    TextView tvNum;

    TextView tvSubject;

    TextView tvClass;

    TextView tvShowState;

    TextView tvState;

    TextView tvBack;

    TextView tvDetail;

    /**
     * Notification mode: 1 and 2 pick the two timed notices in updateTips. Any other value,
     * including the default 0 when the extra is absent, picks the "tell them yourself later" text.
     */
    private int kind;
    private String time;
    /**
     * Start and end hold whole seconds as digit strings. Every use appends "000" to get
     * milliseconds, so both must be non-null numbers or Long.parseLong throws.
     */
    private String startTime;
    private String endTime;
    /**
     * Compared as the strings "1" and "2", with anything else treated as the third kind. It is
     * also parsed with Integer.parseInt when opening the detail page, so it must hold an integer.
     */
    private String type;
    private String courseName;
    private String subjectNum;
    private String className;
    private String content;
    private String exerciseId;
    private String groupId;
    private String classIdStr;
    private String title;
    private String courseId;
    private String gradeId;
    private String answerShow;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            // Code 10122 is the one LianXiPublishTypeActivity's subscriber finishes on, so leaving
            // here also closes that page.
            EventBus.getDefault().post(new EventMessage(10122, null));
            finish();
        } else if (view.getId() == R.id.tv_detail) {
            Intent intent = new Intent(this, LianxiClassDetailActivity.class);
            intent.putExtra("exercise_id", exerciseId);
            intent.putExtra("class_id", classIdStr);
            // The type arrived as a String but is passed on as an int here.
            intent.putExtra("type", Integer.parseInt(type));
            intent.putExtra("title", title);
            intent.putExtra("course_id", courseId);
            intent.putExtra("grade_id", gradeId);
            intent.putExtra("group_id", groupId);
            intent.putExtra("answer_show", answerShow);
            // Appending "000" turns the seconds string into milliseconds, e.g. "1234" becomes
            // "1234000".
            intent.putExtra("start_time", startTime + "000");
            intent.putExtra("end_time", endTime + "000");
            intent.putExtra("from", 2);
            startActivity(intent);
            EventBus.getDefault().post(new EventMessage(10122, null));
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lianxi_fabu_finish;
    }

    @Override
    public void initViews() {
        tvTitle = (TextView) findView(R.id.tv_title);
        tvDescription = (TextView) findView(R.id.tv_shuoming);
        tvInfo = (TextView) findView(R.id.tv_xinxi);
        tvNum = (TextView) findView(R.id.tv_num);
        tvSubject = (TextView) findView(R.id.tv_subject);
        tvClass = (TextView) findView(R.id.tv_class);
        tvShowState = (TextView) findView(R.id.tv_show_state);
        tvState = (TextView) findView(R.id.tv_state);
        tvBack = (TextView) findView(R.id.tv_back);
        tvDetail = (TextView) findView(R.id.tv_detail);

        tvDetail.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Extras must be read first, because updateTips dereferences type, answerShow, startTime
        // and endTime.
        readIntentExtras();
        updateTips();
    }

    private void readIntentExtras() {
        kind = getIntent().getIntExtra("kind", 0);
        time = getIntent().getStringExtra("time");
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
        type = getIntent().getStringExtra("type");
        courseName = getIntent().getStringExtra("course_name");
        subjectNum = getIntent().getStringExtra("subjectNum");
        className = getIntent().getStringExtra("className");
        content = getIntent().getStringExtra("content");
        exerciseId = getIntent().getStringExtra("exercise_id");
        groupId = getIntent().getStringExtra("group_id");
        // Read from the "class_idstr" extra but forwarded under "class_id" in onClick.
        classIdStr = getIntent().getStringExtra("class_idstr");
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("course_id");
        gradeId = getIntent().getStringExtra("grade_id");
        answerShow = getIntent().getStringExtra("answer_show");
    }

    private void updateTips() {
        if (kind == 1) {
            SpannableString string = new SpannableString("家长及学生将在 APP的消息中心立即收到 练习的通知");
            // Span offsets count characters of the literal. 0..7 is "家长及学生将在" and 7..20 is "
            // APP的消息中心立即收到". Changing the text means recounting.
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._9B9B9B)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 7, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._9B9B9B)), 20, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(string);
        } else if (kind == 2) {
            SpannableString string = new SpannableString("家长及学生将在 " + time + " 消息中心收到此练习通知。");
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._9B9B9B)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The prefix "家长及学生将在 " is 8 characters, so the grey span 0..7 stops before the space.
            // The black span 7..time.length()+8 covers that space plus the whole time; with a
            // 17-character time it runs 7..25 and the rest stays grey. time must be non-null here.
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 7, time.length() + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._9B9B9B)), time.length() + 8, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(string);
        } else {
            SpannableString string = new SpannableString("稍后可 自行发布家校公告或通过其他方式 告知家长与学生。");
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._9B9B9B)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 3..19 is the space plus the 15 characters "自行发布家校公告或通过其他方式", so only that phrase is
            // black.
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 3, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color._9B9B9B)), 19, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(string);
        }

        tvDescription.setText(content);

        String start = LianXiPublishDailyActivity.formatDate(new Date(Long.parseLong((startTime + "000"))));
        String end = LianXiPublishDailyActivity.formatDate(new Date(Long.parseLong((endTime + "000"))));
        // substring(5) drops the first five characters of each formatted date before joining them
        // with " - ".
        tvInfo.setText(start.substring(5, start.length()) + " - " + end.substring(5, end.length()));
        if (type.equals("1")) {
            tvState.setText("日常");
        } else if (type.equals("2")) {
            tvState.setText("限时");
            tvState.setTextColor(getResources().getColor(R.color._FE8380));
            tvState.setBackgroundResource(R.drawable.lianxi_fabu_finish_bg3);
        } else {
            tvState.setText("语音");
            // The voice type hides the answer-display line and the question count; tvNum's text is
            // still set below.
            tvShowState.setVisibility(View.GONE);
            tvNum.setVisibility(View.GONE);
            tvState.setTextColor(getResources().getColor(R.color._FF9500));
            tvState.setBackgroundResource(R.drawable.lianxi_fabu_finish_bg4);
        }
        tvNum.setText(subjectNum + "题");
        tvSubject.setText(courseName);
        tvClass.setText(className);

        // Any answerShow other than "0" gets the "shown right after the student finishes" text; a
        // null value throws.
        tvShowState.setText(answerShow.equals("0") ? "答案在练习结束后显示" : "答案在学生做完后立即出现");
    }
}
