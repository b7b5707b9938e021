/*
 * Pushes the UserDatabaseManager instance to each subscriber on subscription, after every model
 * reset and after every attendee logout event. Each subscription's SessionEmitter registers with
 * the event bus and ModelBootstrap through AppUtil.runOnUiThread, and unregisters the same way on
 * its first dispose. The AtomicBoolean it extends holds the disposed flag.
 */
package app.interests.legacy

import app.engagement.UserDatabaseManager
import app.sync.AttendeeApi
import app.util.AppUtil
import app.bus.EventBus
import com.selbero.azimov.model.ModelBootstrap
import io.reactivex.Observable
import io.reactivex.Observer
import io.Subscribe
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.disposables.Disposable

class SessionObservable : Observable<UserDatabaseManager>() {

    override fun subscribeActual(observer: Observer<in UserDatabaseManager>) {
        val listener = SessionEmitter(observer)
        observer.onSubscribe(listener)
        listener.emitSession()
    }

    class SessionEmitter(private val observer: Observer<in UserDatabaseManager>) : AtomicBoolean(), Disposable, ModelBootstrap.ModelListener {

        init {
            AppUtil.runOnUiThread {
                EventBus.register(this)
                ModelBootstrap.addListener(this)
            }
        }

        fun emitSession() {
            // The instance is fetched again on every call, so each emission reflects whatever
            // getInstance returns after a reset or logout.
            observer.onNext(UserDatabaseManager.getInstance())
        }

        override fun onModelReset() {
            emitSession()
        }

        /**
         * Called by EventBus for each LogoutEvent while this emitter is registered.
         */
        @Subscribe
        fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
            emitSession()
        }

        override fun dispose() {
            // The flag flips only once, so a second dispose does not queue another unregister.
            if (!getAndSet(true)) {
                AppUtil.runOnUiThread {
                    EventBus.unregister(this@SessionEmitter)
                    ModelBootstrap.removeListener(this@SessionEmitter)
                }
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }
    }

}
