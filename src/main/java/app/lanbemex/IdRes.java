/*
 * Every field copies the R.id field of the very same name, so renaming an id in a layout means
 * renaming it here as well. The values are read from R when the class is initialized and are never
 * changed afterwards. The fields are kept in ASCII order of their names, so a new id belongs at
 * its sorted place and a second copy of a name would sit next to the first.
 */
package app.lanbemex;

import com.selbero.azimov.R;

/**
 * Ids of the views the map widgets look up, by the names the code gives them: each field hands on
 * R's id.
 */
public final class IdRes {
    /**
     * An id whose view is missing from the inflated layout makes findViewById return null rather
     * than throw, so a wrong constant shows up as a null view.
     */
    public static final int btn_favorite = R.id.btn_favorite;
    public static final int btn_info = R.id.btn_info;
    public static final int btn_nav = R.id.btn_nav;
    public static final int button = R.id.button;
    public static final int description = R.id.description;
    public static final int et_end = R.id.et_end;
    public static final int et_start = R.id.et_start;
    public static final int image = R.id.image;
    public static final int img_info = R.id.img_info;
    public static final int img_link = R.id.img_link;
    public static final int info_separator = R.id.info_separator;
    public static final int iv_back_button = R.id.iv_back_button;
    public static final int iv_close = R.id.iv_close;
    public static final int iv_direction_icon = R.id.iv_direction_icon;
    public static final int iv_end_icon = R.id.iv_end_icon;
    public static final int iv_next_step = R.id.iv_next_step;
    public static final int iv_previous_step = R.id.iv_previous_step;
    public static final int iv_start_icon = R.id.iv_start_icon;
    public static final int iv_time = R.id.iv_time;
    public static final int nav_separator = R.id.nav_separator;
    public static final int navigation_line = R.id.navigation_line;
    public static final int rl_container = R.id.rl_container;
    public static final int rl_navigation_layout = R.id.rl_navigation_layout;
    public static final int rl_planning_layout = R.id.rl_planning_layout;
    /**
     * title and tv_title are two separate ids, as are description and txt_description, so passing
     * one in place of the other looks up a different view.
     */
    public static final int title = R.id.title;
    public static final int tv_start_button = R.id.tv_start_button;
    public static final int tv_step_indicator = R.id.tv_step_indicator;
    public static final int tv_step_instructions = R.id.tv_step_instructions;
    public static final int tv_time_details = R.id.tv_time_details;
    public static final int tv_title = R.id.tv_title;
    public static final int txt_code = R.id.txt_code;
    public static final int txt_description = R.id.txt_description;
    public static final int txt_info = R.id.txt_info;
    public static final int txt_level = R.id.txt_level;
    public static final int txt_link = R.id.txt_link;
    public static final int txt_name = R.id.txt_name;
    public static final int up_arrow = R.id.up_arrow;
    public static final int vp_navigate_view = R.id.vp_navigate_view;
}
