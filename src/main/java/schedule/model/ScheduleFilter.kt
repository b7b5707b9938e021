/*
 * Holds an optional filter id and an optional list of category ids.
 */
package schedule.model

data class ScheduleFilter(
    val filterId: String?,
    val categoryIds: List<String>?,
)
