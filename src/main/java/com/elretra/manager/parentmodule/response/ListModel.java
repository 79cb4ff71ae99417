/*
 * Holds a list of meeting appointments; each Info is a record that can only be read, since it has
 * no setters.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** Meeting appointments (status 0 pending, 1 approved, 2 refused). */
public class ListModel {
    private List<Info> list;

    public List<Info> getList() { return list; }

    public static class Info {
        private int id;
        private String theme;
        private String appointment_date;
        /**
         * metting_place is the field name as it stands; anything mapping data onto this field
         * relies on that exact spelling.
         */
        private String metting_place;
        private String originator;
        /**
         * An absent value reads as 0, which is the same code as pending.
         */
        private int appointment_status;

        public int getId() { return id; }
        public String getTheme() { return theme; }
        public String getAppointment_date() { return appointment_date; }
        public String getMetting_place() { return metting_place; }
        public String getOriginator() { return originator; }
        public int getAppointment_status() { return appointment_status; }
    }
}
