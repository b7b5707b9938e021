package app.favorites

import android.content.Intent
import android.net.Uri
import app.engagement.EventDataTable
import app.config.SemanticStrings
import app.engagement.EventFavorites
import app.events.RankedFavoritePresenter
import app.res2.ClassNameHelper
import app.sync.FavoriteSyncApi
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.model.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import start.AppStart
import start.await
import start.StartController

/**
 * From the program's start, signed in: on a session's screen the user taps its favourite action;
 * the session is a favourite, the favourites sync takes it to the server, and it comes back from
 * there once the device has lost it. With ranked favourites, it keeps its own rank when another
 * item's rank is read.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class FavoriteFromSessionTest {

    @Test
    fun aSessionFavouritedOnItsScreenGoesToTheServer() {
        val app = AppStart.launch()
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))

        app.show(Intent(Controller.getAppContext(), DualPanelActivity::class.java).putExtra("navigation", Uri.parse("/event/1003")))
        app.tap("Add this session to your interests")
        assertTrue(app.screen().toString(), AppStart.waitFor { app.screen().any { it.endsWith("\"Remove this session from your interests\"") } })
        assertTrue(EventFavorites.isFavorite(1003))
        assertEquals(true, await<Boolean?> { done -> FavoriteSyncApi.getInstance().sync { done(it) } })

        EventDataTable.openDatabase().delete("EventFavorites", null, null)
        assertFalse(EventFavorites.isFavorite(1003))
        assertEquals(true, await<Boolean?> { done -> FavoriteSyncApi.getInstance().sync { done(it) } })
        assertTrue(EventFavorites.isFavorite(1003))

        Controller.getAppContext().getSharedPreferences("prefsCache", 0).edit()
            .putInt(ClassNameHelper.cacheKey("CONFIG_favorite_degree_max"), 4).commit()
        val ranked = RankedFavoritePresenter(Event(1003))
        RankedFavoritePresenter(Event(1004)).statusFromCode(3)
        assertEquals(SemanticStrings.getFavoritedRank(1), ranked.subtitle)
    }
}
