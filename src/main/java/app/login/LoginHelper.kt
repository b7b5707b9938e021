package app.login

import androidx.fragment.app.FragmentActivity
import app.clusterapi.EventDTO
import app.sync.AttendeeApi

/**
 * Asks for a log-in before an event that requires one opens; the callback runs once the user is
 * logged in and synced.
 */
object LoginHelper {
    @JvmStatic
    fun requestLogin(event: EventDTO, activity: FragmentActivity, autoStartLogin: Boolean, onLoggedIn: Runnable) {
        AttendeeApi.getInstance().ensureLoggedIn(activity, object : AttendeeApi.SyncCallback {
            override fun onSuccess(refreshAfter: Boolean) = onLoggedIn.run()
            override fun onFailure() {}
            override fun onNoResult() {}
        }, autoStartLogin)
    }
}
