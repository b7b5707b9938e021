package tracking

import app.analytics2.Event

/** A search the user ran: its query, the kind of results (session, venue, attendee...) and how many. */
data class SearchEvent(val query: String, val type: String, val count: Int) : Event {
    override val name: String
        get() = "search.v1"

    override val properties: Map<String, Any?>
        get() = mapOf("query" to query, "type" to type, "count" to count)
}
