package app.event

import app.clusterapi.EventDTO

/**
 * Gives the comparator that orders events for an [EventSort].
 */
interface EventSortFactory {
    fun getComparator(eventSort: EventSort): Comparator<EventDTO>
}
