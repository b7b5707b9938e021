package app.tracking

/**
 * A group event: the group's id and its traits, as the analytics manager hands it to its listeners.
 */
interface TrackEvent {
    val id: String
    val properties: Map<String, Any>
}
