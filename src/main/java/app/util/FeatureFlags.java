package app.util;

public class FeatureFlags {
    /**
     * Always false.
     */
    public static boolean isEnabled() {
        return false;
    }
}
