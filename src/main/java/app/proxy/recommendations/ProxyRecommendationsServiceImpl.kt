/*
 * Fetches recommendations from the proxy API using the client's built request parameters. A
 * missing body or malformed JSON is turned into an error response instead of an exception.
 */
package app.proxy.recommendations

import app.proxy.auth.ProxyAttendeeAuth
import app.proxy2.ProxyClient
import app.sync.AttendeeApi
import com.squareup.moshi.JsonDataException
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse

internal open class ProxyRecommendationsServiceImpl(
    private val proxyApiServiceProvider: ProxyClient = ProxyClient(),
) : ProxyRecommendationsService {

    override suspend fun fetchRecommendations(objectType: String, objectSerial: String?): ProxyRecommendationsResponse {
        // Lets a ProxyAttendeeAuth instance run its attach step before the client and request
        // parameters are built.
        AttendeeApi.getInstance().also {
            if (it is ProxyAttendeeAuth) {
                it.onAttached()
            }
        }

        val proxyApi = proxyApiServiceProvider.createProxyApi()
        val requestParams = proxyApiServiceProvider.buildRequest()
        return try {
            // A null subtype is sent as an empty string, and a null body is replaced by a response
            // carrying this message and 400.
            proxyApi.getRecommendations(
                version = requestParams.version,
                eventCode = requestParams.eventCode,
                ssoId = requestParams.ssoId,
                ssoToken = requestParams.ssoToken,
                type = objectType,
                subtype = objectSerial.orEmpty()
            ).body() ?: ProxyRecommendationsResponse("Missing response body.", null, 400)
        } catch (e: JsonDataException) {
            // Only JsonDataException is converted here; other failures propagate to the catch
            // blocks in fetchFilters.
            ProxyRecommendationsResponse("Unexpected response format ${e.message}", null, 400)
        }
    }
}
