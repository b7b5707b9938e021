package app.event

/**
 * The order of an event list; [EventSortFactory] gives its comparator.
 */
data class EventSort(val type: Int)
