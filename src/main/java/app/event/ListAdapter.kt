package app.event

import app.clusterapi.EventDTO

/**
 * The orders of the event lists: [RECENT] puts the event opened last first; every other sort
 * orders by start time.
 */
class ListAdapter : EventSortFactory {

    override fun getComparator(eventSort: EventSort): Comparator<EventDTO> = when (eventSort.type) {
        RECENT -> compareByDescending { it.accessDate }
        else -> compareBy { it.startDateTime }
    }

    companion object {
        const val RECENT = 3
    }
}
