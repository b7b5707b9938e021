package app.tracking

import app.analytics2.Event

/**
 * A named event with its properties, as the analytics manager hands it to its listeners.
 */
data class TrackedEvent(override val name: String, override val properties: Map<String, Any?>) : Event
