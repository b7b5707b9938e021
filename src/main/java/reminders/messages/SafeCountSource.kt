/*
 * Exposes the repository count as an Observable.
 */
package reminders.messages

import app.registration.data2.RegistrationRepository
import io.reactivex.Observable

class SafeCountSource(private val repository: RegistrationRepository) : CountSource {

    override fun unreadCount(): Observable<Int> {
        return repository.count
            .toObservable()
            .onErrorReturn(::zeroOnError)
    }

    private fun zeroOnError(it: Throwable): Int = 0
}
