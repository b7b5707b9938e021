package tracking

/** A search the user ran: its query, the kind of results (session, venue, attendee...) and how many. */
data class SearchEvent(val query: String, val type: String, val count: Int)
