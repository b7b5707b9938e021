package app.feedback

import android.content.Intent
import android.net.Uri
import android.widget.RatingBar
import app.engagement.EventDataTable
import app.engagement.FeedbackAnswer
import app.sync.FeedbackSync
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.R
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.FeedbackQuestion
import com.selbero.azimov.view.IndexRatingFeedbackView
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
 * shows the session. An event-type rating question rated in one of its rows is answered.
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

        // An event-type rating question binds a row per event type; a rating in the first of two
        // answers it.
        val eventTypes = IndexRatingFeedbackView(app.current())
        eventTypes.setCursor(Event(1004).getCursor(app.current()).loadInBackground())
        eventTypes.bind(FeedbackQuestion(1), FeedbackAnswer("1004", "e", 1, 1), null)
        eventTypes.findViewById<RatingBar>(R.id.rating_bar).rating = 3f
        assertTrue(eventTypes.isAnswered)
    }
}
