package chartdata;

/**
 * The data a bar chart draws, as the bar chart data source hands it out.
 */
public interface BarChartData {
}
