package app.items

import app.event2.SearchResult

/**
 * A row that shows a text; a click hands its value on.
 */
data class TextItem(val text: String?, val value: Any? = null) : SearchResult
