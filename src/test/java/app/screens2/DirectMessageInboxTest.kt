package app.screens2

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start: the direct message inbox (its route, as a menu row opens it) shows its list once its
 * threads are read; with none, the list's empty message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class DirectMessageInboxTest {

    @Test
    fun theInboxShowsItsListOnceItsThreadsAreRead() {
        val app = AppStart.launch().tap("/inbox?title=Inbox")
        assertTrue(app.screen().toString(), AppStart.waitFor { app.screen().any { it.endsWith("\"Attendee direct message empty\"") } })
    }
}
