package app.sync

import android.os.Looper
import app.engagement.EventDataTable
import app.engagement.FavoriteNotes
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.Controller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * In the started app, signed in: a note written on a session goes to the backend stand-in with the
 * app's note sync, and comes back on the next sync once the device has lost it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class NoteSyncTest {

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("timed out")
    }

    @Test
    fun aNoteGoesToTheServerAndComesBackOnTheNextSync() {
        AppStart.launch()
        var signedIn: Boolean? = null
        SyncLoginRequest.login(Controller.getAppContext(), "ada@example.org", "azimov-2026", object : SyncLoginRequest.LoginCallback {
            override fun onResult(isSuccess: Boolean, errorCode: Int) { signedIn = isSuccess }
            override fun onFailure() { signedIn = false }
        })
        waitFor { signedIn != null }
        assertEquals(true, signedIn)
        StartController.cacheSettings(Controller.getAppContext())
        val sync = CoreModel.getInstance().getComponent(NoteSyncApi::class.java)

        FavoriteNotes.saveNote("event", 1001, "Ask about the pager", 0f)
        sync.syncNotes()
        waitFor { FavoriteNotes.getUnsynchronisedNotes().use { it.count == 0 } }

        EventDataTable.openDatabase().delete("NoteFavorites", null, null)
        assertNull(FavoriteNotes.findNote("event", 1001))
        sync.syncNotes()
        waitFor { FavoriteNotes.findNote("event", 1001) != null }
        assertEquals("Ask about the pager", FavoriteNotes.findNote("event", 1001)!!.note)
    }
}
