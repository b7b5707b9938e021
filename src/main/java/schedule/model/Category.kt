/*
 * Holds a schedule category with an optional parent, sort order and top filter; hasTopFilter
 * reports whether a top filter is attached.
 */
package schedule.model

data class Category(
    val id: String,
    val name: String,
    val parentId: String?,
    val sortOrder: Int?,
    val topFilter: CategoryTopFilter?,
) {
    val isTopLevel: Boolean
        get() = !parentId.isNullOrBlank() && parentId != "0"

    val hasTopFilter: Boolean
        get() = topFilter != null
}
