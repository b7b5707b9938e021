/*
 * Declares the Retrofit endpoints of the proxy backend: authentication, registration changes,
 * lookup and drop-swap, recommendations, web survey, contact-me and favourites. Each is a suspend
 * function that returns the raw Response, so callers can check the status and read the error body,
 * as DefaultErrorResponseParser does for the three registration calls. Most paths begin with a
 * version segment followed by the event code. Credentials travel either in the request body or as
 * sso_id and sso_token query parameters.
 */
package app.proxy2

import com.pritelor.proxy.auth.data.request.ProxyAuthRequestBody
import com.pritelor.proxy.auth.data.response.ProxyAuthResponse
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeRequest
import com.pritelor.proxy.contactme.data.ProxySubmitContactMeResponse
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.pritelor.proxy.registration.request.ProxyRegistrationDropSwapRequest
import com.pritelor.proxy.registration.request.ProxyRegistrationRequest
import com.pritelor.proxy.registration.response.ProxyRegistrationDropSwapResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationGetResponse
import com.pritelor.proxy.registration.response.ProxyRegistrationResponse
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import retrofit2.Response
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Query

interface ProxyService {
    @POST("/{version}/auth/{event_code}")
    suspend fun authenticate(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyAuthRequestBody
    ): Response<ProxyAuthResponse>

    /**
     * The action path segment selects the kind of registration change, while every action sends
     * the same request body type.
     */
    @PUT("/{version}/registrations/{event_code}/{action}")
    suspend fun updateRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Path("action") action: String,
        @Body body: ProxyRegistrationRequest
    ): Response<ProxyRegistrationResponse>

    /**
     * The SSO id and token are query parameters, so they become part of the request URL rather
     * than the body.
     */
    @GET("/{version}/registrations/{event_code}")
    suspend fun getRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
    ): Response<ProxyRegistrationGetResponse>

    /**
     * PATCH on the same path as the lookup, with the drop-swap request carried in the body.
     */
    @PATCH("/{version}/registrations/{event_code}")
    suspend fun dropSwapRegistration(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyRegistrationDropSwapRequest
    ): Response<ProxyRegistrationDropSwapResponse>

    /**
     * type and subtype are added as query parameters next to the SSO pair; all four are non-null
     * Strings, so each is always sent.
     */
    @GET("/{version}/recommendations/{event_code}")
    suspend fun getRecommendations(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String,
        @Query("type") type: String,
        @Query("subtype") subtype: String
    ): Response<ProxyRecommendationsResponse>

    /**
     * Unlike the paths with a leading slash, which replace the base URL's path, this relative path
     * is resolved against the base URL's path and has no version segment.
     */
    @GET("v1/weltera/{event_code}")
    suspend fun getWebSurvey(
        @Path("event_code") eventCode: String,
        @Query("sso_id") ssoId: String,
        @Query("sso_token") ssoToken: String
    ): Response<ProxyWebSurveyResponse>

    /**
     * The body is declared before the path parameter, but Retrofit binds by annotation, so the
     * order does not change the request.
     */
    @POST("v1/contact_me/{event_code}")
    suspend fun submitContactMe(
        @Body body: ProxySubmitContactMeRequest,
        @Path("event_code") eventCode: String
    ): Response<ProxySubmitContactMeResponse>

    @POST("/{version}/favs/{event_code}")
    suspend fun submitFavs(
        @Path("version") version: String,
        @Path("event_code") eventCode: String,
        @Body body: ProxyFavsRequestBody
    ): Response<ProxyFavsResponse>
}
