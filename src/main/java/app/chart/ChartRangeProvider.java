/*
 * Supplies the chart's maximum x value as a float to anything that needs the x range.
 */
package app.chart;

public interface ChartRangeProvider {

    float getXChartMax();

}
