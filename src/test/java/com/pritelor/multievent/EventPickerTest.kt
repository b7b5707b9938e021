package com.pritelor.multievent

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.events.Nav
import app.util.ReplaceInfoUtil
import com.pritelor.multievent.view.MEGActivity
import org.junit.Assert.assertEquals
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController
import java.time.Duration

/** The event guide, from the main screen: the picker lists the stand-in's cluster guide events and choosing one opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class EventPickerTest {

    private fun idle(until: () -> Boolean = { false }) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return
            Thread.sleep(50)
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun nextStarted(): Intent? {
        var next: Intent? = null
        idle { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
        return next
    }

    @Test
    fun theEventGuideListsTheClusterEventsAndOpensTheChosenOne() {
        AppStart.launch()
        // The drawer's event guide row routes /event_guide from the main screen, with it as the current activity.
        Robolectric.buildActivity(DualPanelActivity::class.java, Intent().putExtra("navigation", Nav("/event_guide").toUri())).setup()
        val picker = Robolectric.buildActivity(MEGActivity::class.java, nextStarted()!!.also {
            assertEquals(MEGActivity::class.java.name, it.component!!.className) }).setup().get()
        idle { "Azimov Conference 2026" in texts(picker.window.decorView) }
        val row = find(picker.window.decorView, "Azimov Conference 2026")!!
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()

        val main = nextStarted()!!
        assertEquals(Loader.getMainActivityClass().name, main.component!!.className)
        assertEquals("azimov", CoreModel.getInstance().getComponent(AppInfoProvider::class.java).appInfo.eventCode)
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
