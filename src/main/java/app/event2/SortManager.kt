package app.event2

import android.net.Uri
import app.clusterapi.EventDTO
import app.event.EventGroupKey
import app.items.TextItem
import app.multievent.MultiEventComponent

/**
 * Makes an event's row from its data and a group's title row from its key.
 */
class SortManager(private val component: MultiEventComponent) : SearchHandler {

    override fun toResult(event: EventDTO): SearchResult = EventViewModel(
        event.id, event.title, event.city, event.startDateTime, event.endDateTime, event.timeZone,
        event.thumbImage?.let(Uri::parse), event.backgroundImage?.let(Uri::parse),
        event.isActive, event.isLoginRequired
    )

    override fun getSearchResult(key: EventGroupKey): SearchResult = TextItem(key.title)
}
