/*
 * Holds only R.bool ids, not the values: a caller resolves each one through Resources at run time,
 * so the boolean can differ by resource qualifier.
 */
package app.res2;

import com.selbero.azimov.R;

/**
 * Booleans of the app, by the names the code gives them: each field hands on R's id.
 */
public final class BoolResIds {
    public static final int analyticsAnonymousDefault = R.bool.analytics_anonymous_default;
    public static final int analyticsEnabledDefault = R.bool.analytics_enabled_default;
    /**
     * Field names mix snake case and camel case; each is kept as callers spell it, so renaming a
     * field means changing every caller.
     */
    public static final int black_status_bar = R.bool.black_status_bar;
    public static final int darkMode = R.bool.dark_mode;
    public static final int featureEnabled = R.bool.feature_enabled;
    public static final int footerShown = R.bool.footer_shown;
    public static final int hasSecondaryPane = R.bool.has_secondary_pane;
    public static final int headerShown = R.bool.header_shown;
    /**
     * isTablet and tablet are two separate resources, each read wherever its own name is used.
     */
    public static final int isTablet = R.bool.is_tablet;
    public static final int k = R.bool.k;
    public static final int settings_show_analytics_optin = R.bool.settings_show_analytics_optin;
    public static final int settings_show_analytics_track_user_id = R.bool.settings_show_analytics_track_user_id;
    public static final int show_device_id = R.bool.show_device_id;
    public static final int show_on_phone = R.bool.show_on_phone;
    public static final int sideMenuHideImage = R.bool.side_menu_hide_image;
    public static final int statusBarTinted = R.bool.status_bar_tinted;
    public static final int tablet = R.bool.tablet;
}
