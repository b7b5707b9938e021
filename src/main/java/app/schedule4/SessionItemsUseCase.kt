package app.schedule4

import app.catalog.data.CatalogSource
import io.reactivex.Observable
import schedule2.NamedScheduleItem
import schedule.model.Session

/**
 * Use case that loads the private sessions from the repository and maps them to schedule items.
 */

open class SessionItemsUseCase(
    protected open val repository: CatalogSource,
    protected open val transformer: DaySessionMapper
) : SessionSource {

    /**
     * The cast is unchecked because l(List::class.java) only knows the raw List type; the element
     * type comes from transformSessions.
     */
    @Suppress("UNCHECKED_CAST")
    override val sessions: Observable<List<NamedScheduleItem>> get() {
        return repository
            .getLatest()
            .map { transformSessions(it) }
            .toObservable()
            .cast(List::class.java) as Observable<List<NamedScheduleItem>>
    }

    /**
     * Produces one item per session, in repository order; an empty list yields an empty list.
     */
    private fun transformSessions(sessions: List<Session>): List<NamedScheduleItem> {
        return sessions.map { transformer.mapSession(it) }
    }

}
