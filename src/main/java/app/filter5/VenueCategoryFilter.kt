/*
 * Single-select filter whose options are the venue categories observed from the legacy mapper. Its
 * title comes from Semantics, and it is bound to the venue category item type.
 */
package app.filter5

import app.filter3.SingleSelectFilter
import app.schedule4.RepoCategoryMapperLegacy
import app.schedule4.ScheduleItemTypes
import app.semantics.Semantics

/**
 * Filter over venue categories.
 */
class VenueCategoryFilter(
    semantics: Semantics,
    allVenueCategoriesUseCase: RepoCategoryMapperLegacy,
) : SingleSelectFilter(
    semantics.filtersVenueCategoryTitle,
    allVenueCategoriesUseCase.observeCategories(),
    ScheduleItemTypes.venueCategoryType,
) {
    override val name = NAME

    companion object {
        /**
         * Key that identifies this filter among the group's filters.
         */
        const val NAME = "VenueCategoryFilter"
    }
}
