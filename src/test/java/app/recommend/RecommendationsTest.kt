package app.recommend

import app.recommendation2.RecommendationFetchException
import app.res2.ClassNameHelper
import app.schedule2.ScheduleDatabaseStartupUseCase.StartupRequest
import app.wiring.AppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.CoreModel
import com.selbero.azimov.model.CachePrefs
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import recommendation.data.RecommendationObjectType
import recommendations.Filter
import recommendations.FilteredRequest
import recommendations.ObjectTypeDTO
import start.AppStart
import start.StartController
import java.util.concurrent.TimeUnit

/**
 * The attendee's recommendations through the program's recommendations component (the module that
 * ProductCustom registers, with the proxy's source), from the backend stand-in's proxy service:
 * signed in to the API (the proxy stand-in knows the attendee by the API sign-in), with the schedule database down and the event's proxy
 * settings in the settings cache. With the event's server out of reach, the event's own source fails
 * with its error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StartController::class)
class RecommendationsTest {

    @Test
    fun theAttendeeGetsTheProxysRecommendations() {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000)
        val store = CoreModel.getInstance().getComponent(AppComponent::class.java).createDatabaseStore()
        runBlocking { store.openDatabase(StartupRequest("az26")).toList() }
        CoreModel.getInstance().getComponent(AppInfoProvider::class.java).setClusterGroup("eu-1")
        assertTrue(AppStart.signIn("ada@example.org", "azimov-2026"))

        val recommendations = CoreModel.getInstance().getComponent(RecommendationsComponent::class.java)
        val response = recommendations.createRecommendationsController()
            .getFilteredRecommendations(FilteredRequest("proxy", listOf(ObjectTypeDTO("e", "session")), Filter(null)))
            .timeout(30, TimeUnit.SECONDS).blockingLast()
        assertEquals(listOf("1002" to "Popular with developers", "1003" to "Because you like maps", "1004" to "Meet the exhibitors"),
            response.recommendations.map { it.objectId to it.recommendationPhrase })

        // The event's server out of reach: its matches request fails, and the fetch ends with the source's error, not its timeout.
        CachePrefs.getInstance().putString(ClassNameHelper.cacheKey("CONFIG_api_base_url"), "http://127.0.0.1:1")
        val failure = runCatching { recommendations.apiRegistry.fetchRecommendations("eventbase", listOf(RecommendationObjectType("e", null))).blockingGet() }.exceptionOrNull()
        assertTrue("$failure", failure is RecommendationFetchException)
    }
}
