/*
 * Opens the schedule database, sets the cluster group and signs in. It then turns on the proxy
 * favourite sync through the cached config flag and resets FavoriteSyncApi, so that it hands out a
 * FavoriteSyncManager. A session favourited locally is synced up, the local favourites table is
 * emptied, and a second sync has to bring the favourite back from the server.
 */
package app.favorites

import app.engagement.EventDataTable
import app.engagement.EventFavorites
import app.res2.ClassNameHelper
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupRequest
import app.sync.FavoriteSyncApi
import app.wiring.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.Controller
import com.selbero.azimov.model.Event
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import start.AppStart
import start.StartController
import start.await

/**
 * The proxy's favourites sync (FavoriteSyncManager, which the program's FavoriteSyncApi is when the
 * proxy's favourite sync is on) against the backend stand-in: a session favourited on the device
 * goes to the server, and comes back on the next sync once the device has lost it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class FavoriteSyncTest {

    @Test
    fun aFavouriteGoesToTheServerAndComesBackOnTheNextSync() {
        // Gives the root file system block counts, so that free-space queries under Robolectric
        // report room before the database is opened.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000)
        val store = CoreModel.getInstance().getComponent(AppComponent::class.java).createDatabaseStore()
        // toList collects the whole flow, so every step of opening the database has run before the
        // test goes on.
        runBlocking { store.openDatabase(StartupRequest("az26")).toList() }
        CoreModel.getInstance().getComponent(AppInfoProvider::class.java).setClusterGroup("eu-1")
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))

        Controller.getAppContext().getSharedPreferences("prefsCache", 0).edit()
            .putBoolean(ClassNameHelper.cacheKey("CONFIG_proxy_favorite_sync_enabled"), true).commit()
        // The reset comes after the flag is committed, so the instance that getInstance returns
        // next is the FavoriteSyncManager that the following assertion expects.
        FavoriteSyncApi.reset()
        val sync = FavoriteSyncApi.getInstance()
        assertTrue(sync.toString(), sync is FavoriteSyncManager)
        EventFavorites.cycleFavoriteState(Event(1002), 0)
        assertEquals(true, await<Boolean?> { done -> sync.sync { done(it) } })

        EventDataTable.openDatabase().delete("EventFavorites", null, null)
        assertFalse(EventFavorites.isFavorite(1002))
        assertEquals(true, await<Boolean?> { done -> sync.sync { done(it) } })
        assertTrue(EventFavorites.isFavorite(1002))
    }
}
