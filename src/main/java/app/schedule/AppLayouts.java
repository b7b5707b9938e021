/*
 * Each field copies one R.layout id under the name that the schedule, filter and today code reads
 * it by. The names mix upper snake case, camel case and lower snake case, and callers must use
 * them exactly as written.
 */
package app.schedule;

import com.selbero.azimov.R;

/**
 * Layout resources of the schedule, filter and today screens, and of the shared list items.
 */
public final class AppLayouts {
    public static final int EMPTY_DAY = R.layout.schedule_empty_day;
    public static final int FILTER_CHIP = R.layout.filter_chip;
    public static final int FILTER_SECTION = R.layout.filter_section;
    public static final int GAP = R.layout.schedule_gap;
    public static final int RANGE_FILTER = R.layout.filter_range;
    public static final int actionRowCardItem = R.layout.action_row_card_item;
    public static final int actionRowItem = R.layout.action_row_item;
    public static final int cardButtonItem = R.layout.card_button_item;
    /**
     * filterCheckList also names a field in StyleIds that holds a style id. The two have the same
     * name but refer to different kinds of resource.
     */
    public static final int filterCheckList = R.layout.filter_check_list;
    public static final int filter_fragment = R.layout.filter_fragment;
    public static final int groupLayout = R.layout.filter_check_group;
    public static final int item_sponsorship = R.layout.item_sponsorship;
    public static final int leafLayout = R.layout.filter_check_leaf;
    public static final int list_item_section = R.layout.list_item_section;
    public static final int recyclerList = R.layout.recycler_list;
    /**
     * This scheduleList is an R.layout id, used to inflate a layout. ViewIds.scheduleList is an
     * R.id with the same name, and one cannot stand in for the other.
     */
    public static final int scheduleList = R.layout.schedule_list;
    public static final int schedulePage = R.layout.schedule_page;
    public static final int screenCardItem = R.layout.screen_card_item;
    public static final int textItem = R.layout.text_item;
    public static final int twoTextItem = R.layout.two_text_item;
}
