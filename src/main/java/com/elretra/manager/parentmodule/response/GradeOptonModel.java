/*
 * Holds grades to choose from: grade_id and name are read-only, while selected keeps the menu's
 * choice.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Grades to pick in the growth detail menu. */
public class GradeOptonModel {
    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    public static class ListBean {
        private int grade_id;
        private String name;
        /**
         * Starts false. setSelected changes only this entry, so the caller clears the others for a
         * single choice.
         */
        private boolean selected;

        public int getGrade_id() { return grade_id; }
        public String getName() { return name; }
        public boolean isSelected() { return selected; }
        public void setSelected(boolean selected) { this.selected = selected; }
    }
}
