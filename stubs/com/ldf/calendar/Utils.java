// Stand-in for SuperCalendar (com.ldf.calendar): helpers, and the date marks the day views read.
package com.ldf.calendar;

import android.content.Context;

import java.util.HashMap;

public final class Utils {
    private static HashMap<String, String> markData = new HashMap<>();

    private Utils() {
    }

    public static int dpi2px(Context context, float dpi) {
        return (int) (dpi * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Marks keyed by CalendarDate.toString() ("2017-8-9"), as last given to CalendarViewAdapter.setMarkData. */
    public static HashMap<String, String> loadMarkData() {
        return markData;
    }

    public static void setMarkData(HashMap<String, String> data) {
        markData = data;
    }
}
