/*
 * A response with a required msg, an optional error_code and an optional data object that wraps a
 * non-null list of registrations.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyRegistrationGetResponse(
    val msg: String,
    @Json(name = "error_code") val errorCode: Int?,
    val data: Data?,
) {
  @JsonClass(generateAdapter = true)
  data class Data(
      @Json(name = "registrations") val registrations: List<ProxyRegistration>,
  )
}
