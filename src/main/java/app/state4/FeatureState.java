package app.state4;

/**
 * Exposes two separate flags for a feature: whether it is enabled and whether it is visible.
 */
public interface FeatureState {

    /**
     * @return Whether it is enabled.
     */
    boolean isEnabled();

    /**
     * @return Whether it is visible.
     */
    boolean isVisible();
}
