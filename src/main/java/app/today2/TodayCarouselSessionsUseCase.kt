/*
 * Produces, as a Flow, the sessions running at the current time for the Today carousels. Sessions
 * and the current-time flow are combined, so the list is rebuilt whenever either changes, and a
 * list equal to the previous one is dropped. The result then goes through Rx to add extra data, to
 * apply the given actions transformer and to filter by the action set. That set is read once, when
 * getAllItems is called. At the end only NamedScheduleItem entries are kept.
 */
package app.today2

import action3.Action
import actions.integration.domain.ActionsUseCase
import app.schedule4.ActionFilterTransformer
import app.sessions.SessionFetcher
import app.sessions.SessionListConverter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable
import schedule2.NamedScheduleItem

/** Use case delivering the sessions currently in progress for the Today carousels. */
open class TodayCarouselSessionsUseCase(
    private val allTemporalItemsUseCase: SessionFetcher,
    private val extraDataUseCase: SessionListConverter,
    private val actionActivePredicates: () -> Set<Action>,
    private val currentTimeFlow: CurrentTimeSource,
) {

    companion object {
        /**
         * Keeps only NamedScheduleItem entries and drops any other kind of element from the list.
         */
        private fun filterActionItems(items: List<Any>): List<NamedScheduleItem> =
            items.filterIsInstance<NamedScheduleItem>()
    }

    /** Observes sessions active at the current time, with actions and extra-data applied. */
    open fun getAllItems(actionsUseCase: ActionsUseCase<NamedScheduleItem>): Flow<List<NamedScheduleItem>> =
        allTemporalItemsUseCase.fetchSessions()
            .asFlow()
            .combine(currentTimeFlow.flow())
                    { sessions, currentTime ->
                        val zoneId = currentTime.zone
                        // Both bounds are converted to the current time's zone, so the comparisons
                        // below are made in that zone.
                        sessions.filter { session ->
                            val startTime = session.timeStart.toOffsetDateTime().atZoneSameInstant(zoneId)
                            val endTime = session.timeStop.toOffsetDateTime().atZoneSameInstant(zoneId)
                            // The start is inclusive and the end exclusive: a session from 10:00
                            // to 11:00 is listed at 10:00 but not at 11:00.
                            startTime <= currentTime && endTime > currentTime
                        }
                    }
            .distinctUntilChanged()
            .asObservable()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .compose(ActionFilterTransformer(actionActivePredicates()))
            .map(::filterActionItems)
            .asFlow()
}
