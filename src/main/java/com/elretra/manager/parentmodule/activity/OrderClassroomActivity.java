/*
 * Lets the user pick a date on a swipeable calendar and lists the special classrooms available on
 * that date, with a header row that shows the date. Choosing a day or turning to another month
 * replaces selectedDate, and loadClassrooms then fetches that date's list from the server.
 * showClassrooms rebuilds the list adapter with the header inserted at index 0. Tapping an
 * available room starts OrderClassroomNextActivity with the date, the room and orderId. The
 * calendar and the list share selectedDate, appointmentDate and calendarType, so initData must
 * create selectedDate before the first list is bound.
 */
package com.elretra.manager.parentmodule.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elretra.manager.commonmodule.BaseActivity;
import com.elretra.manager.commonmodule.adapter.BaseAdapter;
import com.elretra.manager.commonmodule.adapter.BaseViewHolder;
import com.elretra.manager.commonmodule.callback.BaseHttpCallback;
import com.elretra.manager.commonmodule.response.BaseModel;
import com.elretra.manager.commonmodule.utils.HttpRequests;
import com.elretra.manager.commonmodule.widget.IconTextView;
import com.elretra.manager.commonmodule.widget.MarqueeTextView;
import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.response.ClassroomModel;
import com.elretra.manager.parentmodule.utils.ParentUtils;
import com.elretra.manager.parentmodule.widget.CustomDayView;
import com.ldf.calendar.Utils;
import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.CalendarViewAdapter;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderClassroomActivity extends BaseActivity implements View.OnClickListener {

    private IconTextView backButton;
    private MarqueeTextView titleView;
    private CoordinatorLayout coordinatorLayout;
    private MonthPager monthPager;
    private RecyclerView recyclerView;

    private OnSelectDateListener calendarListener;
    /**
     * Read by the header row, by formatDate and by the booking extras; it is replaced on every day
     * selection and every month page change.
     */
    private CalendarDate selectedDate;
    private CalendarViewAdapter calendarAdapter;

    private BaseAdapter classroomAdapter;

    /**
     * Taken from the "id" extra, or -1 when it is absent, and passed unchanged to the next
     * activity.
     */
    private int orderId;

    private ArrayList<Calendar> calendarViews = new ArrayList<>();
    /**
     * Guards the one-time calendar refresh in onWindowFocusChanged.
     */
    private boolean initialized = false;

    /**
     * Tracks the month pager's current page. It starts at MonthPager.CURRENT_DAY_INDEX, the same
     * page given to setCurrentItem.
     */
    private int monthPagerPosition = MonthPager.CURRENT_DAY_INDEX;

    /**
     * Only supplies the first list. The adapter built in showClassrooms reads that method's
     * parameter, which shadows this field.
     */
    List<ClassroomModel.Info> classrooms = new ArrayList<>();

    /**
     * Mirrors the calendar adapter's current mode, month or week, and chooses the header row's
     * arrow icon.
     */
    private CalendarAttr.CalendarType calendarType = CalendarAttr.CalendarType.MONTH;

    private Handler handler = new Handler();
    /**
     * Rebinds only row 0, the header, so its date text and arrow reflect the latest selectedDate
     * and calendarType.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            classroomAdapter.notifyItemChanged(0);
        }
    };
    /**
     * A zero-padded year-month-day string written by formatDate; it is sent both as the request's
     * date parameter and as the "appointment_date" extra.
     */
    public String appointmentDate = "";


    @Override
    public void onClick(View v) {
        if (v.getId() == ParentResources.Id.normal_topbar_back) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return ParentResources.Layout.activity_order_classroom;
    }

    @Override
    public void initViews() {
        backButton = (IconTextView) findView(ParentResources.Id.normal_topbar_back);
        titleView = (MarqueeTextView) findView(ParentResources.Id.normal_topbar_title);
        coordinatorLayout = (CoordinatorLayout) findView(ParentResources.Id.content);
        monthPager = (MonthPager) findView(ParentResources.Id.calendar_view);
        recyclerView = (RecyclerView) findView(ParentResources.Id.list);
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText("预约专用教室");

        ParentUtils.setupActivity(this);

        orderId = getIntent().getIntExtra("id", -1);

        // A 270 dp height converted to pixels for the calendar.
        monthPager.setViewHeight(Utils.dpi2px(context, 270));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Must come before showClassrooms, because binding the header row reads selectedDate's
        // year, month and day.
        initSelectedDate();

        // Shows the header row over an empty list until the first load returns.
        showClassrooms(classrooms);

        initCalendar();

        // The first load is deferred 300 ms and uses today's date from initSelectedDate, unless a
        // selection has already replaced it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadClassrooms(formatDate(selectedDate));
            }
        }, 300);
    }


    /**
     * Mutates the given list by inserting the header at index 0, then installs a new adapter on
     * each call. For example, a response with three rooms gives four rows: row 0 uses item_time
     * and rows 1 to 3 use item_classroom.
     */
    public void showClassrooms(List<ClassroomModel.Info> classrooms) {
        // Header row showing the selected date
        ClassroomModel.Info info = new ClassroomModel.Info();
        // State 2 marks the header; getLayoutId and onBindItem both branch on it.
        info.state = 2;

        classrooms.add(0, info);

        classroomAdapter = new BaseAdapter() {
            @Override
            protected void onBindItem(final BaseViewHolder holder, final int position) {
                if (classrooms.get(position).state == 2) {
                    holder.setText(ParentResources.Id.tv_time, selectedDate.getYear() + "年" + selectedDate.getMonth() + "月" + selectedDate.getDay() + "日");
                    if (calendarType == CalendarAttr.CalendarType.MONTH) {
                        ((IconTextView)holder.getView(ParentResources.Id.tv_up)).setText(ParentResources.StringRes.icon_indicator_up);
                    }
                    if (calendarType == CalendarAttr.CalendarType.WEEK) {
                        ((IconTextView)holder.getView(ParentResources.Id.tv_up)).setText(ParentResources.StringRes.icon_indicator_down);
                    }
                }
                else {
                    holder.setText(ParentResources.Id.tv_classroom_name, classrooms.get(position).getClassroom_name());
                    holder.setText(ParentResources.Id.tv_building_name, classrooms.get(position).getBuilding_name());

                    // Status 1 shows the full label in grey. Every other status shows the book
                    // label in blue, but the click handler below acts only on status 0.
                    if (classrooms.get(position).getStatus() == 1) {
                        holder.setText(ParentResources.Id.tv_yuyue, "已满约");
                        ((TextView) holder.getView(ParentResources.Id.tv_yuyue)).setTextColor(ContextCompat.getColor(context, ParentResources.Color2._999999));
                        ((TextView) holder.getView(ParentResources.Id.tv_yuyue)).setBackground(ContextCompat.getDrawable(context, ParentResources.Drawable2.round4_white));
                    } else {
                        holder.setText(ParentResources.Id.tv_yuyue, "立即预约");
                        ((TextView) holder.getView(ParentResources.Id.tv_yuyue)).setTextColor(ContextCompat.getColor(context, ParentResources.Color2._0367D8));
                        ((TextView) holder.getView(ParentResources.Id.tv_yuyue)).setBackground(ContextCompat.getDrawable(context, ParentResources.Drawable2.round4_0367d8_white));
                    }

                    holder.getView(ParentResources.Id.tv_yuyue).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only status 0 opens the next step, using request code 1.
                            if (classrooms.get(position).getStatus() == 0) {
                                Intent intent = new Intent(OrderClassroomActivity.this, OrderClassroomNextActivity.class);
                                intent.putExtra("year", selectedDate.getYear());
                                intent.putExtra("month", selectedDate.getMonth());
                                intent.putExtra("day", selectedDate.getDay());
                                intent.putExtra("day", selectedDate.getDay());

                                // Holds whatever the most recent formatDate call produced.
                                intent.putExtra("appointment_date", appointmentDate);
                                intent.putExtra("classroom_id", classrooms.get(position).getClassroom_id());
                                intent.putExtra("classroom_name", classrooms.get(position).getClassroom_name());
                                intent.putExtra("building_name", classrooms.get(position).getBuilding_name());
                                intent.putExtra("id", orderId);
                                startActivityForResult(intent, 1);
                            }

                        }
                    });
                }
            }

            @Override
            protected int getLayoutId(int position) {
                if (classrooms.get(position).state == 2) {
                    return ParentResources.Layout.item_time;
                }
                return ParentResources.Layout.item_classroom;
            }

            @Override
            public int getItemCount() {
                return classrooms.size();
            }
        };

        recyclerView.setAdapter(classroomAdapter);
    }


    /**
     * The listeners are created first because calendarListener is passed to the adapter
     * constructor. markDates needs the adapter, and setupMonthPager then attaches it to the pager.
     */
    private void initCalendar() {
        initCalendarListeners();
        CustomDayView dayView = new CustomDayView(context, ParentResources.Layout.custom_day);
        calendarAdapter = new CalendarViewAdapter(this, calendarListener, CalendarAttr.CalendarType.MONTH, CalendarAttr.WeekArrayType.Monday, dayView);
        calendarAdapter.setOnCalendarTypeChangedListener(new CalendarViewAdapter.OnCalendarTypeChanged() {
            @Override
            public void onCalendarTypeChanged(CalendarAttr.CalendarType calendarType) {
                OrderClassroomActivity.this.calendarType = calendarType;
                // Scrolls back to the header so its arrow icon is visible after the mode switch.
                recyclerView.scrollToPosition(0);
            }
        });
        markDates();
        setupMonthPager();
    }


    private void initCalendarListeners() {
        calendarListener = new OnSelectDateListener() {

            @Override
            public void onSelectDate(CalendarDate record) {
                selectDate(record);
            }

            @Override
            public void onSelectOtherMonth(int direction) {
                monthPager.selectOtherMonth(direction);
            }
        };

        // Refresh the header row shortly after a touch on the list ends
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only a finger lift schedules the header refresh; returning false leaves the
                // touch to the list.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    handler.postDelayed(refreshTask, 100);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }


    private void initSelectedDate() {
        selectedDate = new CalendarDate();
    }


    /**
     * The assignment must come first, because formatDate reads the selectedDate field.
     */
    private void selectDate( CalendarDate date) {
        this.selectedDate = date;
        loadClassrooms(formatDate(date));
    }


    /**
     * Pads one-digit months and days with a leading zero: month 3 and day 7 become "03" and "07",
     * giving "Y-03-07" for year Y. It also stores the result in appointmentDate as a side effect.
     */
    private String formatDate(CalendarDate date) {
        String mMonth = "" + selectedDate.getMonth();
        String mDay = "" + selectedDate.getDay();
        if (mMonth.length() == 1) {
            mMonth = "0" + mMonth;
        }
        if (mDay.length() == 1) {
            mDay = "0" + mDay;
        }

        appointmentDate = selectedDate.getYear() + "-" + mMonth + "-" + mDay;
        return appointmentDate;
    }


    /**
     * Mark keys are unpadded year-month-day strings with values "0" or "1", handed to the calendar
     * adapter.
     */
    private void markDates() {
        HashMap<String, String> signs = new HashMap<>();
        signs.put("2017-8-9", "1");
        signs.put("2017-7-9", "0");
        signs.put("2017-6-9", "1");
        signs.put("2017-6-10", "0");

        calendarAdapter.setMarkData(signs);

    }


    private void setupMonthPager() {
        monthPager.setAdapter(calendarAdapter);
        // Opens on the same page that monthPagerPosition starts at.
        monthPager.setCurrentItem(MonthPager.CURRENT_DAY_INDEX);
        monthPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is the square root of 1 minus the absolute offset: 1 when centered, about
                // 0.71 at half offset, 0 fully off screen.
                page.setAlpha((float) Math.sqrt(1 - Math.abs(position)));
            }
        });

        monthPager.addOnPageChangeListener(new MonthPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                monthPagerPosition = position;
                calendarViews = calendarAdapter.getPagers();
                // The page index can be larger than the number of calendar views, so the modulo
                // maps it onto a reused view. If the adapter holds three views, page 7 uses view
                // 1.
                Calendar calendar = calendarViews.get(position % calendarViews.size());
                if (calendar != null) {
                    CalendarDate date = calendar.getSeedDate();
                    // Changing the page moves selectedDate to that page's seed date and
                    // reloads the classroom list for it.
                    selectDate(date);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * The header and date parameter are sent with the school token request. onAfter hides the
     * loading indicator on both the success and the failure path.
     */
    private void loadClassrooms(String date) {
        showLoading();
        String url = "classcard/special/special_classroom_list";
        HttpRequests.createSchoolTokenRequest(context, url)
                .addHeader("k12av", "1.1")
                .addParams("date", date)
                .build()
                .execute(new BaseHttpCallback<BaseModel<ClassroomModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassroomModel> response) {
                        handleModel(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(recyclerView, error.getMsg());
                        // On failure the message is shown and the list falls back to the header
                        // row alone.
                        showClassrooms(new ArrayList<ClassroomModel.Info>());
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        hideLoading();
                    }

                    public void handleModel(BaseModel<ClassroomModel> response) {
                        // An empty or missing list clears the current rows, leaving only the header.
                        if (response.getData() != null && response.getData().getList() != null && response.getData().getList().size() > 0) {
                            showClassrooms(response.getData().getList());
                        } else {
                            showClassrooms(new ArrayList<ClassroomModel.Info>());
                        }
                    }
                });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on the first focus gain only, refreshing the calendar around today once its views
        // exist.
        if (hasFocus && !initialized) {
            CalendarDate today = new CalendarDate();
            calendarAdapter.notifyDataChanged(today);
            initialized = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the superclass handler runs; results from OrderClassroomNextActivity are not read
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
