package app.recommend

import android.os.Looper
import app.res2.ClassNameHelper
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupRequest
import app.sync.SyncLoginRequest
import app.wiring.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.Controller
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import recommendations.Filter
import recommendations.FilteredRequest
import recommendations.ObjectTypeDTO
import start.StartController
import java.util.concurrent.TimeUnit

/**
 * The attendee's recommendations through the program's recommendations component (the module that
 * ProductCustom registers, with the proxy's source), from the backend stand-in's proxy service:
 * signed in to the API (the proxy stand-in knows the attendee by the API sign-in), with the schedule database down and the event's proxy
 * settings in the settings cache.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class RecommendationsTest {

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

    private fun signIn() {
        val signedIn = await<Boolean> { done ->
            SyncLoginRequest.login(Controller.getAppContext(), "ada@example.org", "azimov-2026", object : SyncLoginRequest.LoginCallback {
                override fun onResult(isSuccess: Boolean, errorCode: Int) = done(isSuccess)
                override fun onFailure() = done(false)
            })
        }
        assertEquals(true, signedIn)
    }

    @Test
    fun theAttendeeGetsTheProxysRecommendations() {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000)
        val store = CoreModel.getInstance().getComponent(AppComponent::class.java).createDatabaseStore()
        runBlocking { store.openDatabase(StartupRequest("az26")).toList() }
        CoreModel.getInstance().getComponent(AppInfoProvider::class.java).setClusterGroup("eu-1")
        signIn()
        // The stand-in's settings, put after the sign-in: the settings cache is cleared whenever the event list is fetched.
        StartController.cacheSettings(Controller.getAppContext())

        val recommendations = CoreModel.getInstance().getComponent(RecommendationsComponent::class.java)
        val response = recommendations.createRecommendationsController()
            .getFilteredRecommendations(FilteredRequest("proxy", listOf(ObjectTypeDTO("e", "session")), Filter(null)))
            .timeout(30, TimeUnit.SECONDS).blockingLast()
        assertEquals(listOf("1002" to "Popular with developers", "1003" to "Because you like maps", "1004" to "Meet the exhibitors"),
            response.recommendations.map { it.objectId to it.recommendationPhrase })
    }
}
