package app.wiring

import android.content.pm.ShortcutManager
import com.selbero.azimov.Controller
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start: once the event's schedule database is open, the app publishes the
 * event's shortcuts (its application_shortcut rows) to the launcher, each with its title and link.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class AppShortcutsTest {

    @Test
    fun theEventsShortcutsArePublished() {
        AppStart.launch()
        val manager = Controller.getAppContext().getSystemService(ShortcutManager::class.java)
        assertTrue(AppStart.waitFor { manager.dynamicShortcuts.size == 2 })
        assertEquals(
            listOf("Schedule" to "/schedule", "Speakers" to "/indexes?category=1"),
            manager.dynamicShortcuts.sortedBy { it.id }.map { it.shortLabel.toString() to it.intent?.data.toString() }
        )
    }
}
