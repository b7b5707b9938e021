/*
 * Holds R.integer ids; a caller reads the number with Resources.getInteger, so a value can differ
 * by resource qualifier, and no unit conversion is applied to any of them.
 */
package app.res2;

import com.selbero.azimov.R;

/**
 * Integers of the app, by the names the code gives them: each field hands on R's id.
 */
public final class IntResIds {
    public static final int cacheDurationDays = R.integer.cache_duration_days;
    public static final int categoryAllTextStyle = R.integer.category_all_text_style;
    public static final int columnCount = R.integer.column_count;
    public static final int detailsBlurAlpha = R.integer.details_blur_alpha;
    public static final int detailsBlurRadius = R.integer.details_blur_radius;
    /**
     * All-caps and uppercase entries are integers, not booleans, so each caller decides for itself
     * which numbers count as on.
     */
    public static final int detailsTabsAllCaps = R.integer.details_tabs_all_caps;
    public static final int detailsTitleFont = R.integer.details_title_font;
    public static final int details_section_header_text_style = R.integer.details_section_header_text_style;
    public static final int details_section_header_uppercase = R.integer.details_section_header_uppercase;
    public static final int fadingEdgeLength = R.integer.fading_edge_length;
    public static final int game_stats_unavailable_gravity = R.integer.game_stats_unavailable_gravity;
    /**
     * imageMaxSize is a plain integer, unlike the dimensions in ConfigKeys, so it comes back
     * exactly as written.
     */
    public static final int imageMaxSize = R.integer.image_max_size;
    public static final int interstitialSkipTextAlign = R.integer.interstitial_skip_text_align;
    public static final int interstitialSkipTextStyle = R.integer.interstitial_skip_text_style;
    public static final int itemLabelMargin = R.integer.item_label_margin;
    /**
     * itemTextSize, subtitleTextSize and titleSize are integers rather than dimensions, so no
     * density or font scaling is applied when they are read; any scaling is left to the caller.
     */
    public static final int itemTextSize = R.integer.item_text_size;
    public static final int loginScreenGradientAngle = R.integer.login_screen_gradient_angle;
    public static final int menuHeaderTextUppercase = R.integer.menu_header_text_uppercase;
    public static final int menuTextUppercase = R.integer.menu_text_uppercase;
    public static final int profileBlurRadius = R.integer.profile_blur_radius;
    public static final int profileOverlayAlpha = R.integer.profile_overlay_alpha;
    public static final int schedule_hour_day_start = R.integer.schedule_hour_day_start;
    public static final int section_header_all_caps = R.integer.section_header_all_caps;
    public static final int section_header_gravity = R.integer.section_header_gravity;
    public static final int section_header_max_lines = R.integer.section_header_max_lines;
    public static final int section_header_text_style = R.integer.section_header_text_style;
    public static final int skipTextStyleDefault = R.integer.skip_text_style_default;
    public static final int subtitleTextSize = R.integer.subtitle_text_size;
    /**
     * tabAllCaps, tabs_all_caps and detailsTabsAllCaps are three separate resources; each caller
     * reads the one its name gives.
     */
    public static final int tabAllCaps = R.integer.tab_all_caps;
    public static final int tabTextStyle = R.integer.tab_text_style;
    public static final int tabs_all_caps = R.integer.tabs_all_caps;
    public static final int titleSize = R.integer.title_size;
    public static final int title_font = R.integer.title_font;
    public static final int title_uppercase = R.integer.title_uppercase;
}
