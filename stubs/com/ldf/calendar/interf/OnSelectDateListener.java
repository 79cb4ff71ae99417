// Stand-in for SuperCalendar (com.ldf.calendar): told when a day is tapped; a day of the previous or next month also asks to turn the page (offset -1 or 1).
package com.ldf.calendar.interf;

import com.ldf.calendar.model.CalendarDate;

public interface OnSelectDateListener {
    void onSelectDate(CalendarDate date);

    void onSelectOtherMonth(int offset);
}
