/*
 * Stores two analytics consent flags, enabled and anonymous, in a PreferenceStore, and falls back
 * to boolean resource defaults while a key is unset. The constructor reads both defaults first and
 * only then migrates legacy values from SyncPrefs, because the migration uses those defaults as
 * its fallbacks.
 */
package analytics;

import android.content.Context;
import android.content.res.Resources;

import app.res2.BoolResIds;
import app.sync.SyncPrefs;
import app.ui.details.PreferenceStore;

public class AnalyticsConsent {
    private static final String ENABLED_KEY = "com.pritelor.analytics2:global-is-enabled";
    private static final String ANONYMOUS_KEY = "com.pritelor.analytics2:global-is-anonymous";

    private final boolean defaultEnabled;
    private final boolean defaultAnonymous;
    private final PreferenceStore settings;

    public AnalyticsConsent(Context context, PreferenceStore store) {
        Resources resources = context.getResources();
        defaultEnabled = resources.getBoolean(BoolResIds.analyticsEnabledDefault);
        defaultAnonymous = resources.getBoolean(BoolResIds.analyticsAnonymousDefault);
        settings = store;
        applyLegacyConsent();
    }

    /**
     * Returns the stored flag, or the resource default when nothing has been stored under the key.
     */
    public boolean isAnonymous() {
        return settings.getBoolean(ANONYMOUS_KEY, defaultAnonymous);
    }

    public boolean isEnabled() {
        return settings.getBoolean(ENABLED_KEY, defaultEnabled);
    }

    public void setAnonymous(boolean anonymous) {
        settings.putBoolean(ANONYMOUS_KEY, anonymous);
    }

    public void setEnabled(boolean enabled) {
        settings.putBoolean(ENABLED_KEY, enabled);
    }

    // Moves the legacy sync opt-in flags over once, unless a value is already stored.
    private void applyLegacyConsent() {
        if (!settings.contains(ENABLED_KEY) && SyncPrefs.contains("Sync_analytics_opted_in")) {
            // The legacy entry is assumed to hold a Boolean; any other stored type throws
            // ClassCastException here.
            boolean enabled = SyncPrefs.get("Sync_analytics_opted_in", defaultEnabled);
            setEnabled(enabled);
            // Removing the legacy entry keeps later constructions from reading it again.
            SyncPrefs.remove("Sync_analytics_opted_in");
        }

        if (!settings.contains(ANONYMOUS_KEY) && SyncPrefs.contains("Sync_analytics_user_id_opted_in")) {
            // The legacy entry records opting in to a user id, which is the opposite of anonymous,
            // so it is negated; its fallback is !defaultAnonymous so that the negation yields
            // defaultAnonymous, and a stored true gives anonymous false.
            boolean anonymous = !SyncPrefs.get("Sync_analytics_user_id_opted_in", !defaultAnonymous);
            setAnonymous(anonymous);
            SyncPrefs.remove("Sync_analytics_user_id_opted_in");
        }
    }
}
