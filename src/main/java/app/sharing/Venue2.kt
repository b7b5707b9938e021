package app.sharing

/** The share links' defaults: no fallback address is fixed here; the event's settings carry it. */
object Venue2 {
    const val DEFAULT_FALLBACK_BASE_URL = ""
}
