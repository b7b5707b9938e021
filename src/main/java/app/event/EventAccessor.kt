package app.event

import io.reactivex.Single

/**
 * Observes an event for access
 */
interface EventAccessor {
    /**
     * Contract for checking whether an event can be accessed and observing that result.
     */
    fun clear()
    fun observeResult(): Single<EventAccessResult>
    fun checkEvent(eventId: String?): Single<EventAccessResult>
    fun isLoading(): Boolean
}
