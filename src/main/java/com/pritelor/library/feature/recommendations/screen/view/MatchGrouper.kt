/*
 * Turns a flat list of cell items into display sections. arrangeMatches first reorders and pads
 * the items so that each item's section is filled from its own group. groupMatches then filters
 * the items by object type and details display type and packs them into MatchGroup sections.
 * Section capacity comes from MatchGroup and depends on the detailed flag, which setDetailed can
 * change between buildSections calls.
 */
package com.pritelor.library.feature.recommendations.screen.view

import match.viewmodel.CellItem
import match.viewmodel.MatchGroup
import match.viewmodel.MatchViewModelMapper
import recommendations.ObjectTypeDTO as ObjectTypeDto

class MatchGrouper(
    private val factory: MatchViewModelMapper,
    private val objectTypes: List<ObjectTypeDto>,
    private val detailDisplayTypes: List<String>,
    private var detailed: Boolean,
) {
    fun setDetailed(value: Boolean) {
        detailed = value
    }

    private fun groupMatches(matches: Collection<CellItem>): List<MatchGroup> {
        val detailDisplayTypeSet = detailDisplayTypes.toSet()
        val availableObjectTypes = objectTypes.map { it.type }.toSet()
        val sections = arrayListOf<MatchGroup>()
        var currentSection = MatchGroup(detailed)
        // An item is kept only if its data object's table name is one of the object types. When
        // detail display types are given, its details display type must also be among them. Items
        // without a data object are dropped. When tryAdd refuses an item, the current section is
        // closed and a new one is started with that item.
        matches.forEach { match ->
            val availableType = match.dataObject?.let { it.extensionTableName in availableObjectTypes } == true
            val enabledDetailType = detailDisplayTypeSet.isEmpty() ||
                    match.dataObject?.let { it.detailsDisplayType in detailDisplayTypeSet } == true
            if (availableType && enabledDetailType) {
                if (!currentSection.tryAdd(match)) {
                    sections.add(currentSection)
                    currentSection = MatchGroup(detailed)
                    currentSection.tryAdd(match)
                }
            }
        }
        // The last open section is kept only if it holds cells, so empty input gives an empty
        // list.
        if (currentSection.cellCount > 0) {
            sections.add(currentSection)
        }
        return sections
    }

    private fun arrangeMatches(matches: List<CellItem>): List<CellItem> {
        val result = arrayListOf<CellItem>()
        val fillMap = BooleanArray(matches.size)
        // A spare group is built only to read the capacity for the current detailed mode.
        val sectionSize = MatchGroup(detailed).capacity()

        // Example: with capacity 3, item A of span 1 and one later item B of the same group, A and
        // B are added, remainingSpan falls to 1, and one adapted copy of A pads the section.
        // fillMap skips items that are already placed.
        for (i in matches.indices) {
            if (fillMap[i]) continue

            val match = matches[i]
            var remainingSpan = sectionSize - match.span
            result.add(match)
            fillMap[i] = true

            // Fill the rest of the section with later matches of the same group first.
            for (j in i + 1 until matches.size) {
                if (remainingSpan <= 0) break
                val next = matches[j]
                if (next.groupKey() != match.groupKey()) continue
                if (fillMap[j]) continue

                result.add(next)
                fillMap[j] = true
                remainingSpan -= match.span
            }

            while (remainingSpan > 0) {
                // A null from adapt adds nothing but still lowers the remaining span.
                factory.adapt(match)?.let { result.add(it) }
                remainingSpan -= match.span
            }
        }

        return result
    }

    fun buildSections(matchViewModels: List<CellItem>): List<MatchGroup> {
        return groupMatches(arrangeMatches(matchViewModels))
    }
}
