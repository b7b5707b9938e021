package app.sync

import app.engagement.EventDataTable
import app.engagement.FavoriteNotes
import com.pritelor.core.model.CoreModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

    @Test
    fun aNoteGoesToTheServerAndComesBackOnTheNextSync() {
        AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        val sync = CoreModel.getInstance().getComponent(NoteSyncApi::class.java)

        FavoriteNotes.saveNote("event", 1001, "Ask about the pager", 0f)
        sync.syncNotes()
        assertTrue(AppStart.waitFor { FavoriteNotes.getUnsynchronisedNotes().use { it.count == 0 } })

        EventDataTable.openDatabase().delete("NoteFavorites", null, null)
        assertNull(FavoriteNotes.findNote("event", 1001))
        sync.syncNotes()
        assertTrue(AppStart.waitFor { FavoriteNotes.findNote("event", 1001) != null })
        assertEquals("Ask about the pager", FavoriteNotes.findNote("event", 1001)!!.note)
    }
}
