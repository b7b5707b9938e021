/*
 * One registration record read from JSON, where object_id maps to objectId and only subtype may be
 * null.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistration(
    @Json(name = "object_id") val objectId: String,
    val status: String,
    val type: String,
    val timestamp: String,
    val subtype: String?
)
