/*
 * Another set of R.drawable ids, apart from DrawableRes and DrawableResIds; no name here repeats
 * in those classes, so a caller must use the class that holds the name it needs.
 */
package app.res2;

import com.selbero.azimov.R;

/**
 * Drawables of the app, by the names the code gives them: each field hands on R's id.
 */
public final class Drawables {
    public static final int defaultShortcutIcon = R.drawable.default_shortcut_icon;
    public static final int emptyIcon = R.drawable.empty_icon;
    /**
     * The ic_media ids are separate drawables, and ic_media_placeholder stands apart from
     * image_placeholder.
     */
    public static final int ic_media_backward = R.drawable.ic_media_backward;
    public static final int ic_media_center = R.drawable.ic_media_center;
    public static final int ic_media_forward = R.drawable.ic_media_forward;
    public static final int ic_media_next = R.drawable.ic_media_next;
    public static final int ic_media_placeholder = R.drawable.ic_media_placeholder;
    public static final int ic_media_previous = R.drawable.ic_media_previous;
    public static final int image_placeholder = R.drawable.image_placeholder;
    public static final int mapIcon = R.drawable.map_icon;
    public static final int selectAllIcon = R.drawable.select_all_icon;
    public static final int venueListIcon = R.drawable.venue_list_icon;
    public static final int push_icon_large = R.drawable.push_icon_large;
}
