// Stand-in for SuperCalendar (com.ldf.calendar): pages of months for MonthPager, drawn by three reused Calendar views; only month pages are drawn.
package com.ldf.calendar.component;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ldf.calendar.Utils;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.Calendar;
import com.ldf.calendar.view.MonthPager;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewAdapter extends PagerAdapter {
    public interface OnCalendarTypeChanged {
        void onCalendarTypeChanged(CalendarAttr.CalendarType type);
    }

    private final ArrayList<Calendar> calendars = new ArrayList<>();
    private CalendarDate selected = new CalendarDate();
    private OnCalendarTypeChanged onCalendarTypeChanged;

    /**
     * calendarType is ignored, so WEEK still gives month pages, where SuperCalendar would open
     * with one-week pages.
     */
    public CalendarViewAdapter(Context context, final OnSelectDateListener listener, CalendarAttr.CalendarType calendarType,
                               CalendarAttr.WeekArrayType weekArrayType, IDayRenderer dayView) {
        OnSelectDateListener select = new OnSelectDateListener() {
            @Override
            public void onSelectDate(CalendarDate date) {
                notifyDataChanged(date);
                listener.onSelectDate(date);
            }

            @Override
            public void onSelectOtherMonth(int offset) {
                listener.onSelectOtherMonth(offset);
            }
        };
        for (int i = 0; i < 3; i++) {
            calendars.add(new Calendar(context, weekArrayType, dayView, select));
        }
    }

    /** Kept for a switch between month and week pages, which this stand-in never makes. */
    public void setOnCalendarTypeChangedListener(OnCalendarTypeChanged listener) {
        onCalendarTypeChanged = listener;
    }

    public void setMarkData(HashMap<String, String> data) {
        Utils.setMarkData(data);
        refresh();
    }

    public ArrayList<Calendar> getPagers() {
        return calendars;
    }

    /** Selects the date and redraws the pages. */
    public void notifyDataChanged(CalendarDate date) {
        selected = date;
        refresh();
    }

    private void refresh() {
        for (Calendar calendar : calendars) {
            calendar.update(selected);
        }
    }

    @Override
    public int getCount() {
        return MonthPager.CURRENT_DAY_INDEX * 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar calendar = calendars.get(position % calendars.size());
        java.util.Calendar c = java.util.Calendar.getInstance();
        int day = c.get(java.util.Calendar.DAY_OF_MONTH);
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        c.add(java.util.Calendar.MONTH, position - MonthPager.CURRENT_DAY_INDEX);
        calendar.setSeedDate(new CalendarDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                Math.min(day, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH))));
        calendar.update(selected);
        calendar.setTag(position);
        if (calendar.getParent() != null) {
            ((ViewGroup) calendar.getParent()).removeView(calendar);
        }
        container.addView(calendar);
        return calendar;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // a reused page may already show another position
        View view = (View) object;
        if (Integer.valueOf(position).equals(view.getTag())) {
            container.removeView(view);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
