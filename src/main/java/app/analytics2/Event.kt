package app.analytics2

/**
 * Represents a type of event to be tracked. It has a name, and a map of properties.
 */
interface Event {
    /**
     * The event name that is sent with the tracked event.
     */
    val name: String
    val properties: Map<String, Any?>
}
