/*
 * Wraps the contact payload: a nullable object_id and subtype, plus a required nested interest
 * object.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyContactMeData(
    @Json(name = "object_id")
    val objectId: String?,
    @Json(name = "subtype")
    val subtype: String?,
    @Json(name = "interest")
    val interestdata: ContactMeInterestData
)
