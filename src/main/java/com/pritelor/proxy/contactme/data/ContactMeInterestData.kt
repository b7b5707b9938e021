/*
 * Holds the free-text reason sent under the JSON key "message". It may be null.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ContactMeInterestData(
    @Json(name = "message")
    val contactMeReason: String?
)
