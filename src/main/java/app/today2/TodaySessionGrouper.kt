/*
 * Splits each list of schedule items from a stream into a today section and a tomorrow section,
 * with each section's key built from the current time on every emission. apply maps each upstream
 * list through groupSessions. Separators, items without a day and items on any other date are
 * dropped. Empty sections are removed, and when both are empty a single placeholder item is put
 * under the today key.
 */
package app.today2

import app.sessions.ScheduleGrouper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import schedule2.ScheduleSeparator
import schedule2.ScheduleGroup
import schedule2.ScheduleItem

class TodaySessionGrouper(
    private val semantics: TodaySemantics,
    private val now: () -> ZonedDateTime
): ScheduleGrouper {

    /**
     * The labels are read from semantics once, on first use, and reused for every later emission.
     */
    private val todayLabel by lazy { semantics.listSectionTodayHeader }
    private val tomorrowLabel by lazy { semantics.listSectionTomorrowHeader }
    private val emptyLabel by lazy { semantics.listSectionUpcomingSessions }

    private fun groupSessions(sessions: List<ScheduleItem>): Map<ScheduleGroup, List<ScheduleItem>> {
        val nowTime = now()
        // Truncation keeps the zone of now(); only the local date of these values is compared
        // below.
        val today = nowTime.truncatedTo(ChronoUnit.DAYS)
        val tomorrow = nowTime.plusDays(1).truncatedTo(ChronoUnit.DAYS)
        val todayGroup = TodaySessionListGroup(todayLabel, today)
        val tomorrowGroup = TodaySessionListGroup(tomorrowLabel, tomorrow)
        val grouped = mutableMapOf<ScheduleGroup, MutableList<ScheduleItem>>()
        // Both groups are seeded with empty lists, so the add below always finds a list for a
        // matched group.
        grouped[todayGroup] = mutableListOf()
        grouped[tomorrowGroup] = mutableListOf()

        for (session in sessions) {
            if (session is ScheduleSeparator) {
                continue
            }

            val sessionInnerStart = session.day ?: continue
            // Each item's own local date is compared, so an item whose day is in another zone is
            // matched by the calendar date in that zone.
            val group = when (sessionInnerStart.toLocalDate()) {
                today.toLocalDate() -> todayGroup
                tomorrow.toLocalDate() -> tomorrowGroup
                else -> null
            } ?: continue

            grouped[group]?.add(session)
        }

        val isTodayEmpty = grouped[todayGroup].isNullOrEmpty()
        val isTomorrowEmpty = grouped[tomorrowGroup].isNullOrEmpty()

        if (isTodayEmpty) {
            grouped.remove(todayGroup)
        }
        if (isTomorrowEmpty) {
            grouped.remove(tomorrowGroup)
        }

        // With no sessions on either day, show a single placeholder under today
        if (isTodayEmpty && isTomorrowEmpty) {
            // The placeholder reuses the today key, so the result is never empty.
            grouped[todayGroup] = mutableListOf(TodaySessionListEmpty(emptyLabel, today))
        }

        return grouped
    }

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<ScheduleGroup, List<ScheduleItem>>> {
        // now() is called on each emission, so the today and tomorrow boundaries follow the clock.
        return upstream.map(::groupSessions)
    }
}
