/*
 * Shows a calendar and, for the chosen date, a list of the class's sign periods with expected,
 * arrived, late and absent counts. initCalendar reads power and class_id from the intent, derives
 * selectedDate, year and month from the calendar, bounds the selectable range and reloads on each
 * date change; onResume reloads too. loadDayDetails fetches the day_details list and
 * showAttendanceList binds it. Each row opens StudentSignInActivity for sign-in (type 1) or
 * sign-out (type 2), or AttendanceDetailActivity for that period. Several fields and helpers are
 * package-private because MonthlyAttendanceAdapter reads them directly.
 */
package com.elretra.manager.teachermodule.activity;

import android.content.Intent;
import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CalendarView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.utils.Utils;
import com.elretra.manager.commonmodule.widget.CommonAdapter;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.commonmodule.widget.ViewHolder;
import com.elretra.manager.teachermodule.R;
import com.elretra.manager.teachermodule.response.DayDetailModel;
import com.elretra.manager.teachermodule.response.MonthlyDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceStatisticsActivity extends BaseActivity {
    private IconTextView backButton;
    private MarqueeTextView titleView;
    CalendarView calendarView;
    private RecyclerView recyclerView;

    /**
     * Permission value from the intent. Only 1 shows a row's sign-in and sign-out controls, and
     * only under the date condition in convert.
     */
    int power = 0;


    /**
     * 班级id
     */
    String classId;

    /**
     * 选中的日期
     */
    String selectedDate;

    private CommonAdapter<DayDetailModel.ListBean> adapter;
    /**
     * Read by MonthlyAttendanceAdapter for its rows and counts.
     */
    MonthlyDetailModel.ListBean monthlyDetail;

    private String year;
    private String month;
    /**
     * Holds the current time as "yyyy-MM-dd HH:mm", refreshed in onResume.
     */
    private String currentDateTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_attendance_statistics;
    }

    @Override
    public void initViews() {
        titleView = findView(R.id.normal_topbar_title);
        backButton = findView(R.id.normal_topbar_back);
        calendarView = findView(R.id.cv_time);
        recyclerView = findView(R.id.rv_list);

    }

    @Override
    public void initData() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText("考勤统计");
        initCalendar();
        if (TextUtils.isEmpty(classId)) {
            return;
        }

    }

    private void initCalendar() {
        power = getIntent().getIntExtra("power", 0);
        classId = getIntent().getStringExtra("class_id");


        // selectedDate is in "yyyy-MM-dd" form, so splitting on "-" gives the year at index 0 and
        // the two-digit month at index 1.
        selectedDate = formatDate(calendarView.getDate());
        year = selectedDate.split("-")[0];
        month = selectedDate.split("-")[1];

        // The date selected at start becomes the latest one allowed, so later days cannot be
        // picked.
        calendarView.setMaxDate(calendarView.getDate());

        // Only year, day of month and hour are set. The minimum is therefore day 1 of the current
        // month in 2018 at hour 0, with the current minutes and seconds kept.
        Calendar calendar = Calendar.getInstance();
        int year = 2018;
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        long time = calendar.getTimeInMillis();
        calendarView.setMinDate(time);
        //日历控件日期切换监听
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                //月份从0开始
                if (month < 9) {
                    // Indexes below 9 map to months 1 to 9 and get a leading zero, e.g. 8 becomes
                    // "09"; indexes 9 to 11 give "10" to "12".
                    AttendanceStatisticsActivity.this.month = "0" + (month + 1);

                } else {
                    AttendanceStatisticsActivity.this.month = "" + (month + 1);

                }
                // Returns without reloading when the string built here with the plain day number
                // equals selectedDate. The month field has already been updated by this point, but
                // year has not.
                if (selectedDate.equals(year + "-" + AttendanceStatisticsActivity.this.month + "-" + dayOfMonth)) {
                    return;
                }
                // Days below 10 get a leading zero, so selectedDate keeps the "yyyy-MM-dd" form
                // that formatDate produces and the server receives.
                if (dayOfMonth < 10) {
                    selectedDate = year + "-" + AttendanceStatisticsActivity.this.month + "-" + "0" + dayOfMonth;

                } else {
                    selectedDate = year + "-" + AttendanceStatisticsActivity.this.month + "-" + dayOfMonth;

                }
                AttendanceStatisticsActivity.this.year = year + "";
                // The result replaces the current rows through showAttendanceList.
                loadDayDetails();

            }
        });
    }

    /**
     * 获取当前系统的日期及时间
     */
    private String getCurrentDateTime() {
        // The pattern gives minute precision; onResume stores the result in currentDateTime.
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String newTime = sf.format(d);
        return newTime;
    }

    String formatDate(long date) {
        // Uses the default time zone and locale. The pattern already gives two-digit month and
        // day, e.g. month 3 becomes "03".
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String[] dateParts = sf.format(new Date(date)).split("-");
        String year = dateParts[0];
        String month = dateParts[1];
        String day = dateParts[2];
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }
        return year + "-" + month + "-" + day;
    }

    /**
     * 考勤人数
     */
    final SpannableStringBuilder buildCountText(String text, String number) {
        // text is a format string that takes number as its one string argument, as the count
        // string resources are used below.
        String tempText = String.format(text, number);
        SpannableStringBuilder builder = new SpannableStringBuilder(tempText);
        int size = Utils.dpToPx(this, 30);
        // Characters from index 2 to the end get 30dp text in black, so the first two characters
        // keep the TextView's own style; e.g. a formatted "AB12" enlarges only "12". The formatted
        // text needs at least two characters for these spans.
        builder.setSpan(new AbsoluteSizeSpan(size), 2, tempText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 2, tempText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    private void loadDayDetails() {
        // The dialog is closed in onAfter for every outcome.
        showLoading("请稍后...", null);
        String url = "classcard/attendance_sheet/day_details";
        HttpRequests.createSchoolTokenRequest(this, url)
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("date", selectedDate)
                .build()
                .execute(new BaseHttpCallback<BaseModel<DayDetailModel>>() {

                    @Override
                    public void onFail(ws_ret result) {
                        // On failure the current rows stay as they were, and only the server
                        // message is shown, anchored on the calendar.
                        showMessage(calendarView, result.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        super.onNoData(result);
                        // No data clears the rows by binding an empty list.
                        showAttendanceList(new ArrayList<DayDetailModel.ListBean>());
                    }

                    @Override
                    public void onSuccess(BaseModel<DayDetailModel> response) {
                        handleDetails(response);
                    }

                    protected void handleDetails(BaseModel<DayDetailModel> response) {
                        // A missing data or list clears the current rows.
                        if (response.getData() == null || response.getData().getList() == null) {
                            showAttendanceList(new ArrayList<DayDetailModel.ListBean>());
                            return;
                        }
                        showAttendanceList(response.getData().getList());
                    }
                });
    }

    private void showAttendanceList(List<DayDetailModel.ListBean> dayList) {
        // The adapter is created once with the first list and attached along with its layout
        // manager. Later calls only swap its data.
        if (adapter == null) {
            adapter = new CommonAdapter<DayDetailModel.ListBean>(context, R.layout.item_attendance_statistics, dayList) {

                @Override
                public void convert(ViewHolder holder, DayDetailModel.ListBean item) {
                    final TextView tv_time = holder.getView(R.id.tv_time);
                    TextView tv_detail = holder.getView(R.id.tv_detail);
                    TextView tv_come = holder.getView(R.id.tv_come);
                    TextView tv_arrived = holder.getView(R.id.tv_arrived);
                    TextView tv_late = holder.getView(R.id.tv_late);
                    TextView tv_non_arrived = holder.getView(R.id.tv_non_arrived);
                    TextView tv_qian_tdao = holder.getView(R.id.tv_qian_tdao);
                    TextView tv_qian_tui = holder.getView(R.id.tv_qian_tui);
                    LinearLayout ll_setup_detail = holder.getView(R.id.ll_setup_detail);
                    LinearLayout ll_setup = holder.getView(R.id.ll_setup);
                    LinearLayout ll_btn = holder.getView(R.id.ll_btn);
                    // A row whose period contains the current time of day gets the _EFF6FA
                    // background, and every other row gets _f5f5f5. isTimeInRange excludes the end
                    // points.
                    int backgroundColor = isTimeInRange(item.getStart_time(), item.getEnd_time()) ? getResources().getColor(R.color._EFF6FA) : getResources().getColor(R.color._f5f5f5);
                    ll_btn.setBackgroundColor(backgroundColor);

                    tv_time.setText(item.getStart_time() +" - "+ item.getEnd_time());

                    // Setup controls appear only when selectedDate equals the calendar's own
                    // getDate formatted the same way, and power is 1.
                    if (selectedDate.equals(formatDate(calendarView.getDate()))&&power==1) {
                        ll_setup.setVisibility(View.VISIBLE);
                    } else {
                        ll_setup.setVisibility(View.GONE);

                    }

                    // A null sign list hides the counts and leaves the row without any click
                    // action.
                    if (item.getSign_list() == null) {
                        ll_setup_detail.setVisibility(View.GONE);
                        // Click listeners from any earlier bound row on this recycled view are
                        // cleared before returning here.
                        tv_qian_tdao.setOnClickListener(null);
                        tv_qian_tui.setOnClickListener(null);
                        ll_btn.setOnClickListener(null);
                        return;
                    } else {
                        ll_setup_detail.setVisibility(View.VISIBLE);
                        // Counts come straight from the item's total, actual, late_num and
                        // not_sign_num, each styled by buildCountText.
                        tv_come.setText(buildCountText(getString(R.string.to_come), item.getTotal() + ""));
                        tv_arrived.setText(buildCountText(getString(R.string.to_arrived), item.getActual() + ""));
                        tv_late.setText(buildCountText(getString(R.string.to_late), item.getLate_num() + ""));
                        tv_non_arrived.setText(buildCountText(getString(R.string.non_arrival), item.getNot_sign_num() + ""));
                    }


                    // Counts students with sign_in 0 at click time. If there are none, it shows a
                    // message and stays here; otherwise it opens StudentSignInActivity with type 1
                    // for this period and date.
                    tv_qian_tdao.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int iDao = 0;
                            for (DayDetailModel.ListBean.SignListBean sign : item.getSign_list()) {

                                if (sign.getSign_in() == 0) {
                                    iDao++;
                                }

                                sign.getSign_out();


                            }
                            if (iDao == 0) {
                                showMessage(recyclerView, "学生已全部签到");
                                return;
                            }
                            Intent intent = new Intent(AttendanceStatisticsActivity.this, StudentSignInActivity.class);
                            intent.putExtra("class_id", classId);
                            intent.putExtra("type", 1);
                            intent.putExtra("date", selectedDate);
                            intent.putExtra("sign_id", item.getSign_id());
                            startActivity(intent);
                        }
                    });
                    // Sign-out follows the same pattern: sign_out 0 counts as not yet out, and
                    // type 2 is passed.
                    tv_qian_tui.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int iTui = 0;
                            for (DayDetailModel.ListBean.SignListBean sign : item.getSign_list()) {

                                sign.getSign_in();
                                if (sign.getSign_out() == 0) {
                                    iTui++;
                                }


                            }
                            if (iTui == 0) {
                                showMessage(recyclerView, "学生已全部签退");
                                return;
                            }
                            Intent intent = new Intent(AttendanceStatisticsActivity.this, StudentSignInActivity.class);
                            intent.putExtra("class_id", classId);
                            intent.putExtra("type", 2);
                            intent.putExtra("date", selectedDate);
                            intent.putExtra("sign_id", item.getSign_id());
                            startActivity(intent);
                        }
                    });
                    // Opens the detail screen with the row's shown time text as its title and the
                    // sign id that screen filters by, plus the class and date it fetches again.
                    ll_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(AttendanceStatisticsActivity.this, AttendanceDetailActivity.class);
                            intent.putExtra("class_id", classId);
                            String signIdTime = tv_time.getText().toString();
                            intent.putExtra("sign_id_time", signIdTime);
                            intent.putExtra("sign_id", item.getSign_id());
                            intent.putExtra("date", selectedDate);
                            launch(intent);
                        }
                    });

                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setData(dayList);
        }
    }

    //    判断当前时间是否在时间区间内
    public static boolean isTimeInRange(String startTime, String endTime) {
        // All three values are parsed with "HH:mm" only, so they fall on the same base day and
        // only the time of day is compared. Now is cut to the minute by the format and parse round
        // trip, e.g. 08:30:45 becomes 08:30. Bounds are strict: with start "08:00" and end
        // "09:00", 08:00 and 09:00 give false and 08:30 gives true. A start or end that fails to
        // parse also gives false.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date nowTime;
        boolean result;
        try {
            Date startTimes = format.parse(startTime);
            Date endTimes = format.parse(endTime);

            nowTime = format.parse(format.format(new Date()));

            result = nowTime.after(startTimes) && nowTime.before(endTimes);

        } catch (ParseException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onResume() {
        // Runs each time the screen returns to the front, so the list for selectedDate is fetched
        // again, including after the sign-in and detail screens it launches close.
        currentDateTime = getCurrentDateTime();
        loadDayDetails();
        super.onResume();
    }
}
