/*
 * Sends the favorites list to the proxy API in one request, together with the version, event code
 * and SSO credentials. A missing body or a JSON parse failure becomes a response with error code
 * 400.
 */
package app.favorites

import app.proxy.auth.ProxyAttendeeAuth
import app.proxy2.ProxyClient
import app.sync.AttendeeApi
import com.squareup.moshi.JsonDataException
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.request.ProxyFavsRequestBody
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse

/**
 * @param proxyApiServiceProvider the Proxy api service provider
 */
open class FavsSyncServiceImpl(
    val proxyApiServiceProvider: ProxyClient = ProxyClient()
) : FavsSyncService {

    /**
     * Calls onAttached only when the attendee API instance is a ProxyAttendeeAuth. It then builds
     * the service and request data, and wraps the list with the SSO id and token. A null body
     * yields a 400 "Missing response body." response. Exceptions other than JsonDataException are
     * not caught here.
     */
    override suspend fun syncFavorites(list: List<ProxyFavsItem>): ProxyFavsResponse {
        (AttendeeApi.getInstance() as? ProxyAttendeeAuth)?.onAttached()

        val proxyService = proxyApiServiceProvider.createProxyApi()
        val request = proxyApiServiceProvider.buildRequest()

        return try {
            proxyService.submitFavs(
                version = request.version,
                eventCode = request.eventCode,
                body = ProxyFavsRequestBody(
                    ssoId = request.ssoId,
                    ssoToken = request.ssoToken,
                    favsList = list
                )
            ).body() ?: ProxyFavsResponse(
                "Missing response body.",
                emptyList(),
                400
            )
        } catch (ex: JsonDataException) {
            // A JsonDataException from parsing the body becomes a 400 response with the exception message
            // appended, so the caller treats it as a failed sync.
            ProxyFavsResponse(
                "Unexpected response format " + ex.message,
                emptyList(),
                400
            )
        }
    }
}
