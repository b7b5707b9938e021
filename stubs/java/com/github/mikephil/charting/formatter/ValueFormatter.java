package com.github.mikephil.charting.formatter;

/**
 * Stand-in for MPAndroidChart (not served here): turns a chart value into its label.
 */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
