package weltera.ui

import android.webkit.WebView
import com.selbero.azimov.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AppStart
import start.StartController

/**
 * From the start, the menu's web surveys (the proxy's, /proxy_surveys): signed out the screen asks
 * to log in; signed in it lists the survey that the stand-in's proxy serves, and tapping it opens
 * the survey's page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class WebSurveysFromStartTest {

    @Test
    fun theWebSurveysAskToLogInThenListTheProxysSurveyAndOpenIt() {
        val app = AppStart.launch().tap("/proxy_surveys?title=Web surveys")
        val shown = { app.screen().joinToString("\n") }
        assertTrue(shown(), AppStart.waitFor { shown().contains("\"Log in to take surveys\"") && shown().contains("\"Log In\"") })

        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))
        app.tap("/proxy_surveys?title=Web surveys")
        assertTrue(shown(), AppStart.waitFor { shown().contains("\"Event survey\"") })

        app.tap("Event survey")
        val webView = app.current().findViewById<WebView>(R.id.webView)
        assertEquals(StartController.backend.url() + "/files/surveys/event-survey.txt", shadowOf(webView).lastLoadedUrl)
    }
}
