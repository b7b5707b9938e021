package app.event2

/**
 * A row of the event search results: an event ([EventViewModel]) or a group title ([app.items.TextItem]).
 */
interface SearchResult
