/*
 * Filtered recommendations with the filterer's showOnNow and hasOnNow values read after filtering.
 */
package recommendations

data class FilteredResponse(
    val recommendations: List<RecommendationDTO>,
    val showOnNow: Boolean,
    val hasOnNow: Boolean,
)
