/*
 * Exposes every catalog session from repository.getAll() as a list of NamedScheduleItem, mapping
 * each one through SessionMapper2.
 */
package app.schedule4

import app.catalog.data.CatalogSource
import io.reactivex.Observable
import schedule2.NamedScheduleItem

/**
 * Load all sessions
 */
open class AllSessionLoader(protected open val repository: CatalogSource, protected open val transformer: SessionMapper2) : SessionSource {

    /**
     * Each read of sessions builds a new Observable.
     */
    override val sessions: Observable<List<NamedScheduleItem>> get() =
        repository.getAll().map<List<NamedScheduleItem>> { sessions -> sessions.map { transformer.mapSession(it) } }.toObservable()
}
