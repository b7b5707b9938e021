package app.schedule4

import app.catalog.data.CatalogSource
import io.reactivex.Observable
import schedule.model.Session
import schedule.model.SessionsFilter
import schedule2.NamedScheduleItem
import app.schedule5.ScheduleItem
import java.util.Locale

/**
 * Provides access to session data through a filtered query.
 */
open class FilteredSessionRepository(
    /** Provides access to catalog data. */
    protected open val repository: CatalogSource,
    /** Converts service data to schedule items. */
    protected open val transformer: SessionMapper2
) {
    /** Returns a sorted list of Session Items matching the passed in filter. */
    @Suppress("UNCHECKED_CAST")
    open fun getFilteredSessions(filter: SessionsFilter): Observable<List<NamedScheduleItem>> {
        // The cast only satisfies the generic type; ScheduleItem lists are returned as
        // NamedScheduleItem lists.
        return repository.getFiltered(filter)
            .map(this::mapSessions)
            .map(this::sortSessions)
            .toObservable()
            .cast(List::class.java) as Observable<List<NamedScheduleItem>>
    }

    private fun mapSessions(sessions: List<Session>): List<ScheduleItem> {
        return sessions.map { session ->
            transformer.mapSession(session)
        }
    }

    /**
     * Returns a new sorted list; the mapped input is left as it is.
     */
    private fun sortSessions(sessions: List<ScheduleItem>): List<ScheduleItem> {
        return sessions.sortedWith(
            comparator
        )
    }

    /**
     * Orders by start time, then by name ignoring case, so sessions with equal start times keep a
     * stable alphabetical order.
     */
    protected open val comparator: Comparator<NamedScheduleItem>
        /** Returns the comparator used to sort the session items. */
        protected get() = compareBy(
            { it.timeStart },
            { it.name.lowercase(Locale.getDefault()) }
        )
}
