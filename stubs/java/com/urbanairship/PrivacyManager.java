package com.urbanairship;

/**
 * Stand-in for Airship's PrivacyManager: the set of enabled features as bit flags.
 */
public class PrivacyManager {

    public static final int FEATURE_NONE = 0;
    public static final int FEATURE_IN_APP_AUTOMATION = 1;
    public static final int FEATURE_MESSAGE_CENTER = 1 << 1;
    public static final int FEATURE_PUSH = 1 << 2;
    public static final int FEATURE_ANALYTICS = 1 << 4;
    public static final int FEATURE_TAGS_AND_ATTRIBUTES = 1 << 5;
    public static final int FEATURE_LOCATION = 1 << 7;
    public static final int FEATURE_ALL = 255;

    /**
     * Kept in memory only, whereas Airship's PrivacyManager saves the enabled features in its
     * preference data store.
     */
    private volatile int enabledFeatures;

    PrivacyManager(int enabledFeatures) {
        this.enabledFeatures = enabledFeatures;
    }

    public synchronized void setEnabledFeatures(int features) {
        enabledFeatures = features & FEATURE_ALL;
    }

    public int getEnabledFeatures() {
        return enabledFeatures;
    }

    public synchronized void enable(int... features) {
        for (int feature : features) enabledFeatures |= feature;
    }

    public synchronized void disable(int... features) {
        for (int feature : features) enabledFeatures &= ~feature;
    }

    /** True when every given feature is on. */
    public boolean isEnabled(int... features) {
        int on = enabledFeatures;
        for (int feature : features) {
            if ((on & feature) != feature) return false;
        }
        return true;
    }
}
