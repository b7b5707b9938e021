package app.webview

import android.net.Uri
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
 * From the start, a link to a web page (as a menu row's link_url opens it) shows the page under
 * its title: the web view loads the address that the app makes of the link's url (its attendee
 * placeholder dropped while nobody is signed in).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class WebPageTest {

    @Test
    fun aWebPageLinkShowsThePageUnderItsTitle() {
        val app = AppStart.launch()
        app.tap("/web?url=" + Uri.encode("https://example.org/guide?attendee={:user.Id:}") + "&title=Event guide")

        AppStart.waitFor { app.screen().any { it.trim() == "AppCompatTextView \"Event guide\"" } }
        val screen = app.screen()
        assertEquals(screen.toString(), "Event guide", app.current().title.toString())
        assertTrue(screen.toString(), screen.any { it.trim() == "AppCompatTextView \"Event guide\"" })
        val webView = app.current().findViewById<WebView>(R.id.webView)
        assertEquals("https://example.org/guide", shadowOf(webView).lastLoadedUrl)
    }
}
