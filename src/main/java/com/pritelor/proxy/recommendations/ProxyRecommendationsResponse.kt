/*
 * Models a recommendations reply as nested classes that the three adapters below read and write:
 * an optional message, error code and data block, the block holding a required list whose items
 * need only objectId and type.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRecommendationsResponse(
        val msg: String?,
        val data: RecommendationsData?,
        @Json(name = "error_code")
        val errorCode: Int?) {
    @JsonClass(generateAdapter = true)
    class RecommendationsData(
            val recommendations: List<Recommendation>
    ) {
        @JsonClass(generateAdapter = true)
        class Recommendation(
                @Json(name = "object_id")
                val objectId: String,
                val type: String,
                val subtype: String?,
                val phrase: String?
        )
    }
}
