package app.util;

public class FeatureFlags {
    /**
     * Always false.
     */
    public static boolean isEnabled() {
        return false;
    }

    /**
     * Whether this build sends analytics (the tracker flushes each call at once when the user's
     * debug setting asks for instant sync).
     */
    public static boolean isAnalyticsEnabled() {
        return true;
    }
}
