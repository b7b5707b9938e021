/*
 * Models the reply: a required "msg" string and a data block that holds a required message and
 * status plus optional start and end times.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxySubmitContactMeResponse(
    @Json(name = "msg")
    val requestSuccess: String,
    val data: ProxyResponseData
) {
    @JsonClass(generateAdapter = true)
    data class ProxyResponseData (
        val message: String,
        @Json(name = "status")
        val contactMeStatus: String,
        @Json(name = "start_time")
        val startTime: String?,
        @Json(name = "end_time")
        val endTime: String?,
    )
}
