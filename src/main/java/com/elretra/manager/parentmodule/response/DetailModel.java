/*
 * Read-only view of one appointment: every field comes in from outside, and the class only exposes
 * getters.
 */
package com.elretra.manager.parentmodule.response;

import java.util.List;

/** A meeting appointment (status 0 pending, 1 approved, 2 refused). */
public class DetailModel {
    private String theme;
    private String content;
    private String appointment_date;
    private String metting_place;
    private String originator;
    /**
     * Attendees as plain strings; null if not filled.
     */
    private List<String> attend_users;
    /**
     * A missing value reads as 0, which is the same as pending, so an absent status is treated as
     * pending.
     */
    private int appointment_status;

    public String getTheme() { return theme; }
    public String getContent() { return content; }
    public String getAppointment_date() { return appointment_date; }
    public String getMetting_place() { return metting_place; }
    public String getOriginator() { return originator; }
    public List<String> getAttend_users() { return attend_users; }
    public int getAppointment_status() { return appointment_status; }
}
