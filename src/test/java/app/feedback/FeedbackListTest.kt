package app.feedback

import android.content.Intent
import android.net.Uri
import app.engagement.EventDataTable
import app.engagement.FeedbackAnswer
import app.sync.FeedbackSync
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import start.await

/**
 * From the program's start, signed in: the user answers a session's feedback on its screen and
 * submits it; the feedback sync takes it to the server, and the feedback list's completed tab
 * shows the session.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class FeedbackListTest {

    private fun show(app: AppStart, link: String) =
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse(link)))

    @Test
    fun aSessionWithFeedbackGivenShowsInTheCompletedList() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))

        show(app, "/event/1001")
        app.tap("Very useful")
        app.tap("String submit")
        val rating = FeedbackAnswer("1001", "e", 1, 1)
        assertTrue(AppStart.waitFor { rating.isSynchronised })
        // The answer the server holds comes back on a sync with nothing to send.
        EventDataTable.openDatabase().delete("FeedbackAnswers", null, null)
        assertEquals(true, await<Boolean?> { done -> FeedbackSync.getInstance().sync { done(it) } })
        assertTrue(rating.isSynchronised)

        show(app, "/feedback")
        app.tap("Feedbacks tab completed")
        AppStart.waitFor { app.screen().toString().contains("\"Opening keynote: Simple systems\"") }
        val screen = app.screen().toString()
        assertTrue(screen, screen.contains("\"Opening keynote: Simple systems\""))
        assertFalse(screen, screen.contains("\"Finding your way indoors\""))
    }
}
