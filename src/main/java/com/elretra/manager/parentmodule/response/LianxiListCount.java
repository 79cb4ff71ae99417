package com.elretra.manager.parentmodule.response;

/** Number of exercises (shown as a badge). */
public class LianxiListCount {
    /**
     * No setter or constructor sets this, so it reads 0 unless filled reflectively.
     */
    private int count;

    public int getCount() { return count; }
}
