/*
 * Holds R.drawable ids under the names callers use; each field is only an id that a caller hands
 * to a view or to a drawable loader, and the image itself is chosen for the current configuration
 * when it is loaded. Names mix snake case and camel case as callers spell them.
 */
package app.res2;

import com.selbero.azimov.R;

/**
 * Drawables of the app, by the names the code gives them: each field hands on R's id.
 */
public final class DrawableRes {
    public static final int action_bar_background = R.drawable.action_bar_background;
    public static final int action_bar_logo = R.drawable.action_bar_logo;
    /**
     * avatarPlaceholder and profilePlaceholder are separate drawables, so changing one leaves the
     * other as it is.
     */
    public static final int avatarPlaceholder = R.drawable.avatar_placeholder;
    public static final int collapseIcon = R.drawable.collapse_icon;
    public static final int default_pid_icon = R.drawable.default_pid_icon;
    public static final int ellipse_tag_background = R.drawable.ellipse_tag_background;
    public static final int event_guide_icon = R.drawable.event_guide_icon;
    public static final int event_type_icon = R.drawable.event_type_icon;
    /**
     * expandIcon and collapseIcon are separate drawables rather than one image with states.
     */
    public static final int expandIcon = R.drawable.expand_icon;
    public static final int info_icon = R.drawable.info_icon;
    public static final int itemBackground = R.drawable.item_background;
    public static final int moderator_avatar = R.drawable.moderator_avatar;
    public static final int myNetworkIcon = R.drawable.my_network_icon;
    public static final int panelBackground = R.drawable.panel_background;
    public static final int profileBackground = R.drawable.profile_background;
    public static final int profilePlaceholder = R.drawable.profile_placeholder;
    public static final int promo_badge = R.drawable.promo_badge;
    public static final int rating_radio_button = R.drawable.rating_radio_button;
    public static final int rating_separator = R.drawable.rating_separator;
    public static final int scanIcon = R.drawable.scan_icon;
    public static final int search_icon = R.drawable.search_icon;
    public static final int sectionBackground = R.drawable.section_background;
    /**
     * section_header_background and sectionBackground are distinct resources.
     */
    public static final int section_header_background = R.drawable.section_header_background;
    public static final int submitted_icon = R.drawable.submitted_icon;
    public static final int tagBackground = R.drawable.tag_background;
    public static final int tagIcon = R.drawable.tag_icon;
    public static final int toggleBackground = R.drawable.toggle_background;
}
