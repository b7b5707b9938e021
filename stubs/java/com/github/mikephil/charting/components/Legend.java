package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart (not served here): the chart's legend, one line per data set.
 */
public class Legend extends ComponentBase {
}
