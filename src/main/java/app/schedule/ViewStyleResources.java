/*
 * Each field holds one R.drawable id. Every resource name starts with a schedule_ prefix that the
 * field name drops, and the rest is re-cased, except ic_close, which keeps its snake case.
 */
package app.schedule;

import com.selbero.azimov.R;

/**
 * Drawable resources of the schedule, filter and today screens.
 */
public final class ViewStyleResources {
    public static final int allowance = R.drawable.schedule_allowance;
    public static final int background = R.drawable.schedule_background;
    /**
     * checkIcon, checkedStateIcon, defaultStateIcon and uncheckedIcon further down are four
     * separate drawables.
     */
    public static final int checkIcon = R.drawable.schedule_check_icon;
    public static final int checkedStateIcon = R.drawable.schedule_checked_state_icon;
    public static final int defaultAgendaIcon = R.drawable.schedule_default_agenda_icon;
    public static final int defaultStateIcon = R.drawable.schedule_default_state_icon;
    public static final int divider = R.drawable.schedule_divider;
    /**
     * documentLink, ticketLink, urlLink and watchLive share their stems with the *ActionText
     * strings in ResourceStrings.
     */
    public static final int documentLink = R.drawable.schedule_document_link;
    public static final int emptyStateIcon = R.drawable.schedule_empty_state_icon;
    public static final int featuredBackground = R.drawable.schedule_featured_background;
    public static final int ic_close = R.drawable.schedule_ic_close;
    public static final int icon = R.drawable.schedule_icon;
    public static final int listDivider = R.drawable.schedule_list_divider;
    public static final int myAgendaIcon = R.drawable.schedule_my_agenda_icon;
    public static final int myIxtaZoIcon = R.drawable.schedule_my_ixta_zo_icon;
    public static final int recommendationBackground = R.drawable.schedule_recommendation_background;
    /**
     * scheduleDivider holds schedule_schedule_divider. That is not the schedule_divider that
     * divider holds, and listDivider is a third drawable.
     */
    public static final int scheduleDivider = R.drawable.schedule_schedule_divider;
    public static final int ticketLink = R.drawable.schedule_ticket_link;
    public static final int uncheckedIcon = R.drawable.schedule_unchecked_icon;
    public static final int urlLink = R.drawable.schedule_url_link;
    public static final int watchLive = R.drawable.schedule_watch_live;
}
