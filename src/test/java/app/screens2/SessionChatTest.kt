/*
 * Starts the app, signs in and waits for the attendee sync through await. It then edits the
 * schedule database to switch a details display to a live stream, and stores one allowed message
 * for each of two sessions. It opens Polls under two schedule entries in turn and picks the thread
 * in the first. It then reads the text of the second list's first row, so a selection carried over
 * from the first stream would fail the final check.
 */
package app.screens2

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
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
 * From the program's start, signed in, the expo tour's second tab a session's live stream, and the
 * indoors session shown as the expo tour is: a thread picked in the expo tour's stream stays there;
 * the indoors session's stream shows its own messages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SessionChatTest {

    @Test
    fun theSessionsStreams() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        // ensureLoggedIn answers through one of three callbacks, and each of them ends the await.
        // Only onSuccess yields true.
        assertEquals(true, await<Boolean> { done -> AttendeeApi.getInstance().ensureLoggedIn(app.current() as FragmentActivity, object : AttendeeApi.SyncCallback {
            override fun onSuccess(refreshAfter: Boolean) = done(true)
            override fun onFailure() = done(false)
            override fun onNoResult() = done(false)
        }, false) })
        val schedule = DatabaseObservable().blockingFirst()
        schedule.execSQL("UPDATE details_display SET style = 'session_live_stream' WHERE serial = 21")
        schedule.execSQL("UPDATE event SET details_display_type = 'el' WHERE serial = 1003")
        // Each session gets exactly one message, with id "<session>-m". That is why both streams
        // below are expected to list a single row.
        for ((session, text) in listOf("ses-1004" to "See you at booth A1", "ses-1003" to "Which floor is Hall B on?")) {
            SessionLiveMessageTable.insertMessage("$session-m", 2, session, text, SessionLiveMessageTable.MessageType.MESSAGE,
                "2026-09-15T08:00:00Z", SessionLiveMessageTable.ModerationStatus.ALLOWED, 1, null, false)
        }
        // A lambda rather than a value: it looks the list up again on each call, because the
        // current activity changes with every navigation.
        val list = { app.current().findViewById<ListView>(R.id.list_view) }

        app.tap("Drawer open").tap("Schedule").tap("Expo tour").tap("Polls")
        assertTrue(AppStart.waitFor { list()?.adapter?.count == 1 })
        // The click on row 0 needs no view (null) to pick the thread of the first stream's only
        // message.
        list().performItemClick(null, 0, 0) // the message's thread
        app.tap("Drawer open").tap("Schedule").tap("Finding your way indoors").tap("Polls")
        assertTrue(AppStart.waitFor { list()?.adapter?.count == 1 })
        // Passing null as convertView builds row 0 fresh, and texts then gathers every label in
        // it.
        val first = texts(list().adapter.getView(0, null, list()))
        assertTrue(first.toString(), "Which floor is Hall B on?" in first && "See you at booth A1" !in first)
    }

    /**
     * Walks the view tree depth first, collecting each TextView's text in child order. Views that
     * are neither groups nor text views add nothing.
     */
    private fun texts(view: View): List<String> = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())
}
