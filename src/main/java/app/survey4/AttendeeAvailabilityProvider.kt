/*
 * Reports whether the attendee API holds a sync token, as a one-value observable; the class is
 * open so subclasses can override it.
 */
package app.survey4

import app.sync.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter

open class AttendeeAvailabilityProvider(
    private val attendeeApi: AttendeeApi = AttendeeApi.getInstance()
) {

    private fun fetchAttendance(
        it: SingleEmitter<Boolean>
    ) {
        it.onSuccess(
            attendeeApi.hasSyncToken()
        )
    }

    open fun observeAvailability(): Observable<Boolean> {
        // Single.create runs fetchAttendance on each subscription, so every subscriber gets a
        // fresh token check followed by completion.
        return Single
            .create<Boolean> {
                fetchAttendance(it)
            }.toObservable()
    }
}
