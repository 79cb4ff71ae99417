/*
 * Lets the user pick a start date and an end date with three wheels for year, month and day, one
 * end at a time. Tapping the start or end layout sets selectedIndex and moves the wheels to that
 * end's stored date. Each wheel change then resizes the day range for the chosen month and year,
 * updates the selected fields and calls updateDisplay to write them into that end's texts.
 * startDate and endDate hold zero-padded year-month-day strings, which the OK button compares as
 * numbers before passing both to the OnDateSelectListener and dismissing. The constructor runs
 * initViews, initDate and initWheels in that order, because each step uses what the one before set
 * up.
 */
package com.elretra.manager.parentmodule.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elretra.manager.parentmodule.ParentResources;
import com.elretra.manager.parentmodule.widget.wheelview.OnWheelChangedListener;
import com.elretra.manager.parentmodule.widget.wheelview.WheelView;
import com.elretra.manager.parentmodule.widget.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DateRangePopWindow extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private LinearLayout startTimeLayout, endTimeLayout;
    private TextView startTimeView, endTimeView, okButton, backButton;

    private View startLine, endLine;

    private Context context;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * Read once at construction. currentYear, currentMonth and currentDay come from it, so the
     * wheel ranges and the defaults stay on that day for the life of the popup.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Year, month and day of the current wheel selection, with month and day 1-based. Each wheel
     * listener writes one of them, and updateDisplay copies them into the active end.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    /**
     * Zero-padded scratch strings shared by every branch of updateDisplay, e.g. month 3 becomes
     * "03". They hold only the last value built.
     */
    String monthText;
    String dayText;

    /**
     * Zero-padded forms such as 2021-03-05. onClick and setDate parse them at fixed positions.
     */
    private String startDate, endDate;
    /**
     * Unpadded forms such as 2021-3-5, shown in startTimeView and endTimeView.
     */
    private String startDateText, endDateText;

    /**
     * Month numbers kept as strings and matched with String.valueOf(month). initDate replaces
     * these lists with fixed-size ones. A month in neither list is February.
     */
    List<String> months31 = new ArrayList<>();
    List<String> months30 = new ArrayList<>();
    int currentYear, currentMonth, currentDay;
    /**
     * Seven years, currentYear - 3 to currentYear + 3, in the same order as the year wheel's
     * items, so index i maps to currentYear - 3 + i.
     */
    private int yearValues[];

    /**
     * 0 while the start date is being edited, 1 for the end date. Every wheel listener passes it
     * to updateDisplay.
     */
    int selectedIndex = 0;
    /**
     * True until the first updateDisplay call, which then seeds both ends with today's date.
     */
    private boolean firstShow = true;
    private boolean isDayWheelSet = true;
    private boolean isYearWheelSet = true;

    OnDateSelectListener listener;

    /**
     * Receives both dates as zero-padded yyyy-MM-dd strings, start first, and only when the end is
     * not earlier than the start.
     */
    public interface OnDateSelectListener {
        void onDateSelected(String startDate, String endDate);
    }

    /**
     * Java runs the field initializers before this body, so the three listener fields already
     * exist when initWheels registers them.
     */
    public DateRangePopWindow(Context context) {
        this.context = context;

        initViews();

        setAnimationStyle(ParentResources.style.popWindowAnim);
    }

    /**
     * Inflates the layout, looks up every view and registers this as the click handler for the
     * back, OK, start and end views. initDate must come last because it writes into startTimeView
     * and endTimeView.
     */
    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(ParentResources.layout.p_layout_ketangfenxi_pop, null);
        backButton = (TextView) contentView.findViewById(ParentResources.id.btn_fanhui);
        okButton = (TextView) contentView.findViewById(ParentResources.id.btn_queding);

        startTimeLayout = (LinearLayout) contentView.findViewById(ParentResources.id.layout_starttime);
        endTimeLayout = (LinearLayout) contentView.findViewById(ParentResources.id.layout_endtime);

        yearWheel = (WheelView) contentView.findViewById(ParentResources.id.year);
        monthWheel = (WheelView) contentView.findViewById(ParentResources.id.month);
        dayWheel = (WheelView) contentView.findViewById(ParentResources.id.day);

        startTimeView = (TextView) contentView.findViewById(ParentResources.id.starttime);
        endTimeView = (TextView) contentView.findViewById(ParentResources.id.endtime);

        startLine = contentView.findViewById(ParentResources.id.lview);
        endLine = contentView.findViewById(ParentResources.id.rview);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);

        initDate();
    }

    /**
     * Reads today's date, fills the month lists and then builds the wheels, which need those lists
     * to size the day wheel.
     */
    private void initDate() {
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so March arrives as 2 and becomes 3.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        String[] months31Array = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String[] months30Array = new String[]{"4", "6", "9", "11"};
        months31 = Arrays.asList(months31Array);
        months30 = Arrays.asList(months30Array);

        startDateText = selectedYear + "-" + selectedMonth + "-" + selectedDay;
        endDateText = selectedYear + "-" + selectedMonth + "-" + selectedDay;

        startTimeView.setText(startDateText);
        endTimeView.setText("12343");

        initWheels();
    }

    /**
     * Sets up the three wheels so each starts on today, with the day wheel sized for today's month
     * and year, then configures the popup window itself.
     */
    private void initWheels() {
        // The year range is seven values around today: 2021 gives 2018 to 2024, in the same order
        // as yearValues.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(context, currentYear - 3, currentYear + 3);
        yearAdapter.setLabel("年");

        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCyclic(false);
        yearWheel.addChangingListener(yearListener);

        // Must be filled before indexOfYear below, which searches this array. currentYear sits at
        // index 3.
        yearValues = new int[]{currentYear - 3, currentYear - 2, currentYear - 1, currentYear, currentYear + 1, currentYear + 2, currentYear + 3};

        yearWheel.setCurrentItem(indexOfYear(currentYear));
        yearWheel.setVisibleItems(7);

        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(context, 1, 12);
        monthAdapter.setLabel("月");

        monthWheel.setViewAdapter(monthAdapter);
        // The month wheel wraps from 12 back to 1, while the year wheel stops at its ends.
        monthWheel.setCyclic(true);
        monthWheel.addChangingListener(monthListener);

        // Wheel indices are 0-based, so month 3 is item 2.
        monthWheel.setCurrentItem(currentMonth - 1);
        monthWheel.setVisibleItems(7);

        NumericWheelAdapter dayAdapter;
        dayWheel.setCyclic(true);

        // 判断大小月及是否闰年,用来确定"日"的数据
        if (months31.contains(String.valueOf(currentMonth))) {
            dayAdapter = new NumericWheelAdapter(context, 1, 31);

        } else if (months30.contains(String.valueOf(currentMonth))) {
            dayAdapter = new NumericWheelAdapter(context, 1, 30);
        } else {
            // 闰年
            if ((currentYear % 4 == 0) && ((currentYear % 100 != 0) || (currentYear % 400 == 0))) {
                // Gregorian rule: divisible by 4 but not by 100, or divisible by 400. The year
                // 2000 gives 29 days and 1900 gives 28.
                dayAdapter = new NumericWheelAdapter(context, 1, 29);
            } else {
                dayAdapter = new NumericWheelAdapter(context, 1, 28);
            }
        }

        dayAdapter.setLabel("日");

        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCyclic(true);
        dayWheel.addChangingListener(dayListener);

        // Day 5 is item 4. The day adapter built above always covers currentDay, since it is sized
        // for today's month.
        dayWheel.setCurrentItem(currentDay - 1);
        dayWheel.setVisibleItems(7);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Opaque white background behind the wheels.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setFocusable(true);
        setOutsideTouchable(false);
    }

    /**
     * When the year changes, rebuilds the day range for the month now on the month wheel and the
     * new year, then records the year and refreshes the active end. Example: with currentYear
     * 2021, newValue 0 means 2018, and with February selected the day wheel gets 1 to 28.
     */
    OnWheelChangedListener yearListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            NumericWheelAdapter dayAdapter;
            // 判断大小月及是否闰年,用来确定"日"的数据
            // newValue 是年份滚轮的下标，换算成年份
            int year = currentYear + newValue - 3;

            // && binds tighter than ||, so this is the same leap-year rule as in initWheels.
            if (year % 4 == 0 && year % 100 != 0 ||
                    year % 400 == 0) {
                // getCurrentItem is 0-based, so + 1 gives the month number that the lists hold.
                if (months31.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayAdapter = new NumericWheelAdapter(context, 1, 31);
                } else if (months30.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayAdapter = new NumericWheelAdapter(context, 1, 30);
                } else {
                    dayAdapter = new NumericWheelAdapter(context, 1, 29);
                }
            } else {
                if (months31.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayAdapter = new NumericWheelAdapter(context, 1, 31);
                } else if (months30.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayAdapter = new NumericWheelAdapter(context, 1, 30);
                } else {
                    dayAdapter = new NumericWheelAdapter(context, 1, 28);
                }
            }

            dayAdapter.setLabel("日");
            dayWheel.setViewAdapter(dayAdapter);

            selectedYear = indexOfYear(newValue);
            selectedYear = currentYear + newValue - 3;

            // Writes the new year into whichever end selectedIndex points at.
            updateDisplay(selectedIndex, true);
        }
    };

    /**
     * When the month changes, resizes the day wheel: 31 or 30 days from the lists, otherwise
     * February with 29 or 28 days depending on the year wheel. Example: index 1 becomes month 2;
     * with year wheel index 5 and currentYear 2021 the year is 2023, so 28 days.
     */
    OnWheelChangedListener monthListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Converts the 0-based wheel index to the month number used by the lists and
            // selectedMonth.
            newValue += 1;

            NumericWheelAdapter dayAdapter;
            if (months31.contains(String.valueOf(newValue))) {
                dayAdapter = new NumericWheelAdapter(context, 1, 31);
            } else if (months30.contains(String.valueOf(newValue))) {
                dayAdapter = new NumericWheelAdapter(context, 1, 30);
            } else {
                // 判断闰年，年份滚轮的下标换算成年份
                int year = currentYear + yearWheel.getCurrentItem() - 3;
                if (((year % 4 == 0)
                        && (year % 100 != 0))
                        || (year % 400 == 0)) {
                    dayAdapter = new NumericWheelAdapter(context, 1, 29);

                } else {
                    dayAdapter = new NumericWheelAdapter(context, 1, 28);
                }
            }

            dayAdapter.setLabel("日");
            dayWheel.setViewAdapter(dayAdapter);

            selectedMonth = newValue;

            updateDisplay(selectedIndex, true);
        }
    };

    /**
     * Only the day changed, so the day range stays as it is. Index 4 becomes day 5.
     */
    OnWheelChangedListener dayListener = new OnWheelChangedListener() {
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            selectedDay = newValue + 1;

            updateDisplay(selectedIndex, true);
        }
    };

    /**
     * Linear search over the seven years. Returns the wheel index of year, or -1 when year lies
     * outside currentYear ± 3. Example: with currentYear 2021, year 2019 gives 1.
     */
    private int indexOfYear(int year) {
        for (int i = 0; i < yearValues.length; i++) {
            if (yearValues[i] == year)
                return i;
        }

        return -1;
    }

    /**
     * Refreshes the text and highlight for one end of the range: mode 0 is the start date, any
     * other value the end date. copySelection tells whether to copy the wheel selection into that
     * end's strings, or only to move the highlight.
     */
    private void updateDisplay(int mode, boolean copySelection) {
        // Runs on the first refresh only, starting both ends at today so that each end holds a
        // date before it is edited.
        if (firstShow) {
            firstShow = false;
            // The display form is unpadded (2021-3-5), while startDate and endDate below are
            // padded (2021-03-05).
            endDateText = startDateText = currentYear + "-" + currentMonth + "-" + currentDay;
            // Pads to two digits so the yyyy-MM-dd string has a fixed width. setDate reads it at
            // fixed offsets, and onClick compares it as the number 20210305.
            if (currentMonth < 10) {
                monthText = "0" + currentMonth;
            } else {
                monthText = String.valueOf(currentMonth);
            }

            if (currentDay < 10) {
                dayText = "0" + currentDay;
            } else {
                dayText = String.valueOf(currentDay);
            }

            startDate = endDate = currentYear
                    + "-" + monthText + "-" + dayText;

            startTimeView.setText(startDateText);
            endTimeView.setText(startDateText);

            // The month and day are seeded here; selectedYear stays as the year listener left it.
            selectedMonth = currentMonth;
            selectedDay = currentDay;
        }

        // Mode 0 edits the start end: its text and underline get the _D63E3E color and the end's
        // get _333333. The else branch does the reverse.
        if (mode == 0) {
            if (copySelection) {
                // Built from the selected fields. The zero-padded startDate below is what the OK
                // button compares.
                startDateText = selectedYear + "-" + selectedMonth
                        + "-" + selectedDay;

                if (selectedMonth < 10) {
                    monthText = "0" + selectedMonth;
                } else {
                    monthText = String.valueOf(selectedMonth);
                }

                if (selectedDay < 10) {
                    dayText = "0" + selectedDay;
                } else {
                    dayText = String.valueOf(selectedDay);
                }

                // Padding keeps eight digits once onClick strips the dashes, so numeric order
                // matches date order. Unpadded, 2021-3-15 and 2021-12-1 would become 2021315 and
                // 2021121 and compare the wrong way round.
                startDate = selectedYear + "-" + monthText
                        + "-" + dayText;
            }

            startTimeView.setText(startDateText);
            startTimeView.setTextColor(context.getResources().getColor(ParentResources.color._D63E3E));
            startLine.setBackgroundColor(context.getResources().getColor(ParentResources.color._D63E3E));
            endTimeView.setTextColor(context.getResources().getColor(ParentResources.color._333333));
            endLine.setBackgroundColor(context.getResources().getColor(ParentResources.color._333333));
        } else {
            // Same steps as the start branch, writing endDateText and endDate instead.
            if (copySelection) {
                endDateText = selectedYear + "-" + selectedMonth
                        + "-" + selectedDay;

                if (selectedMonth < 10) {
                    monthText = "0" + selectedMonth;
                } else {
                    monthText = String.valueOf(selectedMonth);
                }

                if (selectedDay < 10) {
                    dayText = "0" + selectedDay;
                } else {
                    dayText = String.valueOf(selectedDay);
                }

                endDate = selectedYear + "-" + monthText + "-"
                        + dayText;
            }

            endTimeView.setText(endDateText);
            startTimeView.setTextColor(context.getResources().getColor(ParentResources.color._333333));
            startLine.setBackgroundColor(context.getResources().getColor(ParentResources.color._333333));
            endTimeView.setTextColor(context.getResources().getColor(ParentResources.color._D63E3E));
            endLine.setBackgroundColor(context.getResources().getColor(ParentResources.color._D63E3E));
        }

    }

    /**
     * Dispatches on view id: back dismisses, OK validates and reports, and the two layouts switch
     * which end the wheels edit.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ParentResources.id.btn_fanhui) {
            dismiss();

        } else if (view.getId() == ParentResources.id.btn_queding) {
            // Strips the dashes and compares the results as integers, e.g. 2021-03-05 becomes
            // 20210305.
            int startTime = Integer.parseInt(startDate.replaceAll("-", ""));
            int endTime = Integer.parseInt(endDate.replaceAll("-", ""));

            // Equal dates pass. Only an end before the start shows the toast, and the popup stays
            // open.
            if (endTime < startTime) {
                Toast.makeText(context, "结束时间不能小于开始时间", Toast.LENGTH_SHORT).show();

            } else {
                // Dismisses only after the listener has received the dates.
                listener.onDateSelected(startDate, endDate);
                dismiss();
            }

        } else if (view.getId() == ParentResources.id.layout_starttime) {
            selectedIndex = 0;
            // copySelection is false, so the wheel selection is not copied; the call only moves the
            // highlight to the start date.
            updateDisplay(selectedIndex, false);
            // Moves the wheels to the stored start date, which setDate needs in the padded form
            // held in startDate.
            setDate(startDate);

        } else if (view.getId() == ParentResources.id.layout_endtime) {
            // Same as the start case: later wheel changes now update the end date, and the wheels
            // jump to the stored endDate.
            selectedIndex = 1;
            updateDisplay(selectedIndex, false);
            setDate(endDate);
        }
    }

    /**
     * Parses a zero-padded yyyy-MM-dd string at fixed offsets and turns each part into a wheel
     * index: indexOfYear for the year, value - 1 for month and day. Example: 2021-03-05 gives
     * 2021, 3 and 5.
     */
    private void setDate(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));

        yearWheel.setCurrentItem(indexOfYear(year));
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }

    /**
     * onClick calls this listener when OK is pressed with valid dates.
     */
    public void setListener(OnDateSelectListener listener) {
        this.listener = listener;
    }
}
