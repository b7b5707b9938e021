package app.favorites

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.details.RendererFactory
import app.engagement.EventDataTable
import app.config.SemanticStrings
import app.engagement.EventFavorites
import app.events.NoOpFavoriteItem
import app.events.RankedFavoritePresenter
import app.res2.ClassNameHelper
import app.sync.FavoriteSyncApi
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.R
import com.selbero.azimov.model.Event
import com.selbero.azimov.view.FavoriteView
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
 * item's rank is read. A favourite button bound again, from an item with no favourite to the
 * session, shows its separator.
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

        // A favourite button bound to an item with no favourite (the factory's item for a type it
        // doesn't support), then again (as a recycled row) to the session, shows the separator.
        val button = FavoriteView(app.current(), null)
        button.bindFavorite(Event(1001), "", app.current() as FragmentActivity, RendererFactory { NoOpFavoriteItem() }, true)
        assertEquals(View.GONE, button.findViewById<View>(R.id.separator).visibility)
        button.bindToItem(Event(1003), "", app.current())
        assertEquals(View.VISIBLE, button.findViewById<View>(R.id.separator).visibility)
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
