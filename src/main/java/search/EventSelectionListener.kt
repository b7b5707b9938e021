package search

import app.event2.EventViewModel

/** Told when the user picks an event in a list, to load that event's program. */
interface EventSelectionListener {
    fun loadProgram(item: EventViewModel)
}
