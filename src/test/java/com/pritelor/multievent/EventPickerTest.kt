package com.pritelor.multievent

import android.content.Intent
import android.net.Uri
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.pritelor.multievent.view.MEGActivity
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/** The event guide, from the main screen: the picker lists the stand-in's cluster guide events, and choosing one opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class EventPickerTest {

    @Test
    fun theEventGuideListsTheClusterEventsAndOpensTheChosenOne() {
        val app = AppStart.launch()
        val info = CoreModel.getInstance().getComponent(AppInfoProvider::class.java)
        assertEquals("azimov", info.appInfo.eventCode)
        // The drawer's event guide row routes /event_guide from the main screen.
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event_guide")))
        fun shows(text: String) = AppStart.waitFor { app.screen().any { it.contains("\"$text\"") } }
        assertTrue(app.screen().joinToString("\n"), app.current() is MEGActivity && shows("Azimov Conference 2026") && shows("Azimov Meetup 2026"))

        app.tap("Azimov Conference 2026")
        assertTrue(app.screen().joinToString("\n"), app.current() is DualPanelActivity)
        assertEquals("azimov", info.appInfo.eventCode)

        // Choosing the second event makes it current: the main screen opens on its menu and schedule.
        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event_guide")))
        assertTrue(app.screen().joinToString("\n"), shows("Azimov Meetup 2026"))
        app.tap("Azimov Meetup 2026")
        assertEquals("azimov-meetup", info.appInfo.eventCode)
        app.tap("Drawer open").tap("Schedule")
        assertTrue(app.screen().joinToString("\n"), shows("Meetup welcome"))
    }
}
