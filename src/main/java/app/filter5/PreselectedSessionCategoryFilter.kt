/*
 * Extends the schedule filter group so that, once built, the session category filter starts with
 * the given category names selected, unless a filter is already active. The preselection runs from
 * init, after the parent constructor has set up the group.
 */
package app.filter5

import app.filter2.FilterValue
import app.schedule3.ScheduleConfig
import app.schedule4.RepoCategoryMapper
import app.schedule4.RepoCategoryMapperLegacy
import app.semantics.Semantics
import app.sessions.SessionFetcher

/**
 * ScheduleFilterGroup variant that pre-selects a SessionCategoryFilter with specific category names.
 */
open class PreselectedSessionCategoryFilter(
    filterId: String,
    allTemporalItemsUseCase: SessionFetcher,
    allSessionCategoriesUseCase: RepoCategoryMapper,
    allVenueCategoriesUseCase: RepoCategoryMapperLegacy,
    semantics: Semantics,
    config: ScheduleConfig,
    private val sessionCategoryNames: List<String>?,
) : ScheduleFilterGroup(
    filterId,
    allTemporalItemsUseCase,
    allSessionCategoriesUseCase,
    allVenueCategoriesUseCase,
    semantics,
    config,
) {

    init {
        applyPreselection(sessionCategoryNames)
    }

    private fun applyPreselection(categories: List<String>?) {
        // Does nothing when the repo already has active filters or when the names are null or
        // empty, so an existing selection is left as it is.
        if (!isSelectionActive() && !categories.isNullOrEmpty()) {
            setValues(listOf(FilterValue(SessionCategoryFilter.NAME, categories)))
            filterRepo.clearValues()
        }
    }

    /**
     * This is called during construction, so an override runs before the subclass's own fields are
     * set.
     */
    open fun isSelectionActive() = filterRepo.hasActiveFilters()
}
