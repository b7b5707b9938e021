/*
 * Answers interest queries with whether the attendee's favorites sync succeeds: with no sync token
 * it returns false at once, otherwise it runs a favorites sync and suspends until the callback
 * reports. Both APIs come from injectable providers that default to the shared instances.
 */
package app.interests.legacy

import app.sync.AttendeeApi
import app.sync.FavoriteSyncApi
import app.ui.details.BooleanCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

open class AttendeeInterestsApi(
        private val attendeeApiProvider: () -> AttendeeApi = DefaultAttendeeApiProvider,
        private val faveSyncApiProvider: () -> FavoriteSyncApi = DefaultFaveSyncApiProvider
) : InterestsApi {

    override suspend fun isInterested(interest: Interest): Boolean {
        return isAttendeeSynced()
    }

    open suspend fun isAttendeeSynced(): Boolean {
        return if (attendeeApiProvider().hasSyncToken()) {
            return suspendCoroutine {
                faveSyncApiProvider().sync(object : BooleanCallback {
                    override fun onResult(result: Boolean?) {
                        // A null result counts as not synced.
                        it.resume(result == true)
                    }
                })
            }
        } else false
    }
}
