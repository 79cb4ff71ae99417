/*
 * Lets the user choose when an announcement is shown: always (timeType 0) or between a start and
 * an end time (timeType 1). Earlier choices arrive as intent extras, and missing dates default to
 * now and to midnight at the end of today. One time picker serves both ends, with pickerTarget
 * recording which end it edits. Each change refreshes the date labels and the span text.
 * Confirming validates a range and returns the choice under the same extra keys it reads, so a
 * caller can feed them back in.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.utils.Logger;
import com.elretra.manager.commonmodule.utils.SnackbarUtils;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.utils.TeacherUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AnnouncementTimeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only to parse dates back from formatDate strings when computing the span.
     */
    DateFormat dateFormat;
    private MarqueeTextView titleText;
    private IconTextView backButton, confirmButton, foreverIcon, selectIcon;
    private TextView startTimeText, endTimeText, timeLengthText;
    private RelativeLayout startLayout, endLayout, foreverLayout, selectLayout;
    /**
     * 1 means a start-end range and any other value means always shown; the screen starts in range
     * mode.
     */
    private int timeType = 1;
    /**
     * pickerTarget is "start" or "end" and is set just before the picker opens; timeSummary is the
     * span text returned as sj.
     */
    private String resultString, pickerTarget, timeSummary;
    private Date startDate, endDate;
    private TimePickerView timePicker;

    public AnnouncementTimeActivity() {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getLayoutId() {
        return R.layout.actitivy_announcement_time;
    }

    @Override
    public void initView() {
        titleText = findView(R.id.normal_topbar_title);
        backButton = findView(R.id.normal_topbar_back);
        confirmButton = findView(R.id.normal_topbar_right2);
        startTimeText = findView(R.id.tv_start_time);
        endTimeText = findView(R.id.tv_end_time);
        timeLengthText = findView(R.id.tv_time_length);
        foreverIcon = findView(R.id.itv_time_forever);
        selectIcon = findView(R.id.itv_time_select);
        startLayout = findView(R.id.rl_start_time);
        endLayout = findView(R.id.rl_end_time);
        foreverLayout = findView(R.id.rl_time_forever);
        selectLayout = findView(R.id.rl_select_time);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        endLayout.setOnClickListener(this);
        foreverLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        timeType = getIntent().getIntExtra("mTimeType", 1);
        // A missing or unparsable start or end leaves the field null, so initDefaultTimes fills
        // it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("mStartTime"))) {
            startDate = this.parseDate(getIntent().getStringExtra("mStartTime"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra("mEndTime"))) {
            endDate = this.parseDate(getIntent().getStringExtra("mEndTime"));
        }
        timeSummary = getIntent().getStringExtra("sj");
        titleText.setText("显示时间");
        confirmButton.setText("确定");
        timeLengthText.setText(timeSummary);
        confirmButton.setVisibility(View.VISIBLE);
        this.showTimeType(timeType);
        setupTimePicker();
        this.initDefaultTimes();
        timeLengthText.setText(timeSummary);
    }

    /**
     * Returns null instead of throwing when the text does not match yyyy-MM-dd HH:mm.
     */
    public Date parseDate(final String source) {
        try {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.parse(source);
        } catch (Exception e) {
            return null;
        }
    }

    private void setupTimePicker() {
        timePicker = new TimePickerView(this, TimePickerView.Type.ALL);
        timePicker.setCancelable(true);
        // Picking any date switches the mode back to range and refreshes the labels.
        timePicker.setOnTimeSelectListener(date -> {
            Logger.logMessage("time = " + date.getTime());
            // pickerTarget is always set by onClick before show, so it is non-null when this
            // fires.
            if (pickerTarget.equals("start")) {
                startDate = date;
            } else {
                endDate = date;
            }
            timeType = 1;
            showTimeType(timeType);
            refreshTimeTexts();
        });
    }

    private void showTimeType(int type) {
        timeType = type;
        if (type == 1) {
            selectIcon.setVisibility(View.VISIBLE);
            foreverIcon.setVisibility(View.GONE);
        } else {
            selectIcon.setVisibility(View.GONE);
            foreverIcon.setVisibility(View.VISIBLE);
        }
    }

    private void initDefaultTimes() {
        if (startDate == null) {
            startDate = new Date(System.currentTimeMillis());
        }
        Calendar calendar = Calendar.getInstance();
        // Hour 24 rolls over to 00:00 of the next day because Calendar is lenient by default, and
        // seconds and milliseconds keep their current values. For example, at 15:42:10 on the 5th
        // the default end is 00:00:10 on the 6th.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        if (endDate == null) {
            endDate = calendar.getTime();
        }
        refreshTimeTexts();
    }

    private void refreshTimeTexts() {
        // Skipped until both dates exist, which initDefaultTimes ensures.
        if (endDate == null || startDate == null) {
            return;
        }
        startTimeText.setText(TeacherUtils.formatDate(startDate));
        endTimeText.setText(TeacherUtils.formatDate(endDate));
        if (startDate.getTime() < endDate.getTime()) {
            try {
                // Both dates are formatted and parsed back with dateFormat before getTimeSpan(end,
                // start). If parsing throws, the label and timeSummary keep their previous values.
                timeLengthText.setText(TeacherUtils.getTimeSpan(
                        dateFormat.parse(TeacherUtils.formatDate(endDate)),
                        dateFormat.parse(TeacherUtils.formatDate(startDate))));
                timeSummary = TeacherUtils.getTimeSpan(
                        dateFormat.parse(TeacherUtils.formatDate(endDate)),
                        dateFormat.parse(TeacherUtils.formatDate(startDate)));

            } catch (Exception e) {
            }
        } else {
            // An empty or reversed range clears the span so no stale length is returned.
            timeLengthText.setText("");
            timeSummary = "";
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.normal_topbar_back) {
            onBackPressed();
        } else if (id == R.id.normal_topbar_right2) {
            // Only range mode is validated; always-shown mode returns regardless of the dates.
            if (timeType == 1) {
                if (startDate == null) {
                    SnackbarUtils.showShortSnackbar(selectIcon, "请选择开始时间");
                    return;
                } else if (endDate == null) {
                    SnackbarUtils.showShortSnackbar(selectIcon, "请选择结束时间");
                    return;
                } else {
                    long start = startDate.getTime();
                    long end = endDate.getTime();
                    // Equal times are rejected as well, for example start and end both at 10:00.
                    if (start >= end) {
                        SnackbarUtils.showShortSnackbar(selectIcon, "结束时间必须大于开始时间");
                        return;
                    }

                    resultString = TeacherUtils.formatDate(startDate) + "--" + TeacherUtils.formatDate(endDate);
                }
            } else {
                resultString = "一直显示";
            }
            Intent intent = new Intent();
            intent.putExtra("string_time", resultString);
            intent.putExtra("mTimeType", timeType);
            // Start and end are returned even in always-shown mode, so a reopened screen keeps the
            // last range.
            intent.putExtra("mStartTime", TeacherUtils.formatDate(startDate));
            intent.putExtra("mEndTime", TeacherUtils.formatDate(endDate));
            intent.putExtra("sj", timeSummary);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.rl_time_forever) {
            showTimeType(0);
        } else if (id == R.id.rl_select_time) {
            showTimeType(1);
        } else if (id == R.id.rl_start_time) {
            pickerTarget = "start";
            timePicker.setTitle("选择开始时间");
            // The picker opens on the current value when one exists.
            if (startDate != null) {
                timePicker.setTime(startDate);
            }
            timePicker.show();
        } else if (id == R.id.rl_end_time) {
            pickerTarget = "end";
            timePicker.setTitle("选择结束时间");
            if (endDate != null) {
                timePicker.setTime(endDate);
            }
            timePicker.show();
        }
    }
}
