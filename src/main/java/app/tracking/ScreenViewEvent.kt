package app.tracking

/**
 * A screen view as the analytics manager hands it to its listeners; category is the tracker's
 * screen name ("details" for details screens), or null.
 */
data class ScreenViewEvent(
    val name: String,
    val title: String?,
    val path: String,
    val traits: Map<String, Any?>,
    val category: String?
)
