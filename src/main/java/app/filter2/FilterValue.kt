package app.filter2

/**
 * Wraps a filter value together with the name of its filter.
 */
data class FilterValue<T>(
    val filterName: String,
    val value: T
)
