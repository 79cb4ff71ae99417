/*
 * Maps wheel indices to consecutive whole numbers: index i shows minValue + i with the label
 * appended, so a 1..12 range with label "月" gives 12 items, and index 0 reads "1月".
 */
package com.elretra.manager.parentmodule.widget.wheelview.adapter;

import android.content.Context;

/**
 * Wheel items for the whole numbers minValue..maxValue, each followed by the label (e.g. "月").
 */
public class NumericWheelAdapter {
    private final Context context;
    private final int minValue;
    private final int maxValue;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        return (minValue + index) + label;
    }
}
