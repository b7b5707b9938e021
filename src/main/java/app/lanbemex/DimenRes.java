package app.lanbemex;

import com.selbero.azimov.R;

/**
 * Dimensions of the map widgets, by the names the code gives them: each field hands on R's id.
 */
public final class DimenRes {
    public static final int iconSize = R.dimen.icon_size;
    public static final int lanbemex_navigation_step_indicator_text_size = R.dimen.lanbemex_navigation_step_indicator_text_size;
    public static final int lanbemex_navigation_view_text_size = R.dimen.lanbemex_navigation_view_text_size;
    public static final int level_popup_max_height = R.dimen.level_popup_max_height;
    public static final int level_popup_offset = R.dimen.level_popup_offset;
    public static final int navigation_directions_text_size = R.dimen.navigation_directions_text_size;
    public static final int venue_info_button_text_size = R.dimen.venue_info_button_text_size;
}
