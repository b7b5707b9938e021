/*
 * Extends the bar chart configuration with bar-specific drawing flags and access to the
 * BarChartData being drawn.
 */
package app.chart;

import chartdata.BarChartData;

public interface BarChartDataSource extends BarChartConfig {

    boolean isDrawBarShadow();

    boolean isHighlightFullBarEnabled();

    boolean isDrawValueAboveBar();

    boolean isRoundedBars();

    BarChartData getBarData();

}
