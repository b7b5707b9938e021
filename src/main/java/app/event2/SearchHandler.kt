package app.event2

import app.clusterapi.EventDTO
import app.event.EventGroupKey

/**
 * Makes the rows of the event search results.
 */
interface SearchHandler {
    fun toResult(event: EventDTO): SearchResult
    fun getSearchResult(key: EventGroupKey): SearchResult
}
