/*
 * Retrofit endpoint for the today image; wrapping the body in Response lets callers inspect the
 * status and raw network response instead of catching exceptions.
 */
package app.today

import com.pritelor.library.feature.today.data.TodayImageResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Service API that fetches today images
 */
internal interface TodayImageApi {
    @GET("/v1/{cluster}/{appCode}/{eventCode}/today")
    suspend fun fetchTodayImage(
        @Path("cluster") cluster: String,
        @Path("appCode") appCode: String,
        @Path("eventCode") eventCode: String
    ): Response<TodayImageResponse>
}
