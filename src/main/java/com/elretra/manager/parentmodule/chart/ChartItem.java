package com.elretra.manager.parentmodule.chart;

/**
 * One bar of ChartLayout: its value (as text), its label and its colour (a colour value, not a
 * resource id).
 */
public class ChartItem {
    /**
     * Kept as text. ChartLayout prints it as given and parses it as an int for the bar length, 0
     * if it is not a whole number.
     */
    private String value;
    private String label;
    private int color;

    public ChartItem(String value, String label, int color) {
        this.value = value;
        this.label = label;
        this.color = color;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }
}
