/*
 * Each field holds one R.color id, not a resolved colour, so a caller still needs a Context to
 * turn it into a colour value. Every resource name here starts with a schedule_ prefix that the
 * field name drops. For example, eventTitleColor holds schedule_event_title_color.
 */
package app.schedule;

import com.selbero.azimov.R;

/**
 * Colour resources of the schedule, filter and today screens; a theme colour of the same name overrides each.
 */
public final class ColorIds {
    /**
     * This is the only upper-case name in the table. It holds the same kind of id as the
     * camel-case fields below it.
     */
    public static final int FILTER_VALUE_ACCENT = R.color.schedule_filter_value_accent;
    public static final int accent = R.color.schedule_accent;
    public static final int backgroundColor = R.color.schedule_background_color;
    public static final int borderColor = R.color.schedule_border_color;
    /**
     * The checked* ids are separate resources from one another. By name, checkedSecondaryTint
     * pairs with uncheckedSecondaryTint further down, and tintChecked is yet another resource.
     */
    public static final int checkedAccent = R.color.schedule_checked_accent;
    public static final int checkedIconColor = R.color.schedule_checked_icon_color;
    public static final int checkedSecondaryTint = R.color.schedule_checked_secondary_tint;
    public static final int checkedStroke = R.color.schedule_checked_stroke;
    public static final int checkedStrokeColor = R.color.schedule_checked_stroke_color;
    public static final int checkedTextColor = R.color.schedule_checked_text_color;
    public static final int cornerRadius = R.color.schedule_corner_radius;
    public static final int darkGrayTint = R.color.schedule_dark_gray_tint;
    public static final int dayBgColor = R.color.schedule_day_bg_color;
    public static final int dayHeaderTextSize = R.color.schedule_day_header_text_size;
    public static final int dayLabelColor = R.color.schedule_day_label_color;
    /**
     * The numbered fields dayPagerColor1/2 and daySelectorColor1/2 hold four distinct resources.
     * The digit is part of each resource name, so keep it when renaming.
     */
    public static final int dayPagerColor1 = R.color.schedule_day_pager_color1;
    public static final int dayPagerColor2 = R.color.schedule_day_pager_color2;
    public static final int daySelectorColor1 = R.color.schedule_day_selector_color1;
    public static final int daySelectorColor2 = R.color.schedule_day_selector_color2;
    public static final int defaultBackground = R.color.schedule_default_background;
    public static final int defaultDayColor = R.color.schedule_default_day_color;
    public static final int defaultTextColor = R.color.schedule_default_text_color;
    /**
     * drawerStatusBar and status_bar further down are two separate resources:
     * schedule_drawer_status_bar and schedule_status_bar.
     */
    public static final int drawerStatusBar = R.color.schedule_drawer_status_bar;
    public static final int edgeEffectColor = R.color.schedule_edge_effect_color;
    public static final int elevation = R.color.schedule_elevation;
    /**
     * The event* ids and the session* ids further down are separate resources. For example,
     * eventBgColor and sessionBgColor can differ even though the names are alike.
     */
    public static final int eventBgColor = R.color.schedule_event_bg_color;
    public static final int eventDividerColor = R.color.schedule_event_divider_color;
    public static final int eventLocationColor = R.color.schedule_event_location_color;
    public static final int eventSubtitleColor = R.color.schedule_event_subtitle_color;
    public static final int eventTimeColor = R.color.schedule_event_time_color;
    public static final int eventTitleColor = R.color.schedule_event_title_color;
    public static final int headerColor = R.color.schedule_header_color;
    public static final int iconColor = R.color.schedule_icon_color;
    public static final int innerStrokeColor = R.color.schedule_inner_stroke_color;
    public static final int marginEnd = R.color.schedule_margin_end;
    public static final int minHeight = R.color.schedule_min_height;
    public static final int minWidth = R.color.schedule_min_width;
    public static final int monthTextSize = R.color.schedule_month_text_size;
    public static final int overscroll = R.color.schedule_overscroll;
    public static final int paddingEnd = R.color.schedule_padding_end;
    public static final int paddingStart = R.color.schedule_padding_start;
    public static final int primary = R.color.schedule_primary;
    public static final int rippleColor = R.color.schedule_ripple_color;
    /**
     * sectionHeaderColor and sectionHeaderTextColor are two resources. Changing one leaves the
     * other as it was.
     */
    public static final int sectionHeaderColor = R.color.schedule_section_header_color;
    public static final int sectionHeaderTextColor = R.color.schedule_section_header_text_color;
    /**
     * The selected* ids are distinct from tintSelected further down, which holds
     * schedule_tint_selected.
     */
    public static final int selectedDayColor = R.color.schedule_selected_day_color;
    public static final int selectedIconColor = R.color.schedule_selected_icon_color;
    public static final int selectedTextColor = R.color.schedule_selected_text_color;
    public static final int selectorBgColor = R.color.schedule_selector_bg_color;
    public static final int selectorStrokeColor = R.color.schedule_selector_stroke_color;
    public static final int sessionBgColor = R.color.schedule_session_bg_color;
    public static final int sessionDividerColor = R.color.schedule_session_divider_color;
    /**
     * status_bar and toolbar_background keep the lower snake case of their resource names. Unlike
     * the fields around them, they are not re-cased.
     */
    public static final int status_bar = R.color.schedule_status_bar;
    public static final int strokeColor = R.color.schedule_stroke_color;
    public static final int strokeInset = R.color.schedule_stroke_inset;
    /**
     * tintChecked, tintColor and tintSelected are three resources that share a tint prefix.
     * uncheckedTint just below is a fourth.
     */
    public static final int tintChecked = R.color.schedule_tint_checked;
    public static final int tintColor = R.color.schedule_tint_color;
    public static final int tintSelected = R.color.schedule_tint_selected;
    public static final int todayColor = R.color.schedule_today_color;
    public static final int toolbar_background = R.color.schedule_toolbar_background;
    public static final int uncheckedSecondaryTint = R.color.schedule_unchecked_secondary_tint;
    public static final int uncheckedTint = R.color.schedule_unchecked_tint;
    public static final int weekHeaderColor = R.color.schedule_week_header_color;
    public static final int weekdayTextSize = R.color.schedule_weekday_text_size;
}
