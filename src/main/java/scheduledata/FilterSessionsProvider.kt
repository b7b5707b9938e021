package scheduledata

import actions.integration.domain.ActionsUseCase
import app.sessions.SessionFetcher
import app.sessions.SessionListConverter
import io.reactivex.Observable
import schedule2.NamedScheduleItem

/**
 * The sessions that the schedule's filters offer and count: the schedule's sessions with their
 * extra data and the states of their actions, as the pages show them.
 */
open class FilterSessionsProvider(
    private val sessions: SessionFetcher,
    private val extraData: SessionListConverter,
    private val actions: () -> ActionsUseCase<NamedScheduleItem>,
) : SessionFetcher {
    override fun fetchSessions(): Observable<List<NamedScheduleItem>> =
        sessions.fetchSessions().compose(extraData).compose(actions())
}
