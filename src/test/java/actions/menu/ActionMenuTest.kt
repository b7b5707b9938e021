package actions.menu

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the program's start: a session's screen shows its actions in its session section's action
 * row, as the event's action bar layout names them (favourite, reminder); the one that doesn't fit
 * is in the row's menu ("More actions"), and tapping it there runs its handler: the reminder is set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class ActionMenuTest {

    @Test
    fun aSessionsActionMenuListsItsReminderAndTappingItSetsTheReminder() {
        val context = RuntimeEnvironment.getApplication()
        val app = AppStart.launch()
        AppStart.sessionStartingTomorrow(1003) // so that it can be reminded of
        app.show(Intent(context, DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/1003")))
        fun row() = app.screen().dropWhile { !it.contains("#avr_action_container") }.getOrNull(1).orEmpty()
        assertTrue(app.screen().toString(), AppStart.waitFor { row().endsWith("[Add this session to your interests]") })

        app.tap("More actions")
        fun popup() = app.screen().dropWhile { it != "== popup" }.filter { it.contains('"') }.map { it.substringAfter('"').substringBefore('"') }
        assertEquals(app.screen().toString(), listOf("Remind me"), popup())
        app.tap("Remind me")
        assertTrue(app.screen().toString(), AppStart.waitFor { popup() == listOf("Reminder set") })
        assertEquals(1, shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.size)
    }
}
