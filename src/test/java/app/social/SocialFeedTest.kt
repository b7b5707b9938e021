package app.social

import android.view.Window
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import app.engagement.UserDatabaseManager
import app.social.db.MessageStore
import app.sync.AttendeeApi
import com.selbero.azimov.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import start.AppStart
import start.StartController
import start.await

/**
 * The social feed from the program's start, signed in as Ada: its route (/psn) shows the stand-in's
 * posts; its post screen suggests the feed's tags as one is typed; a message posted from it goes to
 * the stand-in and comes back in the feed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class SocialFeedTest {

    @Test
    fun theFeedShowsThePostsAndAPostSentComesBack() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        // As the log-in screen does once signed in: the attendee's sync brings the attendee database.
        await<Boolean> { done -> AttendeeApi.getInstance().ensureLoggedIn(app.current() as FragmentActivity, object : AttendeeApi.SyncCallback {
            override fun onSuccess(refreshAfter: Boolean) = done(true)
            override fun onFailure() = done(false)
            override fun onNoResult() = done(false)
        }, false) }
        fun shows(text: String) = AppStart.waitFor { app.screen().any { it.contains("\"$text\"") } }
        app.tap("/psn?title=Social")
        assertTrue(app.screen().joinToString("\n"), shows("Looking forward to the keynote! #AZ26"))

        app.tap("/psn_post")
        val input = app.current().findViewById<EditText>(R.id.resIdMessageInput)!!
        // Typing a tag suggests the feed's tags that start with it.
        input.setText("See you at the expo #")
        input.append("AZ")
        assertTrue(app.screen().joinToString("\n"), shows("az26"))
        input.setText("See you at the expo #AZ26")
        app.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.resIdMenuPostItem))
        assertTrue(AppStart.waitFor { MessageStore.create().unsyncedMessages.isEmpty() })
        // Without the local copy, the feed brings the post back from the stand-in.
        UserDatabaseManager.getInstance().database.delete("social_messages", null, null)
        app.tap("/psn?title=Social")
        assertTrue(app.screen().joinToString("\n"), shows("See you at the expo #AZ26"))
    }
}
