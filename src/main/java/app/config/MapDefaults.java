package app.config;

import android.graphics.Bitmap;

import app.res2.ClassNameHelper;

/**
 * Settings that the map, about, browser, interstitial, drawer and banner screens read, each from
 * the app's settings (ClassNameHelper) with the value it has when none is set: empty texts and
 * addresses, -1 for coordinates that aren't set.
 */
public final class MapDefaults {

    private MapDefaults() {
    }

    /** The user's default location; -1 when none is set. */
    public static double getDefaultLatitude() {
        return ClassNameHelper.getDouble("CONFIG_default_latitude", -1.0);
    }

    public static double getDefaultLongitude() {
        return ClassNameHelper.getDouble("CONFIG_default_longitude", -1.0);
    }

    /** Where the map opens: the event's location. */
    public static double getLatitude() {
        return ClassNameHelper.getDouble("CONFIG_map_latitude", getDefaultLatitude());
    }

    public static double getLongitude() {
        return ClassNameHelper.getDouble("CONFIG_map_longitude", getDefaultLongitude());
    }

    public static String getShareBodyPrefix() {
        return ClassNameHelper.getStringOrDefault("SEMANTICS_share_pin_body_prefix", "");
    }

    public static String getEventName() {
        return ClassNameHelper.getStringOrDefault("INFO_event_name", "");
    }

    public static String getTitle() {
        return ClassNameHelper.getStringOrDefault("SEMANTICS_event_guide_title", getEventName());
    }

    public static String getAboutText() {
        return ClassNameHelper.getStringOrDefault("SEMANTICS_about_text", "");
    }

    public static String getFeedbackEmail() {
        return ClassNameHelper.getStringOrDefault("CONFIG_feedback_email", "");
    }

    public static String getFeedbackSubject() {
        return ClassNameHelper.getStringOrDefault("SEMANTICS_feedback_subject", "");
    }

    public static String getFeedbackBody() {
        return ClassNameHelper.getStringOrDefault("SEMANTICS_feedback_body", "");
    }

    public static String getDpoEmailSubject() {
        return ClassNameHelper.getStringOrDefault("SEMANTICS_dpo_email_subject", "");
    }

    public static String getDefaultUrl() {
        return ClassNameHelper.getStringOrDefault("CONFIG_browser_default_url", "");
    }

    public static String getFallbackUrl() {
        return ClassNameHelper.getStringOrDefault("CONFIG_browser_fallback_url", "");
    }

    /** Where a tap on the interstitial leads. */
    public static String getInterstitialUrl() {
        return ClassNameHelper.getStringOrDefault("CONFIG_interstitial_url", "");
    }

    /** The interstitial's images for the screen's size, null when none is set. */
    public static Bitmap getLandscapeImage(int width, int height) {
        return ClassNameHelper.getBitmap("CONFIG_interstitial_landscape_image", width, height);
    }

    public static Bitmap getPortraitImage(int width, int height) {
        return ClassNameHelper.getBitmap("CONFIG_interstitial_portrait_image", width, height);
    }

    /** The drawable shown when the interstitial has no image. */
    public static String getDefaultImageName() {
        return ClassNameHelper.getStringOrDefault("CONFIG_interstitial_default_image", "");
    }

    /** How long each banner stays after it slid in. */
    public static long getBannerRotationSec() {
        return ClassNameHelper.getLong("CONFIG_banner_rotation_sec", 5);
    }
}
