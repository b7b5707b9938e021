/*
 * Declares the read-only texts used by the schedule and agenda screens, their tabs, their filters
 * and their empty, error and login states. Each member is a non-null string, so an implementation
 * must supply a value for every one of them. The members fall into groups by prefix: agenda,
 * schedule, filteredList, filters and tabTitle, plus the action texts of links and live streams.
 */
package app.semantics

/**
 * The texts of the schedule, agenda and their filters, each from the event's localization with a
 * resource fallback (SemanticsStrings).
 */
interface Semantics {
    /**
     * Member order is not grouped; the prefix of each name gives its screen.
     */
    val agendaGapFilteredListTitle: String
    val scheduleEmptyDayTitle: String
    val watchLiveActionText: String
    val agendaEmptyTitle: String
    val urlLinkActionText: String
    val documentLinkActionText: String
    val agendaEmptyDaySubtitle: String
    val scheduleEmptyViewErrorTitle: String
    val sessionRecommendationReason: String
    val filteredListTitle: String
    val scheduleEmptyViewEmptyTitle: String
    val filteredListEmptyTitle: String
    val agendaLoginRequiredEmptySubtitle: String
    val ticketLinkActionText: String
    val scheduleEmptyViewErrorSubtitle: String
    val filtersTemporalTitle: String
    val agendaGapCellActionText: String
    val agendaLoginRequiredEmptyTitle: String
    val agendaLoginButtonText: String
    val filteredListEmptySubtitle: String
    val scheduleEmptyDaySubtitle: String
    val filtersVenueCategoryTitle: String
    val tabTitleSchedule: String
    val agendaEmptySubtitle: String
    val tabTitleAgenda: String
    val scheduleEmptyViewEmptySubtitle: String
    val agendaEmptyDayTitle: String
    val filtersSessionCategoryTitle: String
}
