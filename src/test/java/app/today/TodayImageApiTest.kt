package app.today

import backend.Backend
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.pritelor.library.feature.today.data.TodayImageResponse
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

@org.robolectric.annotation.Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class TodayImageApiTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = Backend.start()
    }

    @After
    fun stop() {
        backend.stop()
    }

    @Test
    fun theTodayServiceGivesTheBackgroundImagesOfEachTimeOfDay() = runBlocking {
        // Retrofit rejects a base URL that doesn't end in "/", hence the added slash.
        val api = Retrofit.Builder()
            .baseUrl(backend.url() + "/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(TodayImageApi::class.java)

        val response = api.fetchTodayImage("eu", "azimov", "az26")

        assertTrue(response.isSuccessful)
        val data = response.body()!!.data
        assertEquals(backend.url() + "/files/images/morning.png", data.morning!!.single().url)
        assertEquals(1080, data.evening!!.single().width)
        assertEquals(540, data.afternoon!!.single().height)
        // The reply has no "all" list, so that field stays null.
        assertNull(data.all)
    }

    @Test(expected = JsonDataException::class)
    fun anImageWithoutItsSizeIsRejected() {
        // The morning image has a url and a width but no height, and parsing it must throw
        // JsonDataException.
        Moshi.Builder().build().adapter(TodayImageResponse::class.java)
            .fromJson("""{"msg": "success", "data": {"morning": [{"url": "http://x/m.png", "width": 10}]}}""")
    }
}
