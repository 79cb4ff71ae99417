/*
 * Renders one day cell for the ldf calendar's DayView. Each refreshContent reads the superclass's
 * day field and sets the date text, the selection style and a marker icon from it, before the
 * superclass refresh runs. The marker depends on Utils.loadMarkData(), looked up by the date's
 * string form, and on the today date, which is fixed when the view is built. copy gives the
 * calendar a new, independent cell with the same layout.
 */
package com.elretra.manager.parentmodule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretra.manager.parentmodule.ParentResources;
import com.ldf.calendar.Utils;
import com.ldf.calendar.component.State;
import com.ldf.calendar.interf.IDayRenderer;
import com.ldf.calendar.model.CalendarDate;
import com.ldf.calendar.view.DayView;

@SuppressLint("ViewConstructor")
public class CustomDayView extends DayView {

    /**
     * Built once per view and never updated; updateDateText compares with it using equals, and
     * updateMarker compares string forms.
     */
    private final CalendarDate today      = new CalendarDate();
    private TextView dateText;
    private ImageView markerView;
    private View     selectedBackground;
    private View     todayBackground;

    public CustomDayView(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        dateText = (TextView) findViewById(ParentResources.Id.date);
        markerView = (ImageView) findViewById(ParentResources.Id.maker);
        selectedBackground = findViewById(ParentResources.Id.selected_background);
        todayBackground = findViewById(ParentResources.Id.today_background);
    }

    /**
     * Redraws the cell from day's date and state before the superclass method runs.
     */
    @Override
    public void refreshContent() {
        updateDateText(day.getDate());
        updateDayStyle(day.getState());
        updateMarker(day.getDate(), day.getState());
        super.refreshContent();
    }

    private void updateMarker(CalendarDate date, State state) {

        // A marker appears only for dates that have an entry in Utils.loadMarkData(), keyed by date.toString().
        // It is hidden on the selected day and on today.
        if (Utils.loadMarkData().containsKey(date.toString())) {
            if (state == State.SELECT || date.toString().equals(today.toString())) {
                markerView.setVisibility(View.GONE);
            } else {
                markerView.setVisibility(View.VISIBLE);
                // The stored value picks the marker's enabled state: "0" enables it, and any other
                // value disables it.
                if (Utils.loadMarkData().get(date.toString()).equals("0")) {
                    markerView.setEnabled(true);
                } else {
                    markerView.setEnabled(false);
                }
            }
        } else {
            markerView.setVisibility(View.GONE);
        }
    }

    private void updateDayStyle(State state) {

        // Each of the three cases sets the selected background and a fixed text colour; only
        // SELECT shows selectedBackground, and NEXT_MONTH and PAST_MONTH share one colour.
        if (state == State.SELECT) {
            selectedBackground.setVisibility(View.VISIBLE);
            dateText.setTextColor(Color.WHITE);
        } else if (state == State.NEXT_MONTH || state == State.PAST_MONTH) {
            selectedBackground.setVisibility(View.GONE);
            dateText.setTextColor(Color.parseColor("#d5d5d5"));
        } else {
            selectedBackground.setVisibility(View.GONE);
            dateText.setTextColor(Color.parseColor("#111111"));
        }
    }

    private void updateDateText(CalendarDate date) {

        // A null date leaves the text and the today background as they were. Today's cell shows
        // "今" with todayBackground instead of its number, while any other date shows its number,
        // so the 5th shows "5".
        if (date != null) {
            if (date.equals(today)) {
                dateText.setText("今");
                todayBackground.setVisibility(View.VISIBLE);
            } else {
                dateText.setText(date.day + "");
                todayBackground.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public IDayRenderer copy() {
        // Builds a fresh instance from the same context and layout resource, so the new cell looks
        // up its own child views instead of sharing these.
        return new CustomDayView(context, layoutResource);
    }
}
