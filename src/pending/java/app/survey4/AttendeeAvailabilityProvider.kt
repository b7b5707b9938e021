package app.survey4

import app.sync.AttendeeApi
import es.a0_2
import es.r_2
import es.z_2

/**
 * Open, so that the check can be replaced, for example in tests.
 */
open class AttendeeAvailabilityProvider(
    private val attendeeApi: AttendeeApi = AttendeeApi.getInstance()
) {

    private fun fetchAttendance(
        it: a0_2<Boolean>
    ) {
        it.onSuccess(
            attendeeApi.hasSyncToken()
        )
    }

    /**
     * Emits a single value that tells whether the attendee API holds a sync token at the moment of
     * subscribing.
     */
    open fun observeAvailability(): r_2<Boolean> {
        return z_2
            .e<Boolean> {
                fetchAttendance(it)
            }.y()
    }
}
