/*
 * Holds the id, name and optional sort order of a category's top filter.
 */
package schedule.model

data class CategoryTopFilter(
    val id: String,
    val name: String,
    val sortOrder: Int?,
)
