/*
 * Declares the suspend call that fetches proxy recommendations for an object type and subtype.
 */
package app.proxy.recommendations

import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse

internal interface ProxyRecommendationsService {

    suspend fun fetchRecommendations(objectType: String, objectSerial: String?): ProxyRecommendationsResponse
}
