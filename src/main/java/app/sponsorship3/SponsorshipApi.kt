/*
 * Retrofit endpoint for an event's promo schedule; the leading slash resolves the path against the
 * base URL's host root, dropping any base path.
 */
package app.sponsorship3

import com.pritelor.library.feature.sponsorship.data.remote.eventbase.EventbaseSponsorshipResponse
import retrofit2.http.GET
import retrofit2.http.Path

internal interface SponsorshipApi {
    @GET("/v1/{cluster}/{appcode}/{event}/schedule/promo")
    suspend fun fetchSponsorship(
        @Path("cluster") cluster: String,
        @Path("appcode") appcode: String,
        @Path("event") event: String
    ): EventbaseSponsorshipResponse
}
