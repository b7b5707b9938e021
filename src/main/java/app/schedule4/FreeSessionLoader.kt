/*
 * Exposes the catalog's cached session list as NamedScheduleItem values, mapping each element with
 * SessionMapper.
 */
package app.schedule4

import app.catalog.data.CatalogSource
import io.reactivex.Observable
import schedule2.NamedScheduleItem

/**
 * Maps sessions from [CatalogSource.getCachedList] to [NamedScheduleItem]
 */
open class FreeSessionLoader(protected open val repository: CatalogSource, protected open val transformer: SessionMapper) : SessionSource {

    /**
     * The getter builds a fresh stream on each access; an empty cached list yields an empty list.
     */
    override val sessions: Observable<List<NamedScheduleItem>> get() =
        repository.getCachedList().map<List<NamedScheduleItem>> { sessions -> sessions.map { transformer.mapSession(it) } }.toObservable()
}
