package wq;

/**
 * The two panels of the dual panel screen.
 */
public enum PanelSide {
    left,
    right
}
