/*
 * Reads back two ints, a completed count and an is_completed flag, both read-only.
 */
package com.elretra.manager.teachermodule.response;

public class PiYueDaTiModel {
    private int completed_count;
    private int is_completed;

    public int getCompleted_count() { return completed_count; }
    public int getIs_completed() { return is_completed; }
}
