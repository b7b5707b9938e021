/*
 * Each field holds one R.id for findViewById, which finds a view only in a layout that declares
 * that id. Names mix upper snake case, lower snake case and camel case. Every camel-case name is
 * the snake-case id re-cased, for example firstTextView for first_text_view.
 */
package app.schedule;

import com.selbero.azimov.R;

/**
 * View ids that the schedule, filter and today screens and the shared list items look up.
 */
public final class ViewIds {
    /**
     * These four upper-case fields hold ids of the same kind as the rest. Only the casing of their
     * names differs.
     */
    public static final int EXPANDABLE_VIEW = R.id.expandable_view;
    public static final int MS_FILTER = R.id.ms_filter;
    public static final int TV_FILTER_TITLE = R.id.tv_filter_title;
    public static final int TV_FILTER_VALUE = R.id.tv_filter_value;
    public static final int actionRow = R.id.action_row;
    public static final int actionSubtitleView = R.id.action_subtitle_view;
    public static final int btn_apply = R.id.btn_apply;
    public static final int checkedText = R.id.checked_text;
    public static final int cl_filter_container = R.id.cl_filter_container;
    public static final int cl_gap = R.id.cl_gap;
    public static final int drawerLayout = R.id.drawer_layout;
    public static final int emptyView = R.id.empty_view;
    public static final int ev_filters = R.id.ev_filters;
    public static final int extraPhraseLabel = R.id.extra_phrase_label;
    public static final int filter_action = R.id.filter_action;
    public static final int firstTextView = R.id.first_text_view;
    public static final int fl_section = R.id.fl_section;
    public static final int groupTitle = R.id.group_title;
    public static final int iconLayer = R.id.icon_layer;
    public static final int imageView = R.id.image_view;
    public static final int iv_ad_image = R.id.iv_ad_image;
    /**
     * leftDrawer and leftDrawerViewPadding are two ids, left_drawer and left_drawer_view_padding.
     * Each matches its own view.
     */
    public static final int leftDrawer = R.id.left_drawer;
    public static final int leftDrawerViewPadding = R.id.left_drawer_view_padding;
    public static final int llCheckList = R.id.ll_check_list;
    public static final int ll_filter_list = R.id.ll_filter_list;
    public static final int playButton = R.id.play_button;
    public static final int ratioSpace = R.id.ratio_space;
    public static final int recyclerView = R.id.recycler_view;
    /**
     * This scheduleList is an R.id for lookups. AppLayouts.scheduleList is an R.layout id with the
     * same name, and passing that one to findViewById would not find this view.
     */
    public static final int scheduleList = R.id.schedule_list;
    public static final int screenTitleView = R.id.screen_title_view;
    public static final int secondTextView = R.id.second_text_view;
    public static final int sessionStatusImage = R.id.session_status_image;
    public static final int sessionStatusText = R.id.session_status_text;
    public static final int strokeLayer = R.id.stroke_layer;
    public static final int subtitleView = R.id.subtitle_view;
    public static final int titleView = R.id.title_view;
    public static final int tv_alt_text = R.id.tv_alt_text;
    /**
     * The tv_empty_day_* and tv_gap_* ids come in groups by prefix. A lookup finds them only
     * inside a view whose layout declares them; otherwise findViewById returns null.
     */
    public static final int tv_empty_day_subtitle = R.id.tv_empty_day_subtitle;
    public static final int tv_empty_day_title = R.id.tv_empty_day_title;
    public static final int tv_gap_action = R.id.tv_gap_action;
    public static final int tv_gap_subtitle = R.id.tv_gap_subtitle;
    public static final int tv_gap_time = R.id.tv_gap_time;
    public static final int tv_gap_title = R.id.tv_gap_title;
    public static final int tv_section_title = R.id.tv_section_title;
}
