package app.interests.legacy

import app.engagement.UserDatabaseManager
import app.sync.AttendeeApi
import app.util.AppUtil
import bus.EventBus
import com.selbero.azimov.model.ModelBootstrap
import es.r_2
import es.x_2
import io.h_2
import java.util.concurrent.atomic.AtomicBoolean
import `is`.b_2

class SessionObservable : r_2<UserDatabaseManager>() {

    override fun M0(observer: x_2<in UserDatabaseManager>) {
        val listener = SessionEmitter(observer)
        observer.onSubscribe(listener)
        listener.emitSession()
    }

    class SessionEmitter(private val observer: x_2<in UserDatabaseManager>) : AtomicBoolean(), b_2, ModelBootstrap.ModelListener {

        init {
            // Registration is posted to the UI thread, so an event fired before it runs is missed.
            AppUtil.runOnUiThread {
                EventBus.register(this)
                ModelBootstrap.addListener(this)
            }
        }

        fun emitSession() {
            // Emits the current instance each time, so subscribers see the replacement after a
            // reset or logout.
            observer.onNext(UserDatabaseManager.getInstance())
        }

        override fun onModelReset() {
            emitSession()
        }

        @h_2
        fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
            emitSession()
        }

        override fun dispose() {
            // Only the first dispose call unregisters; unregistering is also posted to the UI
            // thread.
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
