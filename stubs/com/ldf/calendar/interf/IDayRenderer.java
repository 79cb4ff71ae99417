// Stand-in for SuperCalendar (com.ldf.calendar): draws one day cell; copy() makes a fresh cell for each place in the grid.
package com.ldf.calendar.interf;

public interface IDayRenderer {
    void refreshContent();

    IDayRenderer copy();
}
