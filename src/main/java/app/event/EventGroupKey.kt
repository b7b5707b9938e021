package app.event

/**
 * The key of a group of events in a list: the title shown above the group.
 */
data class EventGroupKey(val title: String)
