/*
 * Reports whether the user is logged in by checking whether the attendee API holds a sync token.
 * The check runs each time the result is subscribed, and it emits one value.
 */
package recommendations

import app.sync.AttendeeApi
import io.reactivex.Observable
import io.reactivex.Single

open class LoginInteractor(
    private val attendeeApi: AttendeeApi = AttendeeApi.getInstance()
) {
    open fun observeLoggedIn(): Observable<Boolean> =
        Single.create<Boolean> {
            it.onSuccess(
               attendeeApi.hasSyncToken()
            )
        }.toObservable()
}
