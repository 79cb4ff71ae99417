// Stand-in for SuperCalendar (com.ldf.calendar): one month page, six weeks of day cells around its seed date.
package com.ldf.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ldf.calendar.component.CalendarAttr;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.interf.OnSelectDateListener;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.model.Day;

import java.util.ArrayList;
import java.util.List;

public class Calendar extends LinearLayout {
    private final List<DayView> cells = new ArrayList<>();
    private final CalendarAttr.WeekArrayType weekArrayType;
    private CalendarDate seedDate = new CalendarDate();

    public Calendar(Context context, CalendarAttr.WeekArrayType weekArrayType, IDayRenderer renderer, final OnSelectDateListener onSelect) {
        super(context);
        this.weekArrayType = weekArrayType;
        setOrientation(VERTICAL);
        for (int row = 0; row < 6; row++) {
            LinearLayout week = new LinearLayout(context);
            for (int col = 0; col < 7; col++) {
                final DayView cell = (DayView) renderer.copy();
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cell.day.getState() == State.PAST_MONTH) {
                            onSelect.onSelectOtherMonth(-1);
                        } else if (cell.day.getState() == State.NEXT_MONTH) {
                            onSelect.onSelectOtherMonth(1);
                        }
                        onSelect.onSelectDate(cell.day.getDate());
                    }
                });
                cells.add(cell);
                week.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
            addView(week, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    public CalendarDate getSeedDate() {
        return seedDate;
    }

    public void setSeedDate(CalendarDate seedDate) {
        this.seedDate = seedDate;
    }

    /** Redraws every cell of the seed date's month, marking `selected` with State.SELECT. */
    public void update(CalendarDate selected) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(seedDate.year, seedDate.month - 1, 1);
        int firstDay = weekArrayType == CalendarAttr.WeekArrayType.Monday ? java.util.Calendar.MONDAY : java.util.Calendar.SUNDAY;
        c.add(java.util.Calendar.DAY_OF_MONTH, -((c.get(java.util.Calendar.DAY_OF_WEEK) - firstDay + 7) % 7));
        int shown = seedDate.year * 12 + seedDate.month;
        for (DayView cell : cells) {
            CalendarDate date = new CalendarDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
            int month = date.year * 12 + date.month;
            State state = date.equals(selected) ? State.SELECT
                    : month < shown ? State.PAST_MONTH : month > shown ? State.NEXT_MONTH : State.CURRENT_MONTH;
            cell.day = new Day(state, date);
            cell.refreshContent();
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }
}
