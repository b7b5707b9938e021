package app.favorites

import android.os.Looper
import app.engagement.EventDataTable
import app.engagement.EventFavorites
import app.res2.ClassNameHelper
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupRequest
import app.sync.FavoriteSyncApi
import app.sync.SyncLoginRequest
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import start.StartController

/**
 * The proxy's favourites sync (FavoriteSyncManager, which the program's FavoriteSyncApi is when the
 * proxy's favourite sync is on) against the backend stand-in: a session favourited on the device
 * goes to the server, and comes back on the next sync once the device has lost it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class FavoriteSyncTest {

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
    fun aFavouriteGoesToTheServerAndComesBackOnTheNextSync() {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000)
        val store = CoreModel.getInstance().getComponent(AppComponent::class.java).createDatabaseStore()
        runBlocking { store.openDatabase(StartupRequest("az26")).toList() }
        CoreModel.getInstance().getComponent(AppInfoProvider::class.java).setClusterGroup("eu-1")
        assertEquals(true, await<Boolean> { done ->
            SyncLoginRequest.login(Controller.getAppContext(), "ada@example.org", "azimov-2026", object : SyncLoginRequest.LoginCallback {
                override fun onResult(isSuccess: Boolean, errorCode: Int) = done(isSuccess)
                override fun onFailure() = done(false)
            })
        })

        // The stand-in's settings, put after the sign-in: the settings cache is cleared whenever the event list is fetched.
        StartController.cacheSettings(Controller.getAppContext())
        Controller.getAppContext().getSharedPreferences("prefsCache", 0).edit()
            .putBoolean(ClassNameHelper.cacheKey("CONFIG_proxy_favorite_sync_enabled"), true).commit()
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
