/*
 * Fans one schedule item stream out to several page use cases and combines their latest
 * ScheduleView results into one list, in pageUseCases order.
 */
package app.schedule4

import app.sessions.StatusListConverter
import app.sessions.StatusSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule2.ScheduleItem
import schedule2.ScheduleView

/**
 * Gets the combined results of the [page use cases][StatusSource]
 */
open class PageCombiner(open val pageUseCases: List<StatusSource>) :
    StatusListConverter {
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleView>> {
        // refCount(pageUseCases.size) connects upstream only once that many subscribers attach, so
        // all use cases share one subscription.
        val shared = upstream.publish().refCount(pageUseCases.size)
        // combineLatest emits only after every composed source has emitted at least once.
        val sources = pageUseCases.map { shared.compose(it) }
        // convert Array<Object> to a List of T
        return Observable.combineLatest(sources, ArrayToListMapper<ScheduleView>())
    }

    class ArrayToListMapper<T : Any> : io.reactivex.functions.Function<Array<Any>, List<T>> {
        override fun apply(values: Array<Any>): List<T> {
            // Unchecked cast of each combined value to T.
            return values.asList().
                    map { it as T }
        }
    }
}
