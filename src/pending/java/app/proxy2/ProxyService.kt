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
import kv.t_2
import ov.n_2
import ov.o_2
import ov.p_2
import ov.s_2

interface ProxyService {
    /**
     * Paths that start with "/" replace any path in the base URL, while the "v1/" paths below are
     * resolved relative to it.
     */
    @o_2("/{version}/auth/{event_code}")
    suspend fun authenticate(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @ov.a_2 body: ProxyAuthRequestBody
    ): t_2<ProxyAuthResponse>

    /**
     * The action path segment picks the registration operation; the request body shape is the same
     * for every action.
     */
    @p_2("/{version}/registrations/{event_code}/{action}")
    suspend fun updateRegistration(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @s_2("action") action: String,
        @ov.a_2 body: ProxyRegistrationRequest
    ): t_2<ProxyRegistrationResponse>

    /**
     * SSO id and token travel as query parameters, so they appear in the request URL.
     */
    @ov.f_2("/{version}/registrations/{event_code}")
    suspend fun getRegistration(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @ov.t_2("sso_id") ssoId: String,
        @ov.t_2("sso_token") ssoToken: String,
    ): t_2<ProxyRegistrationGetResponse>

    @n_2("/{version}/registrations/{event_code}")
    suspend fun dropSwapRegistration(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @ov.a_2 body: ProxyRegistrationDropSwapRequest
    ): t_2<ProxyRegistrationDropSwapResponse>

    @ov.f_2("/{version}/recommendations/{event_code}")
    suspend fun getRecommendations(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @ov.t_2("sso_id") ssoId: String,
        @ov.t_2("sso_token") ssoToken: String,
        @ov.t_2("type") type: String,
        @ov.t_2("subtype") subtype: String
    ): t_2<ProxyRecommendationsResponse>

    /**
     * The version is fixed in the path here instead of being passed in.
     */
    @ov.f_2("v1/weltera/{event_code}")
    suspend fun getWebSurvey(
        @s_2("event_code") eventCode: String,
        @ov.t_2("sso_id") ssoId: String,
        @ov.t_2("sso_token") ssoToken: String
    ): t_2<ProxyWebSurveyResponse>

    /**
     * The body comes before the path parameter; the order of arguments does not affect the
     * request.
     */
    @o_2("v1/contact_me/{event_code}")
    suspend fun submitContactMe(
        @ov.a_2 body: ProxySubmitContactMeRequest,
        @s_2("event_code") eventCode: String
    ): t_2<ProxySubmitContactMeResponse>

    @o_2("/{version}/favs/{event_code}")
    suspend fun submitFavs(
        @s_2("version") version: String,
        @s_2("event_code") eventCode: String,
        @ov.a_2 body: ProxyFavsRequestBody
    ): t_2<ProxyFavsResponse>
}
