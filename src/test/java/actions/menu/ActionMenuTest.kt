package actions.menu

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.registration.data.DatabaseObservable
import com.selbero.azimov.DualPanelActivity
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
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

    private fun texts(view: View): List<TextView> =
        if (view is TextView) listOf(view) else (0 until ((view as? ViewGroup)?.childCount ?: 0)).flatMap { texts((view as ViewGroup).getChildAt(it)) }

    @Test
    fun aSessionsActionMenuListsItsReminderAndTappingItSetsTheReminder() {
        val context = RuntimeEnvironment.getApplication()
        val app = AppStart.launch()
        // The stand-in's sessions are over by now: this one starts tomorrow, so it can be reminded of.
        val start = LocalDateTime.now(ZoneOffset.UTC).plusDays(1).withNano(0)
        DatabaseObservable().blockingFirst().execSQL("UPDATE event SET time_start = ? WHERE serial = 1003",
            arrayOf<Any>(start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))))
        app.show(Intent(context, DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/1003")))
        val row = app.screen().dropWhile { !it.contains("#avr_action_container") }
        assertTrue(app.screen().toString(), row.getOrNull(1).orEmpty().endsWith("[Add this session to your interests]"))

        app.tap("More actions")
        val menu = shadowOf(context).latestPopupWindow
        assertTrue(menu.isShowing)
        assertEquals(listOf("Remind me"), texts(menu.contentView).map { it.text.toString() })
        texts(menu.contentView).single().performClick()
        assertTrue(AppStart.waitFor { texts(menu.contentView).map { it.text.toString() } == listOf("Reminder set") })
        assertEquals(1, shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.size)
    }
}
