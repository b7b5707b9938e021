package chartcomponents;

/**
 * A highlighted value of a chart; its mode tells how the chart config shows it.
 */
public final class Highlight {
    public enum Mode {
    }
}
