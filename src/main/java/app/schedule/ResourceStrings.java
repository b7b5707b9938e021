/*
 * Each field holds one R.string id, and resolving it with a Context gives the text in the device's
 * locale. Names mix upper snake case, camel case and lower snake case. Three of them drop the
 * schedulev2_ prefix that the resource keeps, for example filters_title for
 * schedulev2_filters_title.
 */
package app.schedule;

import com.selbero.azimov.R;

/**
 * String resources of the schedule, filter and today screens, the defaults of their SEMANTICS_ and CONFIG_ settings.
 */
public final class ResourceStrings {
    public static final int DURATION_HOURS = R.string.duration_hours;
    public static final int DURATION_HOURS_MINUTES = R.string.duration_hours_minutes;
    public static final int SESSION_STATUS = R.string.session_status;
    public static final int agendaGapCellActionText = R.string.agenda_gap_cell_action_text;
    /**
     * These two ids differ only by the not_ part of their resource names. Each one names its own
     * resource.
     */
    public static final int content_description_not_selected = R.string.content_description_not_selected;
    public static final int content_description_selected = R.string.content_description_selected;
    public static final int defaultSponsorshipBaseUrl = R.string.default_sponsorship_base_url;
    /**
     * documentLinkActionText, ticketLinkActionText, urlLinkActionText and watchLiveActionText
     * share their stems with the documentLink, ticketLink, urlLink and watchLive drawables in
     * ViewStyleResources.
     */
    public static final int documentLinkActionText = R.string.document_link_action_text;
    /**
     * The apply button has two texts, the _all one and the _none one. Each is its own resource.
     */
    public static final int filters_apply_button_text_all = R.string.schedulev2_filters_apply_button_text_all;
    public static final int filters_apply_button_text_none = R.string.schedulev2_filters_apply_button_text_none;
    public static final int filters_title = R.string.schedulev2_filters_title;
    /**
     * The empty-view messages come as Title and Subtitle pairs side by side. The schedule empty
     * view has one pair for the empty case and one for the error case.
     */
    public static final int scheduleEmptyViewEmptySubtitle = R.string.schedule_empty_view_empty_subtitle;
    public static final int scheduleEmptyViewEmptyTitle = R.string.schedule_empty_view_empty_title;
    public static final int scheduleEmptyViewErrorSubtitle = R.string.schedule_empty_view_error_subtitle;
    public static final int scheduleEmptyViewErrorTitle = R.string.schedule_empty_view_error_title;
    /**
     * The agenda messages are also Title/Subtitle pairs: one for an empty day, one for an empty
     * agenda, and one for when login is required. schedulev2AgendaLoginButtonText is a separate
     * single string.
     */
    public static final int schedulev2AgendaEmptyDaySubtitle = R.string.schedulev2_agenda_empty_day_subtitle;
    public static final int schedulev2AgendaEmptyDayTitle = R.string.schedulev2_agenda_empty_day_title;
    public static final int schedulev2AgendaEmptySubtitle = R.string.schedulev2_agenda_empty_subtitle;
    public static final int schedulev2AgendaEmptyTitle = R.string.schedulev2_agenda_empty_title;
    public static final int schedulev2AgendaGapFilteredListTitle = R.string.schedulev2_agenda_gap_filtered_list_title;
    public static final int schedulev2AgendaLoginButtonText = R.string.schedulev2_agenda_login_button_text;
    public static final int schedulev2AgendaLoginRequiredEmptySubtitle = R.string.schedulev2_agenda_login_required_empty_subtitle;
    public static final int schedulev2AgendaLoginRequiredEmptyTitle = R.string.schedulev2_agenda_login_required_empty_title;
    /**
     * The filtered list has an empty Title/Subtitle pair. schedulev2FilteredListTitle below is a
     * third, separate string.
     */
    public static final int schedulev2FilteredListEmptySubtitle = R.string.schedulev2_filtered_list_empty_subtitle;
    public static final int schedulev2FilteredListEmptyTitle = R.string.schedulev2_filtered_list_empty_title;
    public static final int schedulev2FilteredListTitle = R.string.schedulev2_filtered_list_title;
    public static final int schedulev2FiltersSessionCategoryTitle = R.string.schedulev2_filters_session_category_title;
    public static final int schedulev2FiltersTemporalTitle = R.string.schedulev2_filters_temporal_title;
    public static final int schedulev2FiltersVenueCategoryTitle = R.string.schedulev2_filters_venue_category_title;
    public static final int schedulev2ScheduleEmptyDaySubtitle = R.string.schedulev2_schedule_empty_day_subtitle;
    public static final int schedulev2ScheduleEmptyDayTitle = R.string.schedulev2_schedule_empty_day_title;
    /**
     * There are two tab titles, one for the agenda and one for the schedule. They are resources
     * separate from every title above.
     */
    public static final int schedulev2TabTitleAgenda = R.string.schedulev2_tab_title_agenda;
    public static final int schedulev2TabTitleSchedule = R.string.schedulev2_tab_title_schedule;
    public static final int sessionRecommendationReason = R.string.session_recommendation_reason;
    public static final int ticketLinkActionText = R.string.ticket_link_action_text;
    public static final int urlLinkActionText = R.string.url_link_action_text;
    public static final int watchLiveActionText = R.string.watch_live_action_text;
}
