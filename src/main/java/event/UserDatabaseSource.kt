package event

import app.engagement.UserDatabaseManager
import io.reactivex.Observable
import io.reactivex.Observer

/**
 * Emits the user database's manager, its passphrase loaded, to each subscriber, then completes.
 */
class UserDatabaseSource : Observable<UserDatabaseManager>() {
    override fun subscribeActual(observer: Observer<in UserDatabaseManager>) {
        fromCallable {
            UserDatabaseManager.loadPassphrase()
            UserDatabaseManager.getInstance()
        }.subscribe(observer)
    }
}
