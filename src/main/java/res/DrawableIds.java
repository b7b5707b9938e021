/*
 * Holds drawable resource ids as static constants for code that refers to them through this class
 * instead of through R. These include row backgrounds, empty-state icons, placeholders and
 * input-state icons.
 */
package res;

import com.selbero.azimov.R;

/**
 * Drawables by the names the code gives them: each field hands on R's id.
 */
public final class DrawableIds {
    public static final int leaderboardRowBackground = R.drawable.leaderboard_row_background;
    public static final int ic_empty_events = R.drawable.ic_empty_events;
    public static final int ic_beacon_in_range = R.drawable.ic_beacon_in_range;
    public static final int ic_empty_default = R.drawable.ic_empty_default;
    public static final int ic_empty_secondary = R.drawable.ic_empty_secondary;
    /**
     * This field's name differs from its resource, placeholder_event, so search for the resource
     * under that name.
     */
    public static final int event_placeholder = R.drawable.placeholder_event;
    public static final int tile_placeholder = R.drawable.tile_placeholder;
    public static final int input_error_icon = R.drawable.input_error_icon;
    public static final int input_valid_icon = R.drawable.input_valid_icon;

    private DrawableIds() {
    }
}
