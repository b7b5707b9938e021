/*
 * Turns UserDatabaseManager.getInstance() into an Observable whose subscriptions listen on both
 * the EventBus and ModelBootstrap. Registration and unregistration are each posted to the UI
 * thread, and the AtomicBoolean base of each subscription is its disposed flag.
 */
package event

import app.engagement.UserDatabaseManager
import app.sync.AttendeeApi
import app.util.AppUtil
import com.selbero.azimov.model.ModelBootstrap
import io.reactivex.Observable
import io.reactivex.Observer
import io.Subscribe
import io.reactivex.disposables.Disposable
import app.bus.EventBus
import java.util.concurrent.atomic.AtomicBoolean

class EventObservable : Observable<UserDatabaseManager>() {
    // Emits the current instance on subscribe, on model reset and on attendee logout.
    class LogoutSubscription(private val observer: Observer<in UserDatabaseManager>) :
        AtomicBoolean(), Disposable, ModelBootstrap.ModelListener {
        /**
         * getAndSet makes dispose idempotent: only the first call schedules unregistration, and
         * later calls do nothing.
         */
        override fun dispose() =
            getAndSet(true).let {
                if (!it) {
                    AppUtil.runOnUiThread {
                        EventBus.unregister(this)
                        ModelBootstrap.removeListener(this)
                    }
                }

                Unit
            }

        fun emit() {
            // Skipping emissions once disposed matters because unregistration is posted to the UI
            // thread, so events can still arrive before it runs.
            if (!isDisposed) observer.onNext(UserDatabaseManager.getInstance())
        }

        override fun isDisposed() =
            get()


        override fun onModelReset() {
            emit()
        }

        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent) {
            emit()
        }

        init {
            AppUtil.runOnUiThread {
                EventBus.register(this)
                ModelBootstrap.addListener(this)
            }
        }
    }

    override fun subscribeActual(observer: Observer<in UserDatabaseManager>) =
        LogoutSubscription(observer).let { suberc ->
            observer.onSubscribe(suberc)
            // onSubscribe comes before the first emit so the observer can dispose first; this emit
            // runs directly even though registration from init may still be pending.
            suberc.emit()
        }
}
