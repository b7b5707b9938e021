/*
 * A Moshi-serializable favourites item, where object_id and error_code map to snake_case JSON keys
 * and only errorCode may be null.
 */
package com.pritelor.proxy.favs.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyFavsItem(
    @Json(name = "object_id") val objectId: String,
    val timestamp: String,
    val type: String,
    val subtype: String,
    val value: String,
    @Json(name = "error_code") val errorCode: Int?
)
