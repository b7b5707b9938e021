/*
 * Settings a bar chart renderer reads: visibility and entry renderer per highlight mode, a maximum
 * visible entry count, and the inherited x maximum.
 */
package app.chart;

import chartcomponents.Highlight;

import chartrender.EntryRenderer;

public interface BarChartConfig extends ChartRangeProvider {

    boolean isHighlightVisible(Highlight.Mode highlight);

    EntryRenderer getEntryRenderer(Highlight.Mode highlight);

    int getMaxVisibleCount();

}
