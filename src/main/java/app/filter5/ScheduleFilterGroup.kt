/*
 * Builds the schedule's filter manager over session items. Sessions are fetched into one shared
 * stream that keeps only ScheduleItem entries that are not ScheduleItemVariant. That stream is
 * both the set of filterable items and the source for the temporal filter, while the two category
 * filters take their options from the category mappers. Every combined predicate also requires the
 * item to be a ScheduleItem.
 */
package app.filter5

import app.filter3.AbstractFilterManager
import app.filter3.Filter2
import app.schedule3.ScheduleConfig
import app.schedule4.RepoCategoryMapper
import app.schedule4.RepoCategoryMapperLegacy
import app.semantics.Semantics
import app.schedule5.ScheduleItemVariant
import app.schedule5.ScheduleItem
import app.sessions.SessionFetcher
import app.timerange.Filterable
import io.reactivex.Observable
import lazy.cache.weakLazy

open class ScheduleFilterGroup(
    filterId: String,
    protected open val allTemporalItemsUseCase: SessionFetcher,
    protected open val allSessionCategoriesUseCase: RepoCategoryMapper,
    protected open val allVenueCategoriesUseCase: RepoCategoryMapperLegacy,
    protected open val semantics: Semantics,
    config: ScheduleConfig,
) : AbstractFilterManager(
    filterId,
    config = config,
) {
    // Session items only, shared between subscribers
    private val allItems by weakLazy {
        // replay(1) with refCount lets all subscribers share one upstream subscription while any
        // remain, and a late subscriber gets the last list at once.
        allTemporalItemsUseCase
            .fetchSessions()
            .map { items -> items.filter { item -> item is ScheduleItem && item !is ScheduleItemVariant } }
            .replay(1)
            .refCount()
    }

    /**
     * Unchecked cast; relies on every element already being a ScheduleItem from the filter above.
     */
    override fun observeFilterables(): Observable<List<Filterable>> = allItems.cast(List::class.java) as Observable<List<Filterable>>

    /**
     * Wraps the parent's predicate so an item passes only if that predicate accepts it and it is a
     * ScheduleItem.
     */
    override fun combinePredicates(currentValues: List<*>) = super.combinePredicates(currentValues)
        .let { delegate ->
            { item: Filterable -> delegate(item) && item is ScheduleItem }
        }

    /**
     * The temporal filter gets allItems, so its time options come from the same filtered session
     * list as the items being filtered.
     */
    override fun createFilters(): List<Filter2<*, *>> =
        listOf(
            SessionTemporalFilter(
                semantics,
                allItems,
                config.getTimeZone(),
            ),
            VenueCategoryFilter(semantics, allVenueCategoriesUseCase),
            SessionCategoryFilter(semantics, allSessionCategoriesUseCase),
        )
}
