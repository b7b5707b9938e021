package app.intro

import com.pritelor.screen.intro.LoaderIntroActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the start, the intro's link (/intro) shows the event's start-up intro pages (the schedule
 * database's intro table) one after the other; the last page's button finishes the intro, which
 * leaves the user on the first screen, Today.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class IntroFromStartTest {

    @Test
    fun theIntroShowsItsPagesAndEndsOnTheFirstScreen() {
        val app = AppStart.launch()
        val main = app.current()
        app.tap("/intro")

        val intro = app.current()
        AppStart.waitFor { app.screen().any { it.endsWith("#intro_title \"Welcome to Azimov 2026\"") } && app.screen().any { it.endsWith("#intro_title \"Build your agenda\"") } }
        val screen = app.screen()
        assertTrue(screen.toString(), intro is LoaderIntroActivity)
        assertTrue(screen.toString(), screen.any { it.endsWith("#intro_title \"Welcome to Azimov 2026\"") })
        assertTrue(screen.toString(), screen.any { it.endsWith("#intro_title \"Build your agenda\"") })

        app.tap("Next").tap("Get started")
        assertTrue(intro.isFinishing)
        assertEquals(342, shadowOf(intro).resultCode)
        assertFalse(main.isFinishing)
        assertEquals("Today", main.title.toString())
    }
}
