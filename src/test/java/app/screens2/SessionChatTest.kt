package app.screens2

import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import app.engagement.SessionLiveMessageTable
import app.registration.data.DatabaseObservable
import app.sync.AttendeeApi
import com.selbero.azimov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import start.await

/**
 * From the program's start, signed in, the expo tour's second tab a session's live stream: the
 * stream lists the session's message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SessionChatTest {

    @Test
    fun theSessionsStreams() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        assertEquals(true, await<Boolean> { done -> AttendeeApi.getInstance().ensureLoggedIn(app.current() as FragmentActivity, object : AttendeeApi.SyncCallback {
            override fun onSuccess(refreshAfter: Boolean) = done(true)
            override fun onFailure() = done(false)
            override fun onNoResult() = done(false)
        }, false) })
        val schedule = DatabaseObservable().blockingFirst()
        schedule.execSQL("UPDATE details_display SET style = 'session_live_stream' WHERE serial = 21")
        SessionLiveMessageTable.insertMessage("ses-1004-m", 2, "ses-1004", "See you at booth A1", SessionLiveMessageTable.MessageType.MESSAGE,
            "2026-09-15T08:00:00Z", SessionLiveMessageTable.ModerationStatus.ALLOWED, 1, null, false)
        val list = { app.current().findViewById<ListView>(R.id.list_view) }

        app.tap("Drawer open").tap("Schedule").tap("Expo tour").tap("Polls")
        assertTrue(AppStart.waitFor { list()?.adapter?.count == 1 })
    }
}
