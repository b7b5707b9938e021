package chartrender;

/**
 * Draws a chart's highlighted entries; the bar chart config hands one out per highlight mode.
 */
public interface EntryRenderer {
}
