package app.analytics2

/**
 * Top-level tracking interface.
 */
interface EventTracker {
    /**
     * The default anonymizer returns the event unchanged.
     */
    fun <T : Event> trackEvent(event: T, anonymize: (T) -> T = { it })
}
