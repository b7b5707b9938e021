/*
 * Multi-select filter whose options are the session categories observed from the mapper. Its title
 * comes from Semantics, and it is bound to the session category item type.
 */
package app.filter5

import app.filter3.MultiSelectFilter
import app.schedule4.RepoCategoryMapper
import app.schedule4.ScheduleItemTypes
import app.semantics.Semantics

/**
 * Filter over session categories.
 */

class SessionCategoryFilter(
    semantics: Semantics,
    allSessionCategoriesUseCase: RepoCategoryMapper,
) : MultiSelectFilter(
    semantics.filtersSessionCategoryTitle,
    allSessionCategoriesUseCase.observeCategories(),
    ScheduleItemTypes.sessionCategoryType,
) {
    override val name = NAME

    companion object {
        /**
         * Key that identifies this filter, for example in the FilterValue that
         * PreselectedSessionCategoryFilter sets.
         */
        const val NAME = "SessionCategoryFilter"
    }
}
