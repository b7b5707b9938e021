package app.favorites

import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.engagement.EventDataTable
import app.engagement.EventFavorites
import app.sync.FavoriteSyncApi
import app.sync.SyncLoginRequest
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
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
 * From the program's start, signed in: on a session's screen the user taps its favourite action;
 * the session is a favourite, the favourites sync takes it to the server, and it comes back from
 * there once the device has lost it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class FavoriteFromSessionTest {

    private fun <T> await(start: ((T) -> Unit) -> Unit): T? {
        var result: T? = null
        var done = false
        start { result = it; done = true }
        for (i in 0 until 300) {
            if (done) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun aSessionFavouritedOnItsScreenGoesToTheServer() {
        val app = AppStart.launch()
        assertEquals(true, await<Boolean> { done ->
            SyncLoginRequest.login(Controller.getAppContext(), "ada@example.org", "azimov-2026", object : SyncLoginRequest.LoginCallback {
                override fun onResult(isSuccess: Boolean, errorCode: Int) = done(isSuccess)
                override fun onFailure() = done(false)
            })
        })
        StartController.cacheSettings(Controller.getAppContext())

        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/1003")))
        app.tap("Add this session to your interests")
        assertTrue(app.screen().toString(), app.screen().any { it.endsWith("\"Remove this session from your interests\"") })
        assertTrue(EventFavorites.isFavorite(1003))
        assertEquals(true, await<Boolean?> { done -> FavoriteSyncApi.getInstance().sync { done(it) } })

        EventDataTable.openDatabase().delete("EventFavorites", null, null)
        assertFalse(EventFavorites.isFavorite(1003))
        assertEquals(true, await<Boolean?> { done -> FavoriteSyncApi.getInstance().sync { done(it) } })
        assertTrue(EventFavorites.isFavorite(1003))
    }
}
