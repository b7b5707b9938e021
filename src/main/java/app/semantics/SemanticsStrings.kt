/*
 * Supplies the texts for schedule, agenda, filter and link views. Every property is a getter that
 * passes a SEMANTICS_-prefixed key and the matching ResourceStrings value to requireString, so
 * nothing is stored and each read makes a fresh call. The class is open, so a subclass can replace
 * single texts by overriding just those properties.
 */
package app.semantics

import app.schedule.ResourceStrings
import app.res2.requireString

open class SemanticsStrings : Semantics {
    /**
     * The key and the ResourceStrings member share one name stem. For schedulev2 texts, that
     * segment appears in both the key and the member name.
     */
    override val agendaGapFilteredListTitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_gap_filtered_list_title", ResourceStrings.schedulev2AgendaGapFilteredListTitle)
    override val scheduleEmptyDayTitle: String
        get() = requireString("SEMANTICS_schedulev2_schedule_empty_day_title", ResourceStrings.schedulev2ScheduleEmptyDayTitle)
    /**
     * Action texts such as this one use keys and members without the schedulev2 segment, matching
     * the name stem of the resource member.
     */
    override val watchLiveActionText: String
        get() = requireString("SEMANTICS_watch_live_action_text", ResourceStrings.watchLiveActionText)

    override val agendaEmptyTitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_empty_title", ResourceStrings.schedulev2AgendaEmptyTitle)

    override val urlLinkActionText: String
        get() = requireString("SEMANTICS_url_link_action_text", ResourceStrings.urlLinkActionText)

    override val documentLinkActionText: String
        get() = requireString("SEMANTICS_document_link_action_text", ResourceStrings.documentLinkActionText)

    override val agendaEmptyDaySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_empty_day_subtitle", ResourceStrings.schedulev2AgendaEmptyDaySubtitle)

    /**
     * The schedule_empty_view keys also lack schedulev2, unlike the schedule_empty_day keys above.
     */
    override val scheduleEmptyViewErrorTitle: String
        get() = requireString("SEMANTICS_schedule_empty_view_error_title", ResourceStrings.scheduleEmptyViewErrorTitle)

    /**
     * Keep the key and the ResourceStrings member in step when renaming, since a mismatch would
     * pair a key with another entry's value.
     */
    override val sessionRecommendationReason: String
        get() = requireString("SEMANTICS_session_recommendation_reason", ResourceStrings.sessionRecommendationReason)

    override val filteredListTitle: String
        get() = requireString("SEMANTICS_schedulev2_filtered_list_title", ResourceStrings.schedulev2FilteredListTitle)

    override val scheduleEmptyViewEmptyTitle: String
        get() = requireString("SEMANTICS_schedule_empty_view_empty_title", ResourceStrings.scheduleEmptyViewEmptyTitle)

    override val filteredListEmptyTitle: String
        get() = requireString("SEMANTICS_schedulev2_filtered_list_empty_title", ResourceStrings.schedulev2FilteredListEmptyTitle)

    /**
     * The login-required title and subtitle form a pair separate from the plain agenda empty title
     * and subtitle.
     */
    override val agendaLoginRequiredEmptySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_login_required_empty_subtitle", ResourceStrings.schedulev2AgendaLoginRequiredEmptySubtitle)

    override val ticketLinkActionText: String
        get() = requireString("SEMANTICS_ticket_link_action_text", ResourceStrings.ticketLinkActionText)

    override val scheduleEmptyViewErrorSubtitle: String
        get() = requireString("SEMANTICS_schedule_empty_view_error_subtitle", ResourceStrings.scheduleEmptyViewErrorSubtitle)

    override val filtersTemporalTitle: String
        get() = requireString("SEMANTICS_schedulev2_filters_temporal_title", ResourceStrings.schedulev2FiltersTemporalTitle)

    /**
     * Another action text whose key omits schedulev2, even though it belongs to the agenda.
     */
    override val agendaGapCellActionText: String
        get() = requireString("SEMANTICS_agenda_gap_cell_action_text", ResourceStrings.agendaGapCellActionText)

    override val agendaLoginRequiredEmptyTitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_login_required_empty_title", ResourceStrings.schedulev2AgendaLoginRequiredEmptyTitle)

    override val agendaLoginButtonText: String
        get() = requireString("SEMANTICS_schedulev2_agenda_login_button_text", ResourceStrings.schedulev2AgendaLoginButtonText)

    override val filteredListEmptySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_filtered_list_empty_subtitle", ResourceStrings.schedulev2FilteredListEmptySubtitle)

    override val scheduleEmptyDaySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_schedule_empty_day_subtitle", ResourceStrings.schedulev2ScheduleEmptyDaySubtitle)

    override val filtersVenueCategoryTitle: String
        get() = requireString("SEMANTICS_schedulev2_filters_venue_category_title", ResourceStrings.schedulev2FiltersVenueCategoryTitle)

    /**
     * The titles for the schedule and agenda tabs follow the same schedulev2 pattern in both key
     * and member.
     */
    override val tabTitleSchedule: String
        get() = requireString("SEMANTICS_schedulev2_tab_title_schedule", ResourceStrings.schedulev2TabTitleSchedule)

    override val agendaEmptySubtitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_empty_subtitle", ResourceStrings.schedulev2AgendaEmptySubtitle)

    override val tabTitleAgenda: String
        get() = requireString("SEMANTICS_schedulev2_tab_title_agenda", ResourceStrings.schedulev2TabTitleAgenda)

    override val scheduleEmptyViewEmptySubtitle: String
        get() = requireString("SEMANTICS_schedule_empty_view_empty_subtitle", ResourceStrings.scheduleEmptyViewEmptySubtitle)

    override val agendaEmptyDayTitle: String
        get() = requireString("SEMANTICS_schedulev2_agenda_empty_day_title", ResourceStrings.schedulev2AgendaEmptyDayTitle)

    /**
     * The last of the filter section titles, alongside the temporal and venue category ones, all
     * using schedulev2 keys.
     */
    override val filtersSessionCategoryTitle: String
        get() = requireString("SEMANTICS_schedulev2_filters_session_category_title", ResourceStrings.schedulev2FiltersSessionCategoryTitle)

}
